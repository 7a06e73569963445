/*
 * Serializable base record for one business card, with identity, display text, address, contact
 * lists, a template and slides; the own-card and contact-card models extend it. All fields are
 * public and mutable, and list fields start as null rather than empty, so readers must check for
 * null before iterating them.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;
import java.util.List;

/**
 * 名片数据结构
 */
public class CardModel implements Serializable {
    /**
     * The three KHH_CARD_TYPE values are the codes for mCardType, which starts at -1 until one is
     * assigned.
     */
    public final static int KHH_CARD_TYPE_SELF = 0; // 自己的名片
    public final static int KHH_CARD_TYPE_RECEIVED = 1; // 收到名片(联系人名片)
    public final static int KHH_CARD_TYPE_SELFBUILT = 2; // 自建名片(客户名片)

    private static final long serialVersionUID = -1180699965253311987L;

    public int mID = -1;
    public int mCardUserID = -1;
    /**
     * The version starts at 0, while the ID fields use -1 to mean unset.
     */
    public int mVersion = 0;

    public String mName = null; // 姓名
    public String mLogoURL = null; // 图片服务器URL

    /**
     * mTemplateID holds the template's ID, and mTemplate can hold the TemplateModel object itself;
     * nothing here keeps the two in step.
     */
    public int mTemplateID = -1;
    public TemplateModel mTemplate = null;

    // 联系信息
    public String mTitle = null; // 职务
    public String mCompanyName = null; // 公司名称

    public String mDepartment = null; // 部门

    // 联系地址
    public String mCountry = null; // 国家
    public String mProvince = null; // 省份
    public String mCity = null; // 城市
    public String mDetailAddress = null; // 详细地址
    public String mZipCode = null; // 邮编

    // 名片联系方式
    public List<String> mMoblieList = null; // 手机号码
    public List<String> mTelephoneList = null; // 电话号码
    public List<String> mFaxList = null; // 传真
    public List<String> mEmailList = null; // 个人邮箱
    public String mMicroBlog = null; // 微博号
    public String mQQ = null; // QQ号
    public String mMSN = null; // MSN
    public String mWangWang = null; // 阿里旺旺
    public String mWebPage = null; // 个人网页

    // 公司联系方式
    public List<String> mCoEmailList = null;

    // 以下供联系人/客户显示扩展
    public long mCardCompanyID = -1;
    public String mNameSpell = null;

    public String mMoreInfo = null;
    public int mInfoType = 0;

    // 以下为公司信息展示使用
    public String mBusinessScope = null; // 主营业务
    public String mOpeningBank = null; // 开户银行
    public String mBankAccount = null; // 银行帐号
    public String mRemark = null; // 备注

    /**
     * The card's slides; null until filled, so check for null before iterating.
     */
    public List<CardSlideModel> mSlideList = null;

    public boolean mIsNewCard = false;

    /**
     * 名片类型(自己/联系人) @link MyCardModel.KHH_CARD_TYPE_SELF
     */
    public int mCardType = -1;

    public boolean mIsSelected = false; // 是否被选中(多选删除使用)
}
