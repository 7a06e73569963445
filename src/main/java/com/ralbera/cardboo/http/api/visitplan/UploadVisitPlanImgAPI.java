/*
 * Uploads photo files for an existing visit plan as a multipart POST holding the plan id and one
 * imgs part for each existing file. uploadImage checks its inputs, asks createEntity for the body,
 * builds the URL from an empty parameter map with inherited createUrl, posts with inherited post,
 * and treats status 0 from ParseState as success.
 */
package com.ralbera.cardboo.http.api.visitplan;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class UploadVisitPlanImgAPI extends BaseHttpRestAPI {

    private static UploadVisitPlanImgAPI mInstance = null;

    public UploadVisitPlanImgAPI (Context context) {
        super(context);
    }

    /**
     * Creates the shared instance on the first call with a non-null context; later contexts are
     * ignored.
     */
    public static UploadVisitPlanImgAPI getInstance(Context context) {
        if ((null == mInstance) && (null != context)) {
            mInstance = new UploadVisitPlanImgAPI(context);
        }

        return mInstance;
    }

    @Override
    protected String getMethod() {
        return "kinghhVisitCustomPlanService.uploadImg";
    }

    /**
     * Returns false without any request for a null or empty path list or an id of -1; otherwise
     * the result depends only on the server status.
     */
    public boolean uploadImage (int visitPlanId, List<String> photoUrlList) {
        if ((null == photoUrlList) || (visitPlanId == -1) || (photoUrlList.size() <= 0))
            return false;
        MultipartEntity entity = createEntity(visitPlanId, photoUrlList);
        if (null == entity)
            return false;

        TreeMap<String, String> params = new TreeMap<String, String>();
        if (null == params)
            return false;

        String url = createUrl(params);
        if (null == url)
            return false;

        JSONObject resultJson = post(url, entity);
        if (null == resultJson)
            return false;

        int parseStatus = ParseState.parseState(resultJson);        

        if (parseStatus != 0) 
            return false;
        else
            return true;
    }

    private MultipartEntity createEntity (int visitPlanId, List<String> photoUrList) {
        if ((null == photoUrList) || (photoUrList.size() <= 0))
            return null;

        MultipartEntity entity = new MultipartEntity();
        if (null == entity)
            return null;

        try {
            // The caller already rejects -1, so on this path the id part is always added.
            if (-1 != visitPlanId) {
                entity.addPart("id", new StringBody(Integer.toString(visitPlanId)));
            }

            if (isNotNull(photoUrList) == true) {
                Iterator<String> iterator = photoUrList.iterator();
                while(iterator.hasNext()) {
                    String url = iterator.next();
                    if ((url != null) && (url.length() > 0)) {
                        File file = new File(url);
                        // Paths that are empty or point to no file are skipped silently; if none
                        // exist the body holds only the id and is still posted.
                        if (file.exists()) {
                            entity.addPart("imgs", new FileBody(file));
                        }
                    }
                }
            }
        } catch (Exception e) {  
        }
        // Exceptions while adding parts are swallowed, so a partly built entity may be returned
        // and posted.
        return entity;
    }

}
