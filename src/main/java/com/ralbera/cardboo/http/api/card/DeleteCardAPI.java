/*
 * Deletes one public card on the server by its id through a single GET. It returns true only when
 * the reply status parses to 0.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

/***
 * <删除名片协议>
 **/
public class DeleteCardAPI extends BaseHttpRestAPI
{
    private static DeleteCardAPI mInstance = null;

    /**
     * Creates the shared instance on first use. The constructor is private, so this is the only
     * way to get an instance; a null first context returns null.
     */
    public static DeleteCardAPI getInstance(Context context)
    {
        if (null == mInstance && null != context)
        {
            mInstance = new DeleteCardAPI(context);
        }

        return mInstance;
    }

    private DeleteCardAPI(Context context)
    {
        super(context);
    }

    @Override
    protected String getMethod()
    {
        return "kinghhCardService.delete";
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
        params.put("card.cardId", Integer.toString(cardID));

        // The id is sent under card.cardId without a range check, so 0 or a negative id still goes
        // to the server.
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
