/*
 * Asks the server's client-version service whether the app needs an update. isNeedUpdate sends the
 * installed package version and passes the reply to parseResult, which stores the update flag,
 * message and download address in instance fields. getMessage and getUri only read those fields,
 * so they are meaningful only after isNeedUpdate has returned true. isNeedPudate checks a version
 * the caller supplies and returns only the flag, without touching the stored fields. Both requests
 * send clientId 0 from the constant field.
 */
package com.ralbera.cardboo.http.api.apk;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.util.SystemUtil;

import java.util.TreeMap;

import org.json.JSONObject;

public class ApkAPI extends BaseHttpRestAPI
{
    /**
     * Sent as the clientId parameter, so its value 0 goes out as the string "0".
     */
    public final int KHH_OS_VERSION_ANDROID = 0;

    /**
     * Set only by parseResult when an update is reported; a later reply with no update leaves the
     * earlier message and address in place.
     */
    private String mMessage = null;
    private String mUri = null;

    private boolean mIsNeedUpdate = false;

    private static ApkAPI mInstance = null;

    /**
     * Creates one shared instance on first use. A null context before that returns null, and after
     * that the argument is ignored.
     */
    public static ApkAPI getInstance(Context context)
    {
        if (null == mInstance && null != context)
        {
            mInstance = new ApkAPI(context);
        }

        return mInstance;
    }

    public ApkAPI(Context context)
    {
        super(context);
    }

    @Override
    protected String getMethod()
    {
        return "clientVersionService.syncClientVersion";
    }

    /**
     * Builds parameters from the installed version, issues a GET and returns the flag that
     * parseResult stored. A missing context, version, URL or response gives false and leaves the
     * stored fields unchanged.
     */
    public boolean isNeedUpdate()
    {
        boolean rtn = false;

        TreeMap<String, String> params = prepareParams();
        if (null != params)
        {
            String uri = createUrl(params);
            if (null != uri)
            {
                JSONObject result = get(uri, null);
                if (null != result)
                {
                    parseResult(result);
                    rtn = mIsNeedUpdate;
                }
            }
        }

        return rtn;
    }

    /**
     * Sends the same request as isNeedUpdate but with the given version and no side effects. A
     * jsonData.result of 2 gives true, while 0 or a negative value gives false; a null version
     * gives false with no request.
     */
    public boolean isNeedPudate(String clientVersion)
    {
        boolean isNeedUpdate = false;

        TreeMap<String, String> params = prepareParams(clientVersion);
        if (null != params)
        {
            String uri = createUrl(params);
            if (null != uri)
            {
                JSONObject result = get(uri, null);
                if (null != result)
                {
                    final String CHILD_NAME = "jsonData";
                    final String CHILD_ATTR = "result";

                    int result_id = JsonParseUtil.parseChildInteger(result,
                            CHILD_NAME, CHILD_ATTR);

                    if (0 < result_id)
                    {
                        isNeedUpdate = true;
                    }
                }
            }
        }

        return isNeedUpdate;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public String getUri()
    {
        return mUri;
    }

    /**
     * Returns null when there is no context or SystemUtil reports no version, and the caller then
     * skips the request. TreeMap keeps its keys sorted, so clientId comes before clientVersion.
     */
    protected TreeMap<String, String> prepareParams()
    {
        TreeMap<String, String> rtn = null;

        if (null == mContext)
        {
            return rtn;
        }

        String version = SystemUtil.getApkVersion(mContext);
        if (null == version)
        {
            return rtn;
        }

        rtn = new TreeMap<String, String>();
        if (null == rtn)
        {
            return rtn;
        }

        rtn.put("clientId", Integer.toString(KHH_OS_VERSION_ANDROID));
        rtn.put("clientVersion", version);

        return rtn;
    }

    private TreeMap<String, String> prepareParams(String clientVersion)
    {
        TreeMap<String, String> rtn = null;

        if (null == mContext || null == clientVersion)
        {
            return rtn;
        }

        rtn = new TreeMap<String, String>();
        if (null == rtn)
        {
            return rtn;
        }

        rtn.put("clientId", Integer.toString(KHH_OS_VERSION_ANDROID));
        rtn.put("clientVersion", clientVersion);

        return rtn;
    }

    private void parseResult(JSONObject result)
    {
        if (null == result)
        {
            return;
        }

        final String CHILD_NAME = "jsonData";
        final String CHILD_ATTR = "result";

        int result_id = JsonParseUtil.parseChildInteger(result, CHILD_NAME,
                CHILD_ATTR);

        // A jsonData.result above zero marks an update and reads jsonData.message and
        // jsonData.updateUrl; zero or below clears only the flag.
        if (0 >= result_id)
        {
            mIsNeedUpdate = false;
            return;
        }

        mIsNeedUpdate = true;
        mMessage = JsonParseUtil.parseChildString(result, CHILD_NAME, "message");
        mUri = JsonParseUtil.parseChildString(result, CHILD_NAME, "updateUrl");
    }
}
