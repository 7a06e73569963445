/*
 * Serializable record of one card slide: its image URL plus card, user and index, each defaulting
 * to -1.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 名片作品集数据结构
 */
public class CardSlideModel implements Serializable {
    private static final long serialVersionUID = 6978056141256189250L;
    public int mCardID = -1;
    public int mUserID = -1;
    public int mIndex = -1;
    public String mURL = null;
}
