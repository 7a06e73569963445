/*
 * Deletes one self-built card on the server by its id through a single GET. It reports success
 * when the reply status parses to 0.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

/***
 * <删除自建名片协议>
 **/
public class DeleteSelfBuildCardAPI extends BaseHttpRestAPI
{
    private static DeleteSelfBuildCardAPI mInstance = null;

    /**
     * Creates the shared instance on first use. The constructor is private, so this is the only
     * way to get an instance; a null first context returns null.
     */
    public static DeleteSelfBuildCardAPI getInstance(Context context)
    {
        if (null == mInstance && null != context)
        {
            mInstance = new DeleteSelfBuildCardAPI(context);
        }

        return mInstance;
    }

    private DeleteSelfBuildCardAPI(Context context)
    {
        super(context);
    }

    @Override
    protected String getMethod()
    {
        return "kinghhPrivateCardService.delete";
    }
    
    public boolean deleteCard(int cardID)
    {
        boolean rtn = false;

        TreeMap<String, String> params = new TreeMap<String, String>();
        if (null == params)
        {
            return rtn;
        }

        /* 设置参数值 */
        params.put("card.id", Integer.toString(cardID));

        // The id goes under card.id, not under the card.cardId key used for public cards, and it
        // is not range-checked.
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

        // A missing URL, a missing response and any non-zero status all give false.
        int status = ParseState.parseState(response);
        if (0 == status)
        {
            rtn = true;
        }

        return rtn;
    }
}
