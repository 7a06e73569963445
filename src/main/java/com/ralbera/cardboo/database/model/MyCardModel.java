/*
 * The user's own card: adds user, card and company IDs to the card record, plus a flag marking the
 * default card.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 我的名片数据
 */
public class MyCardModel extends CardModel implements Serializable {
    private static final long serialVersionUID = 1965539396282903214L;
    public int mUserID = -1;
    public int mCardID = -1;

    public long mCompanyID = -1;
    public boolean mIsDefault = false;

}
