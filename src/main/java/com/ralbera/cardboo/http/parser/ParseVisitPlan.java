/*
 * Converts server JSON into VisitPlanModel objects, each with its attached photos.
 * getVisitPlanList relies on the inherited parseList, which gets the jsonData and planList key
 * names and a fresh list from the hooks here. parseNode fills one plan per entry. It reads y/n
 * flags, turns the customer id and type strings into lists through StringUtil, and turns the
 * appendixs array into PhotoAlbumModel objects.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.cardboo.database.model.PhotoAlbumModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;
import com.ralbera.middleware.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseVisitPlan extends KhhHttpJsonParseBase
{
    private static ParseVisitPlan mInstance = null;

    public static ParseVisitPlan getInstance()
    {
        if (mInstance == null)
            mInstance = new ParseVisitPlan();

        return mInstance;
    }

    protected ParseVisitPlan()
    {
    }

    @Override
    protected String getListNodeString()
    {
        return "planList";
    }

    @Override
    protected String getListSingleNodeString()
    {
        return null;
    }

    @Override
    protected String getRootString()
    {
        return "jsonData";
    }

    @Override
    protected <T> List<T> getStoreList()
    {
        List<T> attrList = new ArrayList<T>();
        return attrList;
    }

    /**
     * Every key is optional, and a missing key keeps the model's default. A JSONException stops
     * parsing at that key, and the plan is returned as filled so far, including any attachments
     * added up to that point.
     */
    @Override
    protected <T> T parseNode(JSONObject obj)
    {
        VisitPlanModel visitPlan = new VisitPlanModel();
        if (visitPlan == null)
            return null;

        try
        {
            // Deletion is marked by mVersion -1. No version key is read here, so nothing
            // overwrites that mark.
            if (obj.has("isDelete") && (obj.getString("isDelete").compareToIgnoreCase("y") == 0))
            {
                visitPlan.mVersion = -1;
            }

            if (obj.has("id"))
            {
                visitPlan.mID = obj.getInt("id");
            }

            if (obj.has("userId"))
            {
                visitPlan.mUserID = obj.getInt("userId");
            }

            if (obj.has("customCardIds"))
            {
                visitPlan.mCustomerID = StringUtil.transformStringToList(obj.getString("customCardIds"));
            }

            if (obj.has("customName"))
            {
                visitPlan.mCustomerName = obj.getString("customName");
            }

            if (obj.has("customTypes"))
            {
                visitPlan.mCustomerType = StringUtil.transformStringToList(obj.getString("customTypes"));
            }
            // The isNull check leaves mVisitTime unchanged when planTime is present but set to
            // JSON null.
            if (obj.has("planTime") && !obj.isNull("planTime"))
            {
                visitPlan.mVisitTime = obj.getString("planTime");
            }

            if (obj.has("province"))
            {
                visitPlan.mProvince = obj.getString("province");
            }

            if (obj.has("city"))
            {
                visitPlan.mCity = obj.getString("city");
            }

            if (obj.has("address"))
            {
                visitPlan.mDetailAddress = obj.getString("address");
            }

            if (obj.has("visitContext"))
            {
                visitPlan.mVisitContext = obj.getString("visitContext");
            }

            if (obj.has("withPerson"))
            {
                visitPlan.mCoVisitPeople = obj.getString("withPerson");
            }

            if (obj.has("isRemind"))
            {
                // "y" in any letter case gives true; every other value, "n" and "" included, gives
                // false.
                visitPlan.mRemindable = (obj.getString("isRemind").equalsIgnoreCase("y")) ? true : false;
            }

            if (obj.has("isFinished"))
            {
                visitPlan.mIsFinished = (obj.getString("isFinished").equalsIgnoreCase("y")) ? true : false;
            }

            if (obj.has("remindDate"))
            {
                // An empty string maps to 0, and "30" gives 30. A value that is not an integer,
                // such as "abc" or "1.5", throws NumberFormatException. That is not a
                // JSONException, so the catch below does not handle it and it leaves this method.
                visitPlan.mRemindTime = Integer.parseInt((obj.getString("remindDate").equalsIgnoreCase("") ? "0" : obj.getString("remindDate")));
            }

            if (obj.has("appendixs"))
            {
                // An existing list is kept and appended to, not replaced.
                if (visitPlan.mPhotoAlbumList == null)
                    visitPlan.mPhotoAlbumList = new ArrayList<PhotoAlbumModel>();

                JSONArray photoArray = obj.getJSONArray("appendixs");
                int photoCount = photoArray.length();
                for (int j = 0; j < photoCount; j++)
                {
                    PhotoAlbumModel pAlbum = new PhotoAlbumModel();
                    // An element that is not a JSON object throws JSONException, which ends
                    // parsing of the whole plan.
                    JSONObject tmpObj = photoArray.getJSONObject(j);
                    if (tmpObj != null)
                    {
                        if (tmpObj.has("id"))
                        {
                            pAlbum.mID = tmpObj.getInt("id");
                        }

                        if (tmpObj.has("fileUrl"))
                        {
                            pAlbum.mFileUrl = tmpObj.getString("fileUrl");
                        }

                        if (tmpObj.has("fileName"))
                        {
                            pAlbum.mFileName = tmpObj.getString("fileName");
                        }

                        // 所属客户卡ID
                        if (tmpObj.has("dataId"))
                        {
                            pAlbum.mCustomerCardId = tmpObj.getInt("dataId");
                        }

                        // 是否删除
                        String strIsDelete = JsonParseUtil.parseString(tmpObj, "isDelete");
                        // A deleted attachment is still added below, carrying mVersion -1.
                        if ((strIsDelete != null) && (strIsDelete.compareToIgnoreCase("y") == 0))
                        {
                            pAlbum.mVersion = -1;
                        }

                        // 附件类型
                        pAlbum.mCutomerType = PhotoAlbumModel.KHH_TYPE_VISIT_PALN;

                        // Only attachments whose mID is not -1 after parsing are added to the
                        // plan.
                        if ((pAlbum != null) && (pAlbum.mID != -1))
                        {
                            visitPlan.mPhotoAlbumList.add(pAlbum);
                        }
                    }
                }

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return (T)visitPlan;
    }

    /**
     * Returns the plans listed under jsonData and planList, using the key names given by the hooks
     * above.
     */
    public List<VisitPlanModel> getVisitPlanList(JSONObject obj)
    {
        return parseList(obj);
    }
}
