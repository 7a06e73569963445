/*
 * Sends one GET request that updates a card's read state on the server, identified by sender, card
 * and version. setNewCardState puts the ids into a sorted parameter map and has the base class
 * build the URL and fetch the JSON reply. It returns true only when ParseState reads a state of 0
 * from that reply.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 设置名片已读
 */
public class SetNewCardStateAPI extends BaseHttpRestAPI {

    private static SetNewCardStateAPI mInstance = null;

    /**
     * Creates the instance on the first call with a non-null context and returns that same one
     * afterwards, ignoring any later context. A null context before the first creation returns
     * null.
     */
    public static SetNewCardStateAPI getInstance(Context context) {
        if ((mInstance == null) && (context != null)) {
            mInstance = new SetNewCardStateAPI(context);
        }
        return mInstance;
    }

    private SetNewCardStateAPI(Context context) {
        super(context);
    }

    protected String getMethod() {
        return "sendCardService.updateReadState";
    }

    /**
     * Only -1 counts as a missing sender or card id; 0 and other negative values are sent as they
     * are, and version is never checked. A null URL or a null response returns false without any
     * further step.
     */
    public boolean setNewCardState(int senderID, int cardID, int version) {
        boolean result = false;
        String responseURL = null;
        JSONObject responseObject = null;
        if ((-1 != senderID) && (-1 != cardID)) {
            TreeMap<String, String> params = new TreeMap<String, String>();
            if (null == params) {
            } else {
                params.put("senderId", String
                        .valueOf(senderID));
                params.put("cardId", String
                        .valueOf(cardID));
                params.put("version", String.valueOf(version));
                responseURL = createUrl(params);
                if (null == responseURL) {
                } else {
                    responseObject = get(responseURL, null);
                    if (null == responseObject) {
                    } else {
                        int state = ParseState.parseState(responseObject);
                        // Any state other than 0 leaves result false, so the caller cannot tell a
                        // server refusal from a network failure.
                        if (0 == state) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }
}
