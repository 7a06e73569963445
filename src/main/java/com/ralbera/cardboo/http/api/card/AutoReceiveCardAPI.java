/*
 * Turns the server-side option for accepting incoming cards automatically on or off, through a
 * single GET whose reply status decides success.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

/***
 * <设置自动接受名片API>
 **/
public class AutoReceiveCardAPI extends BaseHttpRestAPI 
{
    private static AutoReceiveCardAPI mInstance = null;

    /**
     * Creates the shared instance on first use; returns null if first called with a null context.
     */
    public static AutoReceiveCardAPI getInstance(Context context)
    {
        if (null == mInstance && null != context)
        {
            mInstance = new AutoReceiveCardAPI(context);
        }
      
        return mInstance;
    }

    public AutoReceiveCardAPI(Context context)
    {
        super(context);
    }
      
    @Override
    protected String getMethod()
    {
        return "userPasswordService.autoReceive";
    }
    
    /**
     * @param isAutoReceive
     * @return true,成功
     */
    public boolean setAutoReceiveCard(boolean isAutoReceive)
    {
        boolean rtn = false;

        TreeMap<String, String> params = new TreeMap<String, String>();
        if (null == params)
        {
            return rtn;
        }

        /* 设置参数值 */
             
        params.put("isAutoReceive", isAutoReceive ? "yes" : "no");

        // The single parameter is "yes" for true and "no" for false.
        String uri = createUrl(params);

        if (null == uri)
        {
            return rtn;
        }
        JSONObject response = get(uri, null);

        if (null == response)
        {
            return rtn;
        }

        // Only a parsed status of 0 counts as success; a missing URL or response also returns
        // false.
        int nStatus = ParseState.parseState(response);
        if (0 == nStatus)
        {
            return true;
        }

        return false;
    }
}
