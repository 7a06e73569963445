/*
 * Sends a new visit plan to the server as a multipart POST and returns the id the server assigns.
 * createVisitPlan asks createEntity for the body, builds the URL with inherited createUrl from an
 * empty parameter map, posts, checks the status with ParseState, and reads jsonData.id from the
 * reply. createEntity turns each non-null plan field into a form part and attaches every photo
 * path that exists on disk. Before the free-text customer names are sent, names that match a
 * locally stored card for one of the listed customer ids are removed, using CardDBManager and the
 * inherited mContext. The two private list/string helpers convert between a semicolon-separated
 * string and a list.
 */
package com.ralbera.cardboo.http.api.visitplan;

import android.content.Context;

import com.ralbera.cardboo.database.manager.CardDBManager;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateVisitPlanAPI extends BaseHttpRestAPI {

    /**
     * Lazily created shared instance; the constructor is also public, so other instances can still
     * be made directly.
     */
    private static CreateVisitPlanAPI mInstance = null;

    public CreateVisitPlanAPI (Context context) {
        super(context);
    }

    /**
     * Creates the instance on the first call that passes a non-null context and reuses it
     * afterwards; the context of later calls is ignored, and if no instance exists yet a null
     * context yields null.
     */
    public static CreateVisitPlanAPI getInstance(Context context) {
        if ((null == mInstance) && (null != context)) {
            mInstance = new CreateVisitPlanAPI(context);
        }

        return mInstance;
    }

    @Override
    protected String getMethod() {
        return "kinghhVisitCustomPlanService.create";
    }

    /**
     * Returns the server id of the new plan, or -1 if the plan is null, the body cannot be built,
     * the request gets no JSON, the status is non-zero, or the reply has no jsonData.id.
     */
    public int createVisitPlan (VisitPlanModel visitPlan) {
        if (null == visitPlan)
            return -1;
        MultipartEntity entity = createEntity(visitPlan);
        if (null == entity)
            return -1;
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (null == params)
            return -1;
        // The parameter map stays empty because every plan field travels in the multipart body,
        // not in the query string.
        String url = createUrl(params);
        if (null == url)
            return -1;
        JSONObject resultJson = post(url, entity);
        if (null == resultJson)
            return -1;
        // Any status other than 0 counts as failure, so the reply's data is not read.
        int parseStatus = ParseState.parseState(resultJson);        

        if (parseStatus != 0) 
            return -1;

        int visitPlanId = -1;       
        try {
            // A reply that succeeds but lacks jsonData or its id leaves visitPlanId at -1, the
            // same value used for failure; a JSONException is printed and also ends in -1.
            if (resultJson.has("jsonData")) {
                JSONObject jsonDataObj = resultJson.getJSONObject("jsonData");
                if ((null != jsonDataObj) && jsonDataObj.has("id")) {
                    visitPlanId = jsonDataObj.getInt("id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return visitPlanId;
    }

    /**
     * Builds the multipart body, returning null for a null plan or when any part throws; each
     * optional field is added only when it is non-null, and the two y/n flags are always sent.
     */
    private MultipartEntity createEntity (VisitPlanModel visitPlan) {
        if (null == visitPlan)
            return null;

        MultipartEntity entity = new MultipartEntity();
        if (null == entity)
            return null;

        try {
            if (visitPlan.mCustomerID != null) {
                // Ids and types are joined by StringUtil, not by the local transformListToString
                // below, so their separator format comes from that utility.
                entity.addPart("customCardIds", new StringBody(StringUtil.transformListToString(visitPlan.mCustomerID)));
            }
            
            if (visitPlan.mCustomerType != null) {
                entity.addPart("customTypes", new StringBody(StringUtil.transformListToString(visitPlan.mCustomerType))); 
            }

            if (visitPlan.mCustomerName != null) {
                List<String> customerNameList = transformStringToList(visitPlan.mCustomerName);
                if (null == customerNameList) {
                    customerNameList = new ArrayList<String>();
                }
                // Names of customers that resolve to a stored card are sent by id, so drop them from the free-text names
                if ((null != visitPlan.mCustomerID) && (null != visitPlan.mCustomerType) 
                        && (visitPlan.mCustomerType.size() > 0) && ((visitPlan.mCustomerID.size() > 0))) {
                    // Pairs ids and types by index up to the shorter list; with 3 ids and 2 types
                    // only the first 2 ids are looked up.
                    int size = 0;
                    if (visitPlan.mCustomerID.size() < visitPlan.mCustomerType.size()) {
                        size = visitPlan.mCustomerID.size();
                    } else {
                        size = visitPlan.mCustomerType.size();
                    }
                    for (int i = 0; i < size; i++) {
                        // A non-numeric id throws NumberFormatException, which the catch below
                        // turns into a null entity, so createVisitPlan returns -1.
                        int customerIDInt = Integer.parseInt(visitPlan.mCustomerID.get(i));
                        // A type equal to KHH_CUSTOMER_TYPE_LINK_MAN is looked up as 1, and every
                        // other type as 2.
                        int typeInt = 1;
                        if (visitPlan.mCustomerType.get(i).equals(VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN)) {
                            typeInt = 1;
                        } else {
                            typeInt = 2;
                        }
                        CardDBManager dbManager = CardDBManager.getInstance(mContext);
                        CardModel card = dbManager.getCard(customerIDInt, typeInt);
                        if (null != card) {
                            // The check is a substring test on the raw name string, but remove
                            // drops only the first list element exactly equal to the card name;
                            // for names "Li;Wang" and a card named "Li" the list becomes [Wang].
                            if ((null != card.mName) && (visitPlan.mCustomerName.indexOf(card.mName) >= 0)) {
                                customerNameList.remove(card.mName);
                            }
                        }
                    }
                }
                // Uses the local joiner, so [Wang] is sent as "Wang;" and an empty list as an
                // empty string; free-text parts are encoded as UTF-8.
                entity.addPart("customName", new StringBody(transformListToString(customerNameList), Charset.forName(HTTP.UTF_8)));
            }

            if (visitPlan.mVisitContext != null) {
                entity.addPart("visitContext", new StringBody(visitPlan.mVisitContext, Charset.forName(HTTP.UTF_8))); 
            }

            // The visit time, the flags and the remind value use StringBody's default charset,
            // unlike the UTF-8 text fields.
            if (visitPlan.mVisitTime != null) {
                entity.addPart("planTimeTemp", new StringBody(visitPlan.mVisitTime)); 
            }

            if (visitPlan.mProvince != null) {
                entity.addPart("province", new StringBody(visitPlan.mProvince, Charset.forName(HTTP.UTF_8))); 
            }

            if (visitPlan.mCity != null) {
                entity.addPart("city", new StringBody(visitPlan.mCity, Charset.forName(HTTP.UTF_8))); 
            }

            if (visitPlan.mDetailAddress != null) {
                entity.addPart("address", new StringBody(visitPlan.mDetailAddress, Charset.forName(HTTP.UTF_8))); 
            }

            // remindDate is sent only when reminding is on, as the decimal form of mRemindTime.
            if (visitPlan.mRemindable) {
                entity.addPart("isRemind", new StringBody("y")); 
                entity.addPart("remindDate", new StringBody(Integer.toString(visitPlan.mRemindTime))); 
            } else {
                entity.addPart("isRemind", new StringBody("n")); 
            }      

            if (visitPlan.mCoVisitPeople != null) {
                entity.addPart("withPerson", new StringBody(visitPlan.mCoVisitPeople, Charset.forName(HTTP.UTF_8))); 
            }

            if (visitPlan.mIsFinished) {
                entity.addPart("isFinished", new StringBody("y")); 
            } else {
                entity.addPart("isFinished", new StringBody("n"));
            }         

            // Each existing file becomes another part under the same name imgs; empty paths and
            // paths with no file are skipped without error, so a plan can be created with fewer
            // photos than listed.
            if (isNotNull(visitPlan.mPhotoUrList) == true) {  
                Iterator<String> iterator = visitPlan.mPhotoUrList.iterator();
                while(iterator.hasNext()) {
                    String url = iterator.next();
                    if ((url != null) && (url.length() > 0)) {
                        File file = new File(url);
                        if (file.exists()) {
                            entity.addPart("imgs", new FileBody(file));
                        }
                    }
                }
            }    
        } catch (Exception e) {  
            // Any failure while adding parts, including a bad id or an unreadable file, discards
            // the whole body.
            e.printStackTrace();
            return null;
        }
        return entity;       
    }

    /**
     * Splits on ";" and returns null for null or empty input; String.split drops trailing empty
     * pieces, so "Li;Wang;" gives [Li, Wang], the inverse of transformListToString.
     */
    private List<String> transformStringToList (String str) {
        List<String> strList = null;
        if ((null == str) || (str.length() <= 0))
            return strList;

        String strArray[] = str.split(";");
        if (null == strArray)
            return strList;

        strList = new ArrayList<String>();
        if (null == strList)
            return strList;

        for (String s : strArray) {
            strList.add(s);
        }

        return strList;
    }

    /**
     * Joins with ";" and adds one trailing ";" when the result is not blank: [Li, Wang] gives
     * "Li;Wang;", while an empty list gives "".
     */
    public static String transformListToString(List<String> strList) {
        if (null == strList)
            return null;
        StringBuffer strBf = new StringBuffer();
        if (null == strBf)
            return null;
        boolean first = true;
        Iterator<String> iterator = strList.iterator();
        while (iterator.hasNext()) {
            if (!first) {
                strBf.append(";");
            }
            strBf.append(iterator.next());
            first = false;
        }
        // Trimming means a list holding only whitespace, such as [" "], is returned as " " with no
        // trailing separator.
        if (strBf.toString().trim().length() > 0) {
            strBf.append(";");
        }
        return strBf.toString();
    }
}
