/*
 * Fetches visit plans from the server with a GET request, optionally limited to those changed
 * since a given timestamp. getVisitPlans builds the URL, checks the reply status, and hands the
 * JSON to parseVisitPlans, which fills a Result with the server's sync timestamp from
 * ParseSyncTime and the plan list from the ParseVisitPlan instance held in mParser. A null Result
 * means the request or the status check failed.
 */
package com.ralbera.cardboo.http.api.visitplan;

import android.content.Context;

import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.http.parser.ParseSyncTime;
import com.ralbera.cardboo.http.parser.ParseVisitPlan;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetVisitPlanAPI extends BaseHttpRestAPI {

    private static GetVisitPlanAPI mInstance = null;
    /**
     * Set once in the constructor and used by parseVisitPlans; if it is null, every call returns
     * null.
     */
    private ParseVisitPlan mParser = null;

    public GetVisitPlanAPI (Context context) {
        super(context);

        mParser = ParseVisitPlan.getInstance();
    }

    public static GetVisitPlanAPI getInstance(Context context) {
        if ((null == mInstance) && (null != context)) {
            mInstance = new GetVisitPlanAPI(context);
        }

        return mInstance;
    }

    @Override
    protected String getMethod() {
        return "kinghhVisitCustomPlanService.incList";
    }

    /**
     * Inner, non-static class, so it is created through a GetVisitPlanAPI instance; both fields
     * start null and are filled only by parseVisitPlans.
     */
    public class Result {
        public List<VisitPlanModel> mVisitPlanList;
        public String mSyncTimeStamp;

        public Result() {
            mVisitPlanList = null;
            mSyncTimeStamp = null;
        }
    }

    public Result getVisitPlans (String lastSaveTimeStamp) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (null == params)
            return null;

        // A null or empty timestamp sends no lastUpdTime parameter at all, rather than an empty
        // one.
        if ((null != lastSaveTimeStamp) && (lastSaveTimeStamp.length() > 0))
            params.put("lastUpdTime", lastSaveTimeStamp);

        String url = createUrl(params);
        if (null == url)
            return null;

        JSONObject resultJson = get(url, null);
        if (null == resultJson)
            return null;

        int parseStatus = ParseState.parseState(resultJson);

        if (parseStatus != 0) {
            return null;
        }

        return parseVisitPlans(resultJson);
    }

    /**
     * Each field is taken from its own parser, so a reply missing one part can still give a Result
     * with that field left as the parser returns it.
     */
    private Result parseVisitPlans (JSONObject resultJson) {
        if ((null == mParser) || (null == resultJson))
            return null;        

        Result result = new Result();
        if (null == result)
            return null;
        
        result.mSyncTimeStamp = ParseSyncTime.parse(resultJson);
        result.mVisitPlanList = mParser.getVisitPlanList(resultJson);
        
        return result;
    }
}
