/*
 * Serializable record pairing a URL string with a path string; both start as null.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 缓存
 */
public class CacheModel implements Serializable {
    private static final long serialVersionUID = 7649811538230924334L;
    public String mUrl = null;
    public String mPath = null;
}
