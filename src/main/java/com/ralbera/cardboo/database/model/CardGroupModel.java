/*
 * Serializable record linking a card ID to a group ID plus a card type; every field starts at -1
 * to mean unset.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 名片集分组
 */
public class CardGroupModel implements Serializable {
    private static final long serialVersionUID = 8026388562558750704L;
    public int mID = -1;
    public int mCardID = -1;
    public int mGroupID = -1;

    /**
     * 名片类型(自己/联系人/客户) @link MyCardModel.KHH_CARD_TYPE_SELF
     */
    public int mCardType = -1;
}
