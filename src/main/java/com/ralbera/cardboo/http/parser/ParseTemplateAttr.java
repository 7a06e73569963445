/*
 * Builds TemplateAttrModel objects from the details entries of a template, mostly by reading a
 * CSS-like style string. parseNode splits style into declarations on semicolons and picks each
 * property by its prefix. It takes the value with parseStyleString and turns numbers into ints
 * with parseStyleNumber. id, item and templateId are read through JsonParseUtil. ParseTemplate
 * calls getTemplateAttrList on each template object, and getTemplateAttr parses a single entry.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.cardboo.database.model.TemplateAttrModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseTemplateAttr extends KhhHttpJsonParseBase
{
    private static ParseTemplateAttr mInstance = null;

    /**
     * Returns true together with a null root key, because ParseTemplate hands over the template
     * object itself, which holds details directly.
     */
    @Override
    protected boolean isParseFromRootObject()
    {
        return true;
    }

    /**
     * Creates the instance on first use; later calls return the same one.
     */
    public static ParseTemplateAttr getInstance()
    {
        if (mInstance == null)
            mInstance = new ParseTemplateAttr();

        return mInstance;
    }

    protected ParseTemplateAttr()
    {
    }

    @Override
    protected String getRootString()
    {
        return null;
    }

    @Override
    protected String getListNodeString()
    {
        return "details";
    }

    @Override
    protected String getListSingleNodeString()
    {
        return null;
    }

    @Override
    protected <T> List<T> getStoreList()
    {
        List<T> attrList = new ArrayList<T>();
        return attrList;
    }

    @Override
    protected <T> T parseNode(JSONObject item)
    {
        if (item == null)
            return null;

        TemplateAttrModel tPlateAttr = new TemplateAttrModel();
        if (tPlateAttr == null)
            return null;

        try
        {
            // Example: "top: 10.6; left: 4; color: #333" sets mYPos 10, mXPos 4 and mColor "#333".
            // Declarations whose prefix matches none of the branches are ignored.
            if (item.has("style"))
            {
                String strAttr = item.getString("style");
                if (strAttr != null && (strAttr.length() > 0))
                {
                    String [] datas=strAttr.split(";");
                    for (String attr : datas)
                    {
                        // Trimming drops the space left after each semicolon, so the prefix tests
                        // see "left: 4" rather than " left: 4".
                        attr = attr.trim();
                        if (attr.startsWith("top"))
                        {
                            // The value is the second piece after splitting on one space. "top:
                            // 12" gives "12", but "top:12" gives null and "top:  12" gives an
                            // empty string, and both of those leave mYPos unchanged.
                            String numberAttr = parseStyleString(attr, " ");
                            if ((numberAttr != null) && (numberAttr.length() > 0))
                            {
                                tPlateAttr.mYPos = parseStyleNumber(numberAttr, tPlateAttr.mYPos);
                            }
                        }
                        else if (attr.startsWith("left"))
                        {
                            String numberAttr = parseStyleString(attr, " ");
                            if ((numberAttr != null) && (numberAttr.length() > 0))
                            {
                                tPlateAttr.mXPos = parseStyleNumber(numberAttr, tPlateAttr.mXPos);
                            }
                        }
                        else if (attr.startsWith("width"))
                        {
                            String numberAttr = parseStyleString(attr, " ");
                            if ((numberAttr != null) && (numberAttr.length() > 0))
                            {
                                // Width, height and font size are truncated like positions. A
                                // value that is not a number, such as "80px", keeps the old value.
                                tPlateAttr.mWidth = parseStyleNumber(numberAttr, tPlateAttr.mWidth);
                            }
                        }
                        else if (attr.startsWith("height"))
                        {
                            String numberAttr = parseStyleString(attr, " ");
                            if ((numberAttr != null) && (numberAttr.length() > 0))
                            {
                                tPlateAttr.mHeight = parseStyleNumber(numberAttr, tPlateAttr.mHeight);
                            }
                        }
                        else if (attr.startsWith("font-size"))
                        {
                            String numberAttr = parseStyleString(attr, " ");
                            if ((numberAttr != null) && (numberAttr.length() > 0))
                            {
                                tPlateAttr.mFontSize = parseStyleNumber(numberAttr, tPlateAttr.mFontSize);
                            }
                        }
                        else if (attr.startsWith("color"))
                        {
                            // The token is stored as given, with its "#", for example "#ff0000".
                            String colorAttr = parseStyleString(attr, " ");
                            if ((colorAttr != null) && (colorAttr.length() > 0))
                            {
                                parseStyleString(colorAttr, "#");
                                tPlateAttr.mColor = colorAttr;
                            }
                        }
                        else if (attr.startsWith("fontWeight"))
                        {
                            String fontType = parseStyleString(attr, " ");
                            if ((fontType != null) && (fontType.length() > 0))
                            {
                                // "bold" in any letter case gives 1001; any other value, such as
                                // "normal", gives 1000.
                                int type = 1000;
                                if (fontType.compareToIgnoreCase("bold") == 0)
                                    type = 1001;
                                tPlateAttr.mFontType = type;
                            }
                        }
                    }
                }
            }

            // These are read after the style, so a JSONException inside the style loop skips all
            // three, and the partial model is still returned.
            tPlateAttr.mID = JsonParseUtil.parseInteger(item, "id");
            tPlateAttr.mName = JsonParseUtil.parseString(item, "item");
            tPlateAttr.mTemplateID = JsonParseUtil.parseInteger(item, "templateId");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return (T)tPlateAttr;
    }

    public List<TemplateAttrModel> getTemplateAttrList(JSONObject obj)
    {
        return parseList(obj);
    }

    /**
     * Parses one detail object directly, without looking for a details list; null input gives
     * null.
     */
    public TemplateAttrModel getTemplateAttr(JSONObject obj)
    {
        return parseNode(obj);
    }

    /**
     * Parses the text as a double, then the cast truncates toward zero: "12.7" gives 12 and "-3.9"
     * gives -3. Text that is not a number returns defValue, which is the field's current value. A
     * value beyond int range is clamped by the cast to Integer.MAX_VALUE or MIN_VALUE.
     */
    private int parseStyleNumber(String numberAttr, int defValue)
    {
        try
        {
            return (int)Double.parseDouble(numberAttr);
        }
        catch (NumberFormatException e)
        {
            return defValue;
        }
    }

    /**
     * Returns the piece at index 1 after splitting strAttr on strSplit, or null when there are
     * fewer than two pieces. strSplit is a regular expression, though each caller passes a plain
     * character. Example: "width: 80" split on " " gives "80", while "width:" gives null.
     */
    private String parseStyleString(String strAttr, String strSplit)
    {
        String strValue = null;

        if ((strAttr != null) && (strSplit != null))
        {
            // 解析数字串
            String [] strArray = strAttr.split(strSplit);
            if ((strArray != null) && (strArray.length >= 2))
            {
                strValue = strArray[1];
            }
        }

        return strValue;
    }
}
