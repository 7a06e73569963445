/*
 * Serializable card group owned by a user and a company; mType takes one of the two KHH_GROUP_TYPE
 * codes and defaults to the normal type, so a fixed group must be set explicitly.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 名片集分组
 */
public class GroupModel implements Serializable {
    private static final long serialVersionUID = 8449822056545860985L;

    public final static int KHH_GROUP_TYPE_FIXED = 0; // 固定类型
    public final static int KHH_GROUP_TYPE_NORMAL = 1; // 一般类型

    public int mID = -1;
    public String mName = null;
    public int mType = KHH_GROUP_TYPE_NORMAL;

    public int mUserID = -1;
    public int mCompanyID = -1;
}
