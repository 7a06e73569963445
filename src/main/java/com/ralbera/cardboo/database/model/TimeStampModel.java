/*
 * Serializable sync marker for one user, company and table name, holding the last query time and
 * last query ID as strings.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

public class TimeStampModel implements Serializable{
   
    private static final long serialVersionUID = -6451021988264095973L;
    public int mUserID = -1;
    public long mCompanyID = -1;
    public String mTableName = null;
    
    //查询该表示的时间
    public String mQueryTime = null;
    
    //查询Id
    //如：表名为名片，则该Id为上次同步名片分组iD/
    public String mQueryID = null;
}
