/*
 * Serializable record of one visit photo file: its name, its URL, the customer card it belongs to
 * and a customer type string.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 拜访相册
 */
public class PhotoAlbumModel implements Serializable {
    /**
     * Type strings for the customer type field; these statics are not final, so any code can
     * reassign them.
     */
    public static String KHH_CUSTOMER_TYPE_ME = "me";
    public static String KHH_CUSTOMER_TYPE_LINK_MAN = "linkman";
    public static String KHH_TYPE_VISIT_PALN = "plan";

    private static final long serialVersionUID = 8835153872857510599L;
    public int mID = -1;

    public int mCustomerCardId = -1;
    public String mFileName = null;
    public String mFileUrl = null;
    public String mCutomerType = null;
    public int mVersion = 0;
}
