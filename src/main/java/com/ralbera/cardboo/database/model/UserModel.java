/*
 * Serializable user account record: IDs, name, password, mobile number, email list, company and a
 * permission level.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户数据结构
 */
public class UserModel implements Serializable {
    private static final long serialVersionUID = -7096539064911700414L;

    // 用户权限 ： 0 代表一般成员 1 代表员工
    public static int KHH_CARDBOOK_USER_PERMISSION_ORDINARY = 0;
    /**
     * Levels 1 to 3 follow ordinary at 0; these statics are not final and can be reassigned.
     */
    public static int KHH_CARDBOOK_USER_PERMISSION_EMPLOYEE = 1;
    public static int KHH_CARDBOOK_USER_PERMISSION_DEPARTMENT = 2;
    public static int KHH_CARDBOOK_USER_PERMISSION_BOSS = 3;

    /**
     * mID is an int ID separate from the long mUserID; mUserPermission starts at -1, outside the 0
     * to 3 levels, until it is assigned.
     */
    public int mID = -1;
    // 唯一标识符
    public long mUserID = -1;
    // 姓名
    public String mName = null;
    // 密码
    public String mPwd = null;
    // 手机号码
    public String mMobile = null;
    // 邮箱
    public List<String> mEmailList = null;
    // 公司标识符
    public long mCompanyID = -1;

    // 用户权限
    public int mUserPermission = -1;
}
