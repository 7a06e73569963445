/*
 * Keeps per-card customer appraisal records (relation degree, customer value, notes) in a local
 * SQLite table and counts those ratings for the user who last logged in. Writes go through
 * addCustomerAppraise, which looks the row up by id and then updates or inserts.
 * syncCustomerAppraise applies a server list to the table: it deletes, updates or inserts rows,
 * and inserts only when the card is present locally according to CardDBManager. Lookups turn
 * cursor rows into models with toModel. The four count methods build a SELECT of five SUM(CASE…)
 * columns named value_5 to value_1 and read the row back with toAppraiseCountModel.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.AppraiseCountModel;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.database.table.CardGroupTable;
import com.ralbera.cardboo.database.table.CustomerAppraiseTable;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.List;

/**
 * All SQL runs through helpers inherited from CardbookBaseDBManager (query, rawQuery, update,
 * delete, execSQL), and each one is passed the table descriptor so it knows which table to use.
 */
public class CustomerAppraiseDBManager extends CardbookBaseDBManager
{

    /**
     * Built on the first getInstance call that gets a non-null context, and returned by every call
     * after that.
     */
    private static CustomerAppraiseDBManager mInstance = null;
    private CustomerAppraiseTable mCustomerAppraiseTable = null;

    private UserPreferences mUserPreferences = null;
    private CardGroupTable mCardGroupTable = null;
    private CardDBManager mCardDBManager = null;
    
    /**
     * The public constructor lets callers build instances apart from the shared one. Each instance
     * fetches the same table descriptors, preferences and card manager singletons.
     */
    public CustomerAppraiseDBManager(Context context)
    {
        super(context);
        mUserPreferences = UserPreferences.getInstance(context);
        mCustomerAppraiseTable = CustomerAppraiseTable.getInstance();
        mCardGroupTable = CardGroupTable.getInstance();
        mCardDBManager = CardDBManager.getInstance(context);
    }

    /**
     * The instance is built from the application context, so it does not keep an Activity alive.
     * If no instance exists yet and the context is null, this returns null.
     */
    public static CustomerAppraiseDBManager getInstance(Context context)
    {
        if (mInstance == null && context != null)
         mInstance = new CustomerAppraiseDBManager(context.getApplicationContext());
        return mInstance;
    }

    /**
     * 添加评价记录
     * 
     * @param model
     */
    public void addCustomerAppraise(CustomerAppraiseModel model)
    {
        // The existence check is by id alone. A model whose id already exists has its columns
        // overwritten from getInsertValue instead of being inserted a second time.
        if (isExist(model))
        {
            // 更新记录
            updateCustomerAppraise(model);
        }
        else
        {
            // 直接插入
            execSQL(mCustomerAppraiseTable.generateSQL(model));
        }
    }

    /**
     * 判断指定的评价记录是否存在
     * 
     * @param model
     * @return
     */
    public boolean isExist(CustomerAppraiseModel model)
    {
        // A null model skips the query, so the result stays false.
        boolean isExist = false;
        if (null != model)
        {
            String whereClause = "id = ?";
            String[] args = new String[]
            { Integer.toString(model.mID) };

            // The handler reports true when the cursor holds any rows. Only the first element of
            // the list that query returns is read.
            List<Boolean> booleanLst = query(mCustomerAppraiseTable, null, whereClause, args,
                    new BaseDbManager.QueryHandler()
                    {
                        public <T> T handle(Cursor cursor)
                        {
                            if (cursor != null && cursor.getCount() > 0)
                                return (T) Boolean.valueOf(true);
                            else
                                return (T) Boolean.valueOf(false);
                        }
                    });

            // A null or empty list from query leaves the result as false.
            if (null != booleanLst && booleanLst.size() > 0)
                isExist = booleanLst.get(0).booleanValue();
        }
        return isExist;
    }

    /**
     * 更新指定的评价记录
     * 
     * @param model
     * @return
     */
    public int updateCustomerAppraise(CustomerAppraiseModel model)
    {
        // Matches on id only. A null model throws NullPointerException when mID is read.
        String whereClause = "id = ?";
        String[] args = new String[] {Integer.toString(model.mID) };
        // The same ContentValues builder used for inserts supplies the new values, so every column
        // it sets is replaced.
        ContentValues cv = mCustomerAppraiseTable.getInsertValue(model);
        return update(mCustomerAppraiseTable, cv, whereClause, args);
    }

    /**
     * 删除指定的评价记录
     * 
     * @param model
     */
    public void deleteCustomerAppraise(CustomerAppraiseModel model)
    {
        // Deletes by user, card and customer type rather than by id. It uses the model's own
        // mUserID, not the logged-in user from preferences.
        String whereClause = "user_id" + " = ? AND "
                + "card_id" + " = ? AND "
                + "customer_type" + " = ?";
        
        String[] args = new String[] {
                Integer.toString(model.mUserID),
                Integer.toString(model.mCustomCardId),
                model.mCustomType};
        delete(mCustomerAppraiseTable, whereClause, args);
    }
    
    /**
     * 通过ID删除指定的评价记录
     * 
     * @param cusAppraiseID
     */
    public void deleteCustomerAppraise(int cusAppraiseID)
    {
        String whereClause = "id = ?";
        String[] args = new String[]
        { Integer.toString(cusAppraiseID) };
        delete(mCustomerAppraiseTable, whereClause, args);
    }

    /**
     * 获取某条个性化名片的评价记录 (here customType is one of 'linkman' and 'me'), 调用时调成'custType'字段就行
     * 
     * @param custCardID
     * @param custType
     * @return
     */
    public CustomerAppraiseModel getCustomerAppraiseByCard(int custCardID, String custType)
    {
        // The user id comes from UserPreferences when the method is called. Results therefore
        // follow whichever user last logged in, not the user stored in any model.
        String whereClause = "user_id" + " = ? AND "
                + "card_id" + " = ? AND "
                + "customer_type" + " = ? ";
        String[] args = new String[]
                {
                    Integer.toString(mUserPreferences.GetLastLoginRealUserId()),
                    Integer.toString(custCardID),
                    custType
                };

        List<CustomerAppraiseModel> customerAppraiseModelLst = query(mCustomerAppraiseTable, null, whereClause, args,
                new BaseDbManager.QueryHandler()
                {
                    public <T> T handle(Cursor cursor)
                    {
                        return (T) toModel(cursor);
                    }
                });

        // Only the first mapped row is returned. If there is no match, or the list is null, the
        // result is null.
        if (null != customerAppraiseModelLst && customerAppraiseModelLst.size() > 0)
            return customerAppraiseModelLst.get(0);
        else
            return null;
    }

    /**
     * 通过ID获取评价记录
     * 
     * @param cusAppraiseID
     * @return
     */
    public CustomerAppraiseModel getCustomerAppraiseByID(int cusAppraiseID)
    {
        String whereClause = "id = ?";
        String[] args = new String[]
        { Integer.toString(cusAppraiseID) };

        // Same row mapping as the lookup by card, but keyed on the primary id only.
        List<CustomerAppraiseModel> customerAppraiseModelLst = query(mCustomerAppraiseTable, null, whereClause, args,
                new BaseDbManager.QueryHandler()
                {
                    public <T> T handle(Cursor cursor)
                    {
                        return (T) toModel(cursor);
                    }
                });

        if (null != customerAppraiseModelLst && customerAppraiseModelLst.size() > 0)
            return customerAppraiseModelLst.get(0);
        else
            return null;
    }    

    /**
     * 评价记录同步
     * 
     * @param customerAppraiseList
     * @return
     */
    public boolean syncCustomerAppraise(List<CustomerAppraiseModel> customerAppraiseList)
    {
        // A null or empty list does nothing, yet the method still returns true, as it does on
        // every path.
        if (null != customerAppraiseList && customerAppraiseList.size() > 0)
        {
            for (CustomerAppraiseModel customerAppraiseModel : customerAppraiseList)
            {
                // A version of -1 marks a deletion. The row is removed by id whatever its customer
                // type is.
                if (-1 == customerAppraiseModel.mVersion)
                {
                    deleteCustomerAppraise(customerAppraiseModel.mID);
                }
                else if (null != customerAppraiseModel.mCustomType && customerAppraiseModel.mCustomType.length() > 0)
                {
                    if (isExist(customerAppraiseModel))
                    {
                        updateCustomerAppraise(customerAppraiseModel);
                    }
                    else
                    {
                        // The type string is turned into the card kind that CardDBManager expects.
                        // For example, "LinkMan" gives 1 and "me" gives 2 (both case-insensitive),
                        // while any other string leaves -1 and is still passed to the card check.
                        int type=-1;
                        if(customerAppraiseModel.mCustomType.compareToIgnoreCase("linkman")==0)
                        {
                            type=1;
                        }
                        else if(customerAppraiseModel.mCustomType.compareToIgnoreCase("me")==0)
                        {
                            type=2;
                        }
                        // 查找对应的名片是否在本地存在,若存在,需要添加到本地数据库,否则不需要
                        if(mCardDBManager.isExistInCardTable(customerAppraiseModel.mCustomCardId, type))
                        {
                            // addCustomerAppraise runs its own isExist check again before it
                            // inserts.
                            addCustomerAppraise(customerAppraiseModel);
                        }
                    }
                }
            }
        }
        return true;
    }

    /****************************************************************************************/
    /************** 辅助函数 **********/
    protected CustomerAppraiseModel toModel(Cursor cursor)
    {
        // Builds a fresh model from the row the cursor is on. A null cursor gives null.
        if (null == cursor)
            return null;

        CustomerAppraiseModel customerAppraiseModel = new CustomerAppraiseModel();
        if (null == customerAppraiseModel)
            return null;
        
        toModel(cursor, customerAppraiseModel);
        return customerAppraiseModel;
    }

    /**
     * Reads columns by name from the current row and does not move the cursor. The caller must
     * already have the cursor on a valid row.
     */
    protected void toModel(Cursor cursor, CustomerAppraiseModel appraiseModel)
    {
        if (null == cursor || null == appraiseModel)
            return;

        appraiseModel.mID = BaseDbHelper.getIntegerValue(cursor, "id");
        appraiseModel.mUserID = BaseDbHelper.getIntegerValue(cursor,
                "user_id");
        appraiseModel.mCustomCardId = BaseDbHelper.getIntegerValue(cursor,
                "card_id");
        appraiseModel.mCustomType = BaseDbHelper.getStringValue(cursor,
                "customer_type");
        appraiseModel.mRelationDegree = BaseDbHelper.getIntegerValue(cursor,
                "relation_degree");
        appraiseModel.mCustomerValue = BaseDbHelper.getIntegerValue(cursor,
                "customer_value");
        appraiseModel.mRelation = BaseDbHelper.getStringValue(cursor,
                "relation");
        appraiseModel.mKnowingTime = BaseDbHelper.getStringValue(cursor,
                "knowing_time");
        appraiseModel.mKnowingLocation = BaseDbHelper.getStringValue(cursor,
                "knowing_location");
        appraiseModel.mContactRemark = BaseDbHelper.getStringValue(cursor,
                "contact_remark");
        appraiseModel.mVersion = BaseDbHelper.getIntegerValue(cursor, "version");
    }  
    
    /**
     * 统计关系程度：表情标记计数
     * @return
     */
    public AppraiseCountModel getDegreeAppraiseCountModel()
    {
        // If the table descriptor is null, the method returns null without running a query.
        AppraiseCountModel appraiseCountModel = null;
        if (null != mCustomerAppraiseTable)
        {
            // The user id is put straight into the SQL text as a number, and the query is run with
            // no bind arguments.
            int id = mUserPreferences.GetLastLoginRealUserId();
            StringBuffer buffer = new StringBuffer();
            if (null != buffer)
            {
                buffer.append("SELECT ");
                // 定义返回列名
                for (int i = 5; i > 0; i--)
                {
                    // The loop runs i from 5 down to 1, so the columns come out in the order
                    // value_5 … value_1, with a comma after each except the last. For user 7 the
                    // first column is: sum(case when(Y.user_id = 7 AND Y.relation_degree = 5) then
                    // 1 else 0 end) 'value_5'. It counts that user's rows rated 5.
                    buffer.append("sum(case when(Y." + "user_id" + " = " + id + " AND Y."
                            + "relation_degree" + " = " + i + ") then 1 else 0 end) '"
                            + "value_" + i + "'");
                    if (i != 1)
                        buffer.append(",");
                }
                // With only aggregates and no GROUP BY, SQLite returns exactly one row. That row
                // holds the five counts over the whole table.
                buffer.append(" from " + mCustomerAppraiseTable.getTblName() + " Y");
                String sql = buffer.toString();
                List<AppraiseCountModel> lstAppraiseCountModel = rawQuery(sql, null, new BaseDbManager.QueryHandler()
                {
                    @Override
                    public <T> T handle(Cursor cursor)
                    {
                       return (T) toAppraiseCountModel(cursor);
                    }
                });
                // Only element 0 is read. A null list leaves the result null. A non-null but empty
                // list would make get(0) throw IndexOutOfBoundsException.
                if (null != lstAppraiseCountModel)
                    appraiseCountModel = lstAppraiseCountModel.get(0);
            }
        }
        return appraiseCountModel;
    }
    /**
     * 统计对方价值：表情标记计数
     * @return
     */
    public AppraiseCountModel getValueAppraiseCountModel()
    {
        // Same query shape as the degree count, but it tallies the customer_value column (1 to 5)
        // instead of relation_degree.
        AppraiseCountModel appraiseCountModel = null;
        if (null != mCustomerAppraiseTable)
        {
            int id = mUserPreferences.GetLastLoginRealUserId();
            StringBuffer buffer = new StringBuffer();
            if (null != buffer)
            {
                buffer.append("SELECT ");
                // 定义返回列名
                for (int i = 5; i > 0; i--)
                {
                    // Each column counts rows for the current user whose customer_value equals i.
                    // Rows with values outside 1 to 5 are not counted in any column.
                    buffer.append("sum(case when(Y." + "user_id" + " = " + id + " AND Y."
                            + "customer_value" + " = " + i + ") then 1 else 0 end) '"+ 
                            "value_" + i + "'");
                    if (i != 1)
                        buffer.append(",");
                }
                buffer.append(" from " + mCustomerAppraiseTable.getTblName() + " Y");
                String sql = buffer.toString();
                List<AppraiseCountModel> lstAppraiseCountModel = rawQuery(sql, null, new BaseDbManager.QueryHandler()
                {
                    @Override
                    public <T> T handle(Cursor cursor)
                    {
                       return (T) toAppraiseCountModel(cursor);
                    }
                });
                if (null != lstAppraiseCountModel)
                    appraiseCountModel = lstAppraiseCountModel.get(0);
            }
        }
        return appraiseCountModel;
    }
    /**
     * 统计分组id的对方价值 ： 表情标记计数
     * @param groupId ： 分组id
     * @return
     */
    public AppraiseCountModel getValueAppraiseCountModelByGroupID(int groupId)
    {
        AppraiseCountModel appraiseCountModel = null;
        if (null != mCustomerAppraiseTable)
        {
            int id = mUserPreferences.GetLastLoginRealUserId();
            StringBuffer buffer = new StringBuffer();
            if (null != buffer)
            {
                buffer.append("SELECT ");
                // 定义返回列名
                for (int i = 5; i > 0; i--)
                {
                    // The CASE also requires X.group_id to match and the card ids of both tables
                    // to be equal. Because the join has no ON clause, each appraisal row is paired
                    // with every group row, and only pairs with the same card are counted. For
                    // example, in group 3 holding cards 10 and 11, an appraisal of card 10 with
                    // value 4 pairs with both group rows. Only the card-10 pair counts, so value_4
                    // is 1.
                    buffer.append("sum(case when(Y." + "user_id" + " = " + id + " AND Y."
                            + "customer_value" + " = " + i + " AND "
                            + "X." + "group_id" + " = " + groupId + " AND "
                            + "Y." + "card_id" + " = X." + "card_id"
                            + ") then 1 else 0 end) '" + "value_" + i + "'");
                    if (i != 1)
                        buffer.append(",");
                }
                // The WHERE clause keeps only the group's membership rows before the sums are
                // taken. If a card is listed twice in the same group, its appraisal is counted
                // twice.
                buffer.append(" from " + mCustomerAppraiseTable.getTblName() + " Y " + "INNER JOIN " + mCardGroupTable.getTblName() + " X " + "WHERE X." + "group_id"
                                + " = " + groupId);
                String sql = buffer.toString();
                List<AppraiseCountModel> lstAppraiseCountModel = rawQuery(sql, null, new BaseDbManager.QueryHandler()
                {
                    @Override
                    public <T> T handle(Cursor cursor)
                    {
                        return (T) toAppraiseCountModel(cursor);
                    }
                });
                // Same result handling as the whole-table counts: the first row, or null when the
                // list is null.
                if (null != lstAppraiseCountModel)
                    appraiseCountModel = lstAppraiseCountModel.get(0);
            }
        }
        return appraiseCountModel;
    }
    /**
     * 统计分组id的关系程度：表情标记计数
     * @param groupId  : 分组id
     * @return
     */
    public AppraiseCountModel getDegreeAppraiseCountModelByGroupID(int groupId)
    {
        AppraiseCountModel appraiseCountModel = null;
        if (null != mCustomerAppraiseTable)
        {
            int id = mUserPreferences.GetLastLoginRealUserId();
            StringBuffer buffer = new StringBuffer();
            if (null != buffer)
            {
                buffer.append("SELECT ");
                // 定义返回列名
                for (int i = 5; i > 0; i--)
                {
                    // This is identical to the group value count except that it tests
                    // relation_degree. The same pairing rule applies: only joined pairs with the
                    // same card_id add 1.
                    buffer.append("sum(case when(Y." + "user_id" + " = " + id + " AND Y."
                            + "relation_degree" + " = " + i + " AND "
                            + "X." + "group_id" + " = " + groupId + " AND "
                            + "Y." + "card_id" + " = X." + "card_id"
                            + ") then 1 else 0 end) '" + "value_" + i + "'");
                    if (i != 1)
                        buffer.append(",");
                }
                // The group id is put into the SQL text twice, once in each CASE and once in the
                // WHERE clause. Both must match for a row to be counted.
                buffer.append(" from " + mCustomerAppraiseTable.getTblName() + " Y " + "INNER JOIN " + mCardGroupTable.getTblName() + " X " + "WHERE X." + "group_id"
                                + " = " + groupId);
                String sql = buffer.toString();
                List<AppraiseCountModel> lstAppraiseCountModel = rawQuery(sql, null, new BaseDbManager.QueryHandler()
                {
                    @Override
                    public <T> T handle(Cursor cursor)
                    {
                        return (T) toAppraiseCountModel(cursor);
                    }
                });
                if (null != lstAppraiseCountModel)
                    appraiseCountModel = lstAppraiseCountModel.get(0);
            }
        }
        return appraiseCountModel;
    }    
    
    /****************************************************************************************/
    /************** 辅助函数 **********/
    protected void toAppraiseCountModel(Cursor cursor, AppraiseCountModel appraiseCountModel)
    {
        // Reads the five counts by the aliases value_5 to value_1. These names must match the
        // aliases the four count queries build, or the fields will not be filled from the query's
        // columns.
        if (null == cursor || null == appraiseCountModel)
            return;

        appraiseCountModel.mValue_5 = BaseDbHelper.getIntegerValue(cursor, "value_5");
        appraiseCountModel.mValue_4 = BaseDbHelper.getIntegerValue(cursor, "value_4");
        appraiseCountModel.mValue_3 = BaseDbHelper.getIntegerValue(cursor, "value_3");
        appraiseCountModel.mValue_2 = BaseDbHelper.getIntegerValue(cursor, "value_2");
        appraiseCountModel.mValue_1 = BaseDbHelper.getIntegerValue(cursor, "value_1");
    }

    /**
     * Wraps the filling method. It creates a fresh count model for the cursor's current row, and
     * returns null when the cursor is null.
     */
    protected AppraiseCountModel toAppraiseCountModel(Cursor cursor)
    {
        if (null == cursor)
            return null;
        AppraiseCountModel appraiseCountModel = new AppraiseCountModel();
        if (null == appraiseCountModel)
            return null;
        toAppraiseCountModel(cursor, appraiseCountModel);
        return appraiseCountModel;
    }
}
