/*
 * Deletes a visit plan on the server by id with a GET request whose only query parameter is id,
 * reporting success as a boolean; the shared instance comes from getInstance.
 */
package com.ralbera.cardboo.http.api.visitplan;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class DeleteVisitPlanAPI extends BaseHttpRestAPI {

    private static DeleteVisitPlanAPI mInstance = null;

    /**
     * Creates the shared instance on the first call with a non-null context; later contexts are
     * ignored.
     */
    public static DeleteVisitPlanAPI getInstance(Context context) {
        if ((null == mInstance) && (null != context)) {
            mInstance = new DeleteVisitPlanAPI(context);
        }

        return mInstance;
    }

    public DeleteVisitPlanAPI(Context context) {
        super(context);
    }

    @Override
    protected String getMethod() {
        return "kinghhVisitCustomPlanService.delete";
    }

    /**
     * Returns true only when a JSON reply arrives and its status is 0; a null URL or missing reply
     * gives false, and no local data is changed here.
     */
    public boolean deleteVisitPlan (int visitPlanID) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (null == params)
            return false;

        params.put("id", Integer.toString(visitPlanID));

        String url = createUrl(params);
        if (null == url)
            return false;

        JSONObject resultJson = get(url, null);
        if (null == resultJson)
            return false;

        int parseStatus = ParseState.parseState(resultJson);

        if (parseStatus != 0) 
            return false;
        else
            return true;
    }

}
