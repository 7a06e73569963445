/*
 * Builds the card table, which stores one business card per row across 34 columns: identity,
 * version, name, address, contact lists, company and bank details, and two flags. It is a lazily
 * created singleton BaseTbl. getCreateTblSql delegates to an overload that takes the table name,
 * so the same layout can be created under another name. A CardModel is written either as
 * ContentValues keyed by column name, or as a positional INSERT from generateSQL whose value order
 * must match the create statement exactly. In both paths, list fields are flattened to one string
 * with StringUtil.transformListToString.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.middleware.sqlite.BaseTbl;
import com.ralbera.middleware.util.StringUtil;

/**
 * 名片表（我的名片箱）
 */
public class CardTable extends BaseTbl
{
    /**
     * Created on the first getInstance call. Because the constructor is protected rather than
     * private, this field alone does not limit how many CardTable objects exist.
     */
    private static CardTable mInstance = null;

    // 表名，列名
    public static final String TBL_NAME = "card";

    public static final String KEY_ID = "id";

    public static final String KEY_CARD_USER_ID = "card_user_id";

    public static final String KEY_VERSION = "version";

    public static final String KEY_NAME = "name";

    public static final String KEY_LOGO_URL = "logo_url";

    public static final String KEY_TEMPLATE_ID = "template_id";

    public static final String KEY_TITLE = "title";

    public static final String KEY_COMAPNAY_NAME = "company_name";

    public static final String KEY_DEPARTMENT = "dept";

    public static final String KEY_ADDRESS_COUNTRY = "addr_country";

    public static final String KEY_ADDRESS_PROVINCE = "addr_province";

    public static final String KEY_ADDRESS_CITY = "addr_city";

    public static final String KEY_ADDRESS_DETAIL = "addr_detail";

    public static final String KEY_ZIP_CODE = "zip_code";

    public static final String KEY_MOBILES = "mobiles";

    public static final String KEY_TELEPHONES = "telephones";

    public static final String KEY_FAXS = "faxs";

    public static final String KEY_EMAILS = "emails";

    public static final String KEY_MICRO_BLOG = "micro_blog";

    public static final String KEY_QQ = "qq";

    public static final String KEY_MSN = "msn";

    public static final String KEY_WANGWANG = "wangwang";

    public static final String KEY_WEB_PAGE = "web";


    public static final String KEY_COMPANY_EMAILS = "company_emails";

    public static final String KEY_COMPANY_ID = "company_id";

    public static final String KEY_NAME_SPELL = "pyjc";

    public static final String KEY_MORE_INFO = "more_info";

    public static final String KEY_INFO_TYPE = "info_type";

    public static final String KEY_BUSINESS_SCOPE = "business_scope";

    public static final String KEY_OPENING_BANK = "open_bank";

    public static final String KEY_BANK_ACCOUNT = "bank_account";

    public static final String KEY_REMARK = "remark";

    /**
     * Holds the boolean mIsNewCard as 1 for true and 0 for false, because the column is INTEGER.
     */
    public static final String KEY_NEW_CARD = "new_card";
    /**
     * card_type is the second half of the composite primary key built in getCreateTblSql.
     */
    public static final String KEY_CARD_TYPE = "card_type";

    public static CardTable getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CardTable();
        }

        return mInstance;
    }

    /**
     * Protected, so a subclass can reuse the column constants, the insert builders and
     * getCreateTblSql(String).
     */
    protected CardTable()
    {
    }

    /**
     * 功能描述：建表语句
     */
    @Override
    public String getCreateTblSql()
    {
        return getCreateTblSql(TBL_NAME);
    }

    /**
     * Emits the DDL for any given table name. The column order written here is the order
     * generateSQL depends on, because its INSERT has no column list. A new column must therefore
     * be added at the same position in both methods, and in getInsertValue too.
     */
    protected String getCreateTblSql(String tblName)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(tblName );
        builder.append(" (");
        // id is NOT NULL but is not a primary key on its own, so SQLite does not generate it. Both
        // insert paths write mID explicitly.
        builder.append(KEY_ID).append(" INTEGER NOT NULL, ");
        builder.append(KEY_CARD_USER_ID).append(" INTEGER, ");
        builder.append(KEY_VERSION).append(" INTEGER, ");
        builder.append(KEY_NAME).append(" TEXT, ");
        builder.append(KEY_LOGO_URL).append(" TEXT, ");
        builder.append(KEY_TEMPLATE_ID).append(" INTEGER, ");
        builder.append(KEY_TITLE).append(" TEXT, ");
        builder.append(KEY_COMAPNAY_NAME).append(" TEXT, ");
        builder.append(KEY_DEPARTMENT).append(" TEXT, ");
        builder.append(KEY_ADDRESS_COUNTRY).append(" TEXT, ");
        builder.append(KEY_ADDRESS_PROVINCE).append(" TEXT, ");
        builder.append(KEY_ADDRESS_CITY).append(" TEXT, ");
        builder.append(KEY_ADDRESS_DETAIL).append(" TEXT, ");
        builder.append(KEY_ZIP_CODE).append(" TEXT, ");
        builder.append(KEY_MOBILES).append(" TEXT, ");
        builder.append(KEY_TELEPHONES).append(" TEXT, ");
        builder.append(KEY_FAXS).append(" TEXT, ");
        builder.append(KEY_EMAILS).append(" TEXT, ");
        builder.append(KEY_MICRO_BLOG).append(" TEXT, ");
        builder.append(KEY_QQ).append(" TEXT, ");
        builder.append(KEY_MSN).append(" TEXT, ");
        builder.append(KEY_WANGWANG).append(" TEXT, ");
        builder.append(KEY_WEB_PAGE).append(" TEXT, ");
        builder.append(KEY_COMPANY_EMAILS).append(" TEXT, ");
        builder.append(KEY_COMPANY_ID).append(" INTEGER, ");
        builder.append(KEY_NAME_SPELL).append(" TEXT, ");
        builder.append(KEY_MORE_INFO).append(" TEXT, ");
        builder.append(KEY_INFO_TYPE).append(" INTEGER, ");
        builder.append(KEY_BUSINESS_SCOPE).append(" TEXT, ");
        builder.append(KEY_OPENING_BANK).append(" TEXT, ");
        builder.append(KEY_BANK_ACCOUNT).append(" INTEGER, ");
        builder.append(KEY_REMARK).append(" TEXT, ");
        builder.append(KEY_NEW_CARD).append(" INTEGER, ");
        builder.append(KEY_CARD_TYPE).append(" INTEGER, ");
        // The composite key (id, card_type) lets the same id appear once per card type. A second
        // row with an already stored pair violates the key.
        builder.append("PRIMARY KEY(").append(KEY_ID).append(", ");
        builder.append(KEY_CARD_TYPE);
        
        builder.append(")");
        builder.append(" )");
        
        return builder.toString();
    }

    /**
     * 功能描述：插入数据
     */
    @Override
    public <T> ContentValues getInsertValue(T value)
    {
        // Returns null for a null model. Inside the try block, any exception is logged and also
        // turned into a null return, so a caller cannot tell the two failure cases apart.
        if (null == value)
        {
            return null;
        }

        CardModel entity = (CardModel) value;
        ContentValues values = null;
        try
        {
            values = new ContentValues();
            if (null == values)
            {
                return null;
            }

            values.put(KEY_ID, entity.mID);
            values.put(KEY_CARD_USER_ID, entity.mCardUserID);
            values.put(KEY_VERSION, entity.mVersion);
            // The name is trimmed, which means a null mName throws NullPointerException; the catch
            // below turns that into a null result. All other string fields are put exactly as they
            // are, including null.
            values.put(KEY_NAME, entity.mName.trim());
            values.put(KEY_LOGO_URL, entity.mLogoURL);
            values.put(KEY_TEMPLATE_ID, entity.mTemplateID);
            values.put(KEY_TITLE, entity.mTitle);
            values.put(KEY_COMAPNAY_NAME, entity.mCompanyName);
            values.put(KEY_DEPARTMENT, entity.mDepartment);
            values.put(KEY_ADDRESS_COUNTRY, entity.mCountry);
            values.put(KEY_ADDRESS_PROVINCE, entity.mProvince);
            values.put(KEY_ADDRESS_CITY, entity.mCity);
            values.put(KEY_ADDRESS_DETAIL, entity.mDetailAddress);
            values.put(KEY_ZIP_CODE, entity.mZipCode);
            // Each of the four personal contact lists is reduced to one string by
            // StringUtil.transformListToString. Each list therefore occupies a single TEXT column,
            // as does the company email list.
            values.put(KEY_MOBILES, StringUtil.transformListToString(entity.mMoblieList));
            values.put(KEY_TELEPHONES, StringUtil.transformListToString(entity.mTelephoneList));
            values.put(KEY_FAXS, StringUtil.transformListToString(entity.mFaxList));
            values.put(KEY_EMAILS, StringUtil.transformListToString(entity.mEmailList));
            values.put(KEY_MICRO_BLOG, entity.mMicroBlog);
            values.put(KEY_QQ, entity.mQQ);
            values.put(KEY_MSN, entity.mMSN);
            values.put(KEY_WANGWANG, entity.mWangWang);
            values.put(KEY_WEB_PAGE, entity.mWebPage);
            values.put(KEY_COMPANY_EMAILS, StringUtil.transformListToString(entity.mCoEmailList));
            values.put(KEY_COMPANY_ID, entity.mCardCompanyID);
            values.put(KEY_NAME_SPELL, entity.mNameSpell);
            values.put(KEY_MORE_INFO, entity.mMoreInfo);
            values.put(KEY_INFO_TYPE, entity.mInfoType);
            values.put(KEY_BUSINESS_SCOPE, entity.mBusinessScope);
            values.put(KEY_OPENING_BANK, entity.mOpeningBank);
            values.put(KEY_BANK_ACCOUNT, entity.mBankAccount);
            values.put(KEY_REMARK, entity.mRemark);
            // The boolean becomes 1 or 0, matching the INTEGER type of new_card.
            values.put(KEY_NEW_CARD, entity.mIsNewCard?1:0);
            values.put(KEY_CARD_TYPE, entity.mCardType);
        }
        catch (Exception exception)
        {
            Log.e("Cardboo Project", "CardTable.java,getInsertValue(),exception occure:"
                    + exception.getLocalizedMessage());
            exception.printStackTrace();
            values = null;
        }

        return values;
    }

    @Override
    public String getTblName()
    {
        return TBL_NAME;
    }

    @Override
    public <T> String generateSQL(T value)
    {
        String sql = null;

        if (value == null)
        {
            return sql;
        }

        CardModel entity = (CardModel) value;

        // All text values are escaped before the builder starts; for example, a title of it's
        // becomes it''s. mName is dereferenced through toString().trim(), so a null name throws
        // NullPointerException out of this method, since nothing here catches it.
        String name = escapeQuotes(entity.mName.toString().trim());
        String logoURL = escapeQuotes(entity.mLogoURL);
        String title = escapeQuotes(entity.mTitle);
        String companyName = escapeQuotes(entity.mCompanyName);
        String department = escapeQuotes(entity.mDepartment);
        String country = escapeQuotes(entity.mCountry);
        String province = escapeQuotes(entity.mProvince);
        String city = escapeQuotes(entity.mCity);
        String addrDetail = escapeQuotes(entity.mDetailAddress);
        String zipCode = escapeQuotes(entity.mZipCode);

        // The list fields go through the same StringUtil call as in getInsertValue, and only then
        // is the resulting string escaped.
        String mobile = escapeQuotes(StringUtil.transformListToString(entity.mMoblieList));
        String telephone = escapeQuotes(StringUtil.transformListToString(entity.mTelephoneList));
        String fax = escapeQuotes(StringUtil.transformListToString(entity.mFaxList));
        String email = escapeQuotes(StringUtil.transformListToString(entity.mEmailList));

        String microBlog = escapeQuotes(entity.mMicroBlog);
        String qq = escapeQuotes(entity.mQQ);
        String msn = escapeQuotes(entity.mMSN);
        String wangWang = escapeQuotes(entity.mWangWang);
        String webPage = escapeQuotes(entity.mWebPage);

        String coEmail = escapeQuotes(StringUtil.transformListToString(entity.mCoEmailList));
        String nameSpell = escapeQuotes(entity.mNameSpell);
        String moreInfo = escapeQuotes(entity.mMoreInfo);
        String businessScope = escapeQuotes(entity.mBusinessScope);
        String openingBank = escapeQuotes(entity.mOpeningBank);

        String bankAccount = escapeQuotes(entity.mBankAccount);
        String remark = escapeQuotes(entity.mRemark);
        
        StringBuilder builder = new StringBuilder();
        builder.append(" INSERT INTO ");
        builder.append(getTblName());
        // No column list follows the table name, so SQLite matches the values below to columns by
        // position. They run from 列0 (id) to 列33 (card_type), in the order of getCreateTblSql.
        builder.append(" VALUES");
        builder.append("( ");

        // 列0
        builder.append(entity.mID);
        builder.append(", ");
        // 列1
        builder.append(entity.mCardUserID);
        builder.append(", ");
        // 列2
        builder.append(entity.mVersion);
        builder.append(", ");
        // 列3
        builder.append("'");
        // Text columns all follow this pattern: the escaped value is passed through dealNullValue
        // and then wrapped in single quotes. Numeric columns 0, 1, 2, 5, 24, 27 and 33 are
        // appended bare.
        builder.append(dealNullValue(name));
        builder.append("'");
        builder.append(", ");
        // 列4
        builder.append("'");
        builder.append(dealNullValue(logoURL));
        builder.append("'");
        builder.append(", ");
        // 列5
        builder.append(entity.mTemplateID);
        builder.append(", ");
        // 列6
        builder.append("'");
        builder.append(dealNullValue(title));
        builder.append("'");
        builder.append(", ");
        // 列7
        builder.append("'");
        builder.append(dealNullValue(companyName));
        builder.append("'");
        builder.append(", ");
        // 列8
        builder.append("'");
        builder.append(dealNullValue(department));
        builder.append("'");
        builder.append(", ");
        // 列9
        builder.append("'");
        builder.append(dealNullValue(country));
        builder.append("'");
        builder.append(", ");
        // 列10
        builder.append("'");
        builder.append(dealNullValue(province));
        builder.append("'");
        builder.append(", ");
        // 列11
        builder.append("'");
        builder.append(dealNullValue(city));
        builder.append("'");
        builder.append(", ");
        // 列12
        builder.append("'");
        builder.append(dealNullValue(addrDetail));
        builder.append("'");
        builder.append(", ");
        // 列13
        builder.append("'");
        builder.append(dealNullValue(zipCode));
        builder.append("'");
        builder.append(", ");
        // 列14
        builder.append("'");
        builder.append(dealNullValue(mobile));
        builder.append("'");
        builder.append(", ");
        // 列15
        builder.append("'");
        builder.append(dealNullValue(telephone));
        builder.append("'");
        builder.append(", ");
        // 列16
        builder.append("'");
        builder.append(dealNullValue(fax));
        builder.append("'");
        builder.append(", ");
        // 列17
        builder.append("'");
        builder.append(dealNullValue(email));
        builder.append("'");
        builder.append(", ");
        // 列18
        builder.append("'");
        builder.append(dealNullValue(microBlog));
        builder.append("'");
        builder.append(", ");
        // 列19
        builder.append("'");
        builder.append(dealNullValue(qq));
        builder.append("'");
        builder.append(", ");
        // 列20
        builder.append("'");
        builder.append(dealNullValue(msn));
        builder.append("'");
        builder.append(", ");
        // 列21
        builder.append("'");
        builder.append(dealNullValue(wangWang));
        builder.append("'");
        builder.append(", ");
        // 列22
        builder.append("'");
        builder.append(dealNullValue(webPage));
        builder.append("'");
        builder.append(", ");
        // 列23
        builder.append("'");
        builder.append(dealNullValue(coEmail));
        builder.append("'");
        builder.append(", ");
        // 列24
        builder.append(entity.mCardCompanyID);
        builder.append(", ");
        // 列25
        builder.append("'");
        builder.append(dealNullValue(nameSpell));
        builder.append("'");
        builder.append(", ");
        // 列26
        builder.append("'");
        builder.append(dealNullValue(moreInfo));
        builder.append("'");
        builder.append(", ");
        // 列27
        builder.append(entity.mInfoType);
        builder.append(", ");
        // 列28
        builder.append("'");
        builder.append(dealNullValue(businessScope));
        builder.append("'");
        builder.append(", ");
        // 列29
        builder.append("'");
        builder.append(dealNullValue(openingBank));
        builder.append("'");
        builder.append(", ");
        // 列30
        builder.append("'");
        // bank_account is declared INTEGER but receives a quoted text literal here. Under SQLite
        // type affinity, a numeric-looking string is stored as an integer and any other string
        // stays text.
        builder.append(dealNullValue(bankAccount));
        builder.append("'");
        builder.append(", ");
        // 列31
        builder.append("'");
        builder.append(dealNullValue(remark));
        builder.append("'");
        builder.append(", ");
        
        //列32
        builder.append("'");
        // The flag is written quoted, as '1' or '0'. INTEGER affinity stores it as the number,
        // giving the same 1 or 0 that getInsertValue puts.
        builder.append(entity.mIsNewCard?1:0);
        builder.append("'");
        builder.append(", ");
        
        //列33 
        builder.append(entity.mCardType);
        // card_type closes the list with no trailing comma, which makes 34 values for the 34
        // columns. If the two counts differed, SQLite would reject the statement.
        builder.append(" );");
        return builder.toString();
    }

    /**
     * Doubles each single quote and returns null for a null argument. generateSQL applies it to
     * every text field.
     */
    private static String escapeQuotes(String text)
    {
        return (null == text) ? null : text.replace("'", "''");
    }
}
