/*
 * Turns server JSON into TemplateModel objects, one per template entry, each with its list of
 * placed attributes. A singleton supplies key names and a fresh list to the inherited parseList,
 * and parseNode fills each model. For a template with a details key, parseNode hands the same JSON
 * object to the ParseTemplateAttr singleton, which reads the attribute entries. getTemplate walks
 * jsonData, then templatelist, itself when that node is a single object rather than a list.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseTemplate extends KhhHttpJsonParseBase
{
    private static ParseTemplate mInstance = null;

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static ParseTemplate getInstance()
    {
        if (mInstance == null)
            mInstance = new ParseTemplate();

        return mInstance;
    }

    protected ParseTemplate()
    {
    }

    /**
     * Every key is optional, and a missing key leaves the model's default. A JSONException from a
     * mistyped value is caught, so the model is returned filled only up to the failing key.
     */
    @Override
    protected <T> T parseNode(JSONObject item)
    {
        TemplateModel tPlate = new TemplateModel();
        if (tPlate == null)
            return null;

        try
        {
            // 是否删除
            boolean bIsDelete = false;
            // "y" in any letter case marks a deleted template. mVersion -1 is the deletion mark,
            // and bIsDelete stops the version key below from overwriting it.
            if (item.has("isDelete") && (item.getString("isDelete").compareToIgnoreCase("y") == 0))
            {
                bIsDelete = true;
                tPlate.mVersion = -1;
            }

            if (item.has("id"))
            {
                tPlate.mID = item.getInt("id");
            }

            if (item.has("imageUrl"))
            {
                tPlate.mBackgroundURL = item.getString("imageUrl");
            }

            if (item.has("templateType"))
            {
                // The match is exact and case-sensitive: "private" gives type 101, and any other
                // string, "Private" included, gives 100.
                if (item.getString("templateType").equals("private"))
                    tPlate.mType = 101;
                else
                    tPlate.mType = 100;
            }

            if (item.has("userId"))
            {
                tPlate.mOwnerID = item.getInt("userId");
            }

            if (!bIsDelete)
            {
                if (item.has("version"))
                {
                    tPlate.mVersion = item.getInt("version");
                }
            }

            if (item.has("details"))
            {
                ParseTemplateAttr templateAttrParser = ParseTemplateAttr.getInstance();
                if (templateAttrParser != null)
                {
                    // The whole template object is passed, not its details value, because the
                    // attribute parser looks up the details key itself.
                    tPlate.mAttrList = templateAttrParser.getTemplateAttrList(item);
                }
            }

            if (item.has("col2"))
            {
                String strIsVertical = item.getString("col2");
                // "Vertical" in any letter case sets the flag; any other value leaves it
                // unchanged.
                if ((strIsVertical != null) && (strIsVertical.compareToIgnoreCase("vertical") == 0))
                {
                    tPlate.mIsVertical = true;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return (T)tPlate;
    }

    @Override
    protected String getRootString()
    {
        return "jsonData";
    }

    @Override
    protected String getListNodeString()
    {
        return "templatelist";
    }

    @Override
    protected String getListSingleNodeString()
    {
        return null;
    }

    @Override
    protected <T> List<T> getStoreList()
    {
        List<T> tPlateList = new ArrayList<T>();
        return tPlateList;
    }

    public List<TemplateModel> getTemplateList(JSONObject obj)
    {
        return parseList(obj);
    }

    /**
     * Returns null when jsonData or templatelist is missing, or when either is not a JSON object,
     * because getJSONObject then throws and the catch leaves tPlate null. Example:
     * {"jsonData":{"templatelist":{"id":5}}} yields a model with mID 5.
     */
    public TemplateModel getTemplate(JSONObject obj)
    {
        TemplateModel tPlate = null;
        try
        {
            String rootKey = getRootString();
            if ((rootKey == null) || (rootKey.length() <= 0))
                return null;

            if (!obj.has(rootKey))
                return null;

            JSONObject rootObj = obj.getJSONObject(rootKey);
            if (rootObj == null)
                return null;

            String listNodeKey = getListNodeString();
            if ((listNodeKey == null) || (listNodeKey.length() <= 0) || (!rootObj.has(listNodeKey)))
                return null;

            JSONObject listNodeObj = rootObj.getJSONObject(listNodeKey);
            if (listNodeObj == null)
                return null;

            tPlate = parseNode(listNodeObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return tPlate;
    }
}
