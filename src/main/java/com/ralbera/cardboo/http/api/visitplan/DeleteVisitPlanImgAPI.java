/*
 * Removes attachments from a visit plan on the server by posting their appendix ids, plus the plan
 * id when it is known, as a multipart body. deleteVisitPlanImg builds the body with createEntity,
 * builds the URL from an empty parameter map, posts, and treats status 0 as success.
 */
package com.ralbera.cardboo.http.api.visitplan;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.util.List;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class DeleteVisitPlanImgAPI extends BaseHttpRestAPI {
    
    private static DeleteVisitPlanImgAPI mInstance = null;
    
    public DeleteVisitPlanImgAPI (Context context) {
        super(context);
    }

    public static DeleteVisitPlanImgAPI getInstance(Context context) {
        if ((null == mInstance) && (null != context)) {
            mInstance = new DeleteVisitPlanImgAPI(context);
        }

        return mInstance;
    }

    @Override
    protected String getMethod() {
        return "kinghhVisitCustomPlanService.delImg";
    }

    /**
     * Returns false without any request when the id list is null or empty, because createEntity
     * then returns null.
     */
    public boolean deleteVisitPlanImg (int visitPlanID, List<String> appendixIdsStrList) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (null == params)
            return false;
        
        MultipartEntity entity = createEntity(visitPlanID, appendixIdsStrList);
        if (null == entity)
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
    
    private MultipartEntity createEntity (int visitPlanID, List<String> appendixIdsStrList) {
        // An empty id list is rejected here, which is what stops deleteVisitPlanImg before the
        // network call.
        if ((null == appendixIdsStrList) || (appendixIdsStrList.size() <= 0))
            return null;

        MultipartEntity entity = new MultipartEntity();
        if (null == entity)
            return null;        

        try {
            // An id of -1 leaves out the id part, so only the appendix ids are sent.
            if (-1 != visitPlanID) {
                entity.addPart("id", new StringBody(Integer.toString(visitPlanID)));
            }
            
            // Ids are joined by StringUtil; an exception here is swallowed by the empty catch, and
            // the entity is still returned without this part and then posted.
            entity.addPart("appendixIds", new StringBody(StringUtil.transformListToString(appendixIdsStrList)));
        } catch (Exception e) {  
        }
        return entity;       
    }
}
