/*
 * Extends the card record with the owning user, card and company IDs, an attached appraisal record
 * and a contact version counter kept apart from the card's version.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 联系人(接收到的名片)/客户(自建名片) 数据结构
 */
public class ContactCardModel extends CardModel implements Serializable {
    private static final long serialVersionUID = 8778869426785302972L;
    public int mUserID = -1;
    public int mCardID = -1;
    public int mBelongtoCoID = -1; // 所属企业的公司ID
    public CustomerAppraiseModel mCustomerAppraiseModel = null;
    public int mContactVersion=0;
}
