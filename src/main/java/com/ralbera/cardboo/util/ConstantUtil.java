/*
 * Shared constants for the app: storage paths and file names, intent and bundle keys, request
 * codes, customer-value column names and levels, login keys and account types, UI sizes, card
 * states and user permission levels. Several fields are static but not final (the default page
 * index, the calendar week height and the permission strings), so code can reassign them at
 * runtime and every reader then sees the new value.
 */
package com.ralbera.cardboo.util;

public class ConstantUtil {
    
    /**
     * Ends with a slash so a file name can be appended directly to build an image path.
     */
    public static final String KHH_EXTERNAL_IMAGE_STORE_DIR="/sdcard/cardbook/image/";

    public static final String KHH_APK_STORE_DIR = "/sdcard/downloads/";
    
    /**
     * Joined with KHH_APK_STORE_DIR to give the full path of the downloaded package file.
     */
    public static final String KHH_APK_NAME = "cardbook.apk";

    public static final String KHH_URL_PRIVACY = "http://www.vendor-site.example";
    
    /**
     * A URI scheme prefix placed before an absolute local path to turn it into a file URI.
     */
    public static final String KHH_CARDBOOK_SD_CARD_FILE_PATH = "file://";
    
    /**
     * Not final, so it can be changed at runtime.
     */
    public static int KHH_CARDBOOK_DEFAULTPAGE_INDEX = 1;
    
    /**
     * Milliseconds: 5*1000 is 5000 ms, or five seconds.
     */
    public static final int KHH_CARDBOOK_NETWORK_SLOW_NOTICE_DELAY_TIME = 5*1000;
    
    /**
     * Numbers stored as strings, ready to be sent as text values.
     */
    public static final String KHH_BUMP_NUMBER = "100";
    
    public static final String KHH_UPDATE_NUMBER = "20";
    
    //return for cardbook 
    public static final int KHH_CARDBOOK_REQUESTCODE_MY_DETIL = 10;
    /**
     * Must stay different from KHH_CARDBOOK_REQUESTCODE_MY_DETIL, so that a result handler keyed
     * on requestCode can tell the two returns apart.
     */
    public static final int KHH_CARDBOOK_REQUESTCODE_REFRESH_LIST = 11;
    //pass value key in bundle
    public static final String KHH_CARDBOOK_BUNDLE_CARD = "card";
    /**
     * All bundle keys in this block are distinct strings, and a duplicate would make one extra
     * overwrite another in the same bundle.
     */
    public static final String KHH_CARDBOOK_BUNDLE_CARD_ID = "card_id";
    public static final String KHH_CARDBOOK_BUNDLE_GROUP_ID = "group_id";
    public static final String KHH_CARDBOOK_BUNDLE_IS_EDIT = "is_edit";
    public static final String KHH_CARDBOOK_BUNDLE_LOCAL_CONTACT = "local_contact_list";
    public static final String KHH_CARDBOOK_BUNDLE_DATE = "date";
    public static final String KHH_CARDBOOK_BUNDLE_MESSAGE = "message";
    public static final String KHH_CARDBOOK_BUNDLE_SLIDE_INDEX = "slide_index";
    public static final String KHH_CARDBOOK_BUNDLE_NEED_REFRESH = "need_refresh";
    public static final String KHH_CARDBOOK_BUNDLE_IS_CUSTOMER_DEGREE = "is_customer_degree";
    public static final String KHH_CARDBOOK_BUNDLE_CUSTOMER_VALUE = "customer_value";
    public static final String KHH_CARDBOOK_BUNDLE_CUSTOMER_APPRAISE = "customer_appraise";
    public static final String KHH_CARDBOOK_BUNDLE_IS_VERTICAL = "is_vertical";
    public static final String KHH_CARDBOOK_BUNDLE_REMOVE_EDIT = "remove_edit";
    public static final String KHH_CARDBOOK_BUNDLE_SELECT_TEMPLATE_MODEL= "select_template_model";
    public static final String KHH_CARDBOOK_BUNDLE_VISIT_PLAN= "visit_plan";
    public static final String KHH_CARDBOOK_BUNDLE_VISIT_PLAN_IS_FROM_CHECK= "visit_plan_is_from_check";
    public static final String KHH_CARDBOOK_BUNDLE_VISIT_RECORD_HAS_TITLE= "has_title";
    public static final String KHH_CARDBOOK_BUNDLE_VISIT_RECORD_FROM_TAKE_PHOTO= "is_take_photo";
    
    //card database column
    public static final String KHH_CUSTOMER_TYPE_LINK_MAN = "linkman";
    /**
     * Customer type values stored with a card to mark a contact or the user's own card.
     */
    public static final String KHH_CUSTOMER_TYPE_ME = "me";
    /**
     * Column names value_0 to value_5 pair by suffix with the int levels below, e.g.
     * KHH_COLUMN_CUSTOMER_VALUE_3 goes with KHH_CUSTOMER_VALUE_3, which is 3.
     */
    public static final String KHH_COLUMN_CUSTOMER_VALUE_0 = "value_0";
    public static final String KHH_COLUMN_CUSTOMER_VALUE_1 = "value_1";
    public static final String KHH_COLUMN_CUSTOMER_VALUE_2 = "value_2";
    public static final String KHH_COLUMN_CUSTOMER_VALUE_3 = "value_3";
    public static final String KHH_COLUMN_CUSTOMER_VALUE_4 = "value_4";
    public static final String KHH_COLUMN_CUSTOMER_VALUE_5 = "value_5";
    
    public static final int KHH_CUSTOMER_VALUE_0 = 0;
    public static final int KHH_CUSTOMER_VALUE_1 = 1;
    public static final int KHH_CUSTOMER_VALUE_2 = 2;
    public static final int KHH_CUSTOMER_VALUE_3 = 3;
    public static final int KHH_CUSTOMER_VALUE_4 = 4;
    public static final int KHH_CUSTOMER_VALUE_5 = 5;
    
    /**
     * Upper limit of 100 for the card cache count.
     */
    public static final int KHH_CARDBOOK_CACHE_MAX_COUNT = 100;
    
    /**
     * Color written as #RRGGBB text.
     */
    public static final String KHH_GROUP_SELECT_COLOR_RGB = "#a43730";

    /**
     * Bundle keys for passing the user name, password and account type to the login flow.
     */
    public static final String KHH_CARDBOOK_LOGIN_BUNDLE_USER = "user";
    public static final String KHH_CARDBOOK_LOGIN_BUNDLE_PWD = "pwd";
    public static final String KHH_CARDBOOK_LOGIN_BUNDLE_TYPE = "type";
    
    public static final String KHH_CARDBOOK_LOGIN_BUNDLE_LOGIN_STATUS = "login_status";
    public static final String KHH_CARDBOOK_LOGIN_BUNDLE_JUST_EXPERIENCE = "just_experience";
    
    public static final String KHH_CARDBOOK_JUST_EXPERIENCE_USER = "10000000000";
    public static final String KHH_CARDBOOK_JUST_EXPERIENCE_PWD = "DEMO_PASSWORD";
    
    public static final int KHH_LOGIN_EDIT_LINE = 1;
    
    /**
     * Account type strings, one for ID-based login and one for mobile-number login.
     */
    public static final String KHH_CARDBOOK_LOGIN_ACCOUNT_TYPE_ID = "ID";
    public static final String KHH_CARDBOOK_LOGIN_ACCOUNT_TYPE_MOBILE = "MOBILE";
    
    //context menu item size
    public static final int KHH_CONTEXT_ITEM_WIDTH = 87;
    public static final int KHH_CONTEXT_ITEM_HEIGHT = 38;
    /**
     * A shorter menu item height, 30 against the normal 38.
     */
    public static final int KHH_CONTEXT_ITEM_HEIGHT_SMALL = 30;
    
    /**
     * Card state flags: 0 marks an existing card and 1 a new one.
     */
    public static final int KHH_CARD_STATE_OLD = 0;
    public static final int KHH_CARD_STATE_NEW = 1;
    
    public static final float KHH_UI_MARGIN = 9;    
    public static final float KHH_LOGIN_EDIT_PREFIX_LENGTH = 37;    
    public static final float KHH_HOMEPAGE_GROUPLIST_WIDTH = 72;    
    /**
     * Not final, so the week row height can be reassigned at runtime.
     */
    public static int KHH_CARDBOOK_CALENDAR_WEEK_HEIGHT = 26;
    
    /**
     * Upper limit of 8 on the length of a group name.
     */
    public static final int KHH_CARDBOOK_GROUP_NAME_MAX_LENGHT = 8;
    
    /**
     * 普通用户
     */
    public static String KHH_CARDBOOK_USER_PERMISSION_ORDINARY = "ordinary_user";
    /**
     * 企业员工
     */
    public static String KHH_CARDBOOK_USER_PERMISSION_EMPLOYEE = "company_employee";
    /**
     * 直接主管
     */
    public static String KHH_CARDBOOK_USER_PERMISSION_DEPARTMENT = "company_department";
    /**
     * 高级主管
     */
    public static String KHH_CARDBOOK_USER_PERMISSION_BOSS = "company_boss";
    
    
}
