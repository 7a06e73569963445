/*
 * Sends changes to an existing visit plan as a multipart POST and reports success as a boolean.
 * updateVisitPlan gets the body from createEntity, builds the URL from an empty parameter map,
 * posts, and checks ParseState for status 0. createEntity writes the plan id when it is not -1 and
 * the same customer, place, reminder and finished fields as plan creation, but attaches no photos.
 * Free-text customer names that match a locally stored card for one of the listed ids are removed
 * before sending, using CardDBManager and the inherited mContext.
 */
package com.ralbera.cardboo.http.api.visitplan;

import android.content.Context;

import com.ralbera.cardboo.database.manager.CardDBManager;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class UpdateVisitPlanAPI extends BaseHttpRestAPI {

    private static UpdateVisitPlanAPI mInstance = null;

    /**
     * Creates the shared instance on the first call with a non-null context; later contexts are
     * ignored, and with no instance yet a null context returns null.
     */
    public static UpdateVisitPlanAPI getInstance(Context context) {
        if ((null == mInstance) && (null != context)) {
            mInstance = new UpdateVisitPlanAPI(context);
        }

        return mInstance;
    }

    public UpdateVisitPlanAPI(Context context) {
        super(context);
    }

    @Override
    protected String getMethod() {
        return "kinghhVisitCustomPlanService.update";
    }

    /**
     * Returns false for a null plan, a body that cannot be built, a null URL, no JSON reply, or a
     * non-zero status; the reply's data is not read.
     */
    public boolean updateVisitPlan (VisitPlanModel visitPlan) {
        if (null == visitPlan)
            return false;

        MultipartEntity entity = createEntity(visitPlan);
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

    private MultipartEntity createEntity (VisitPlanModel visitPlan) {
        if (null == visitPlan)
            return null;

        MultipartEntity entity = new MultipartEntity();
        if (null == entity)
            return null;

        try {
            // An mID of -1 omits the id part.
            if (-1 != visitPlan.mID) {
                entity.addPart("id", new StringBody(Integer.toString(visitPlan.mID)));
            }

            if (visitPlan.mCustomerID != null) {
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
                    // Only indices present in both lists are used; with 2 ids and 4 types, two
                    // lookups are made.
                    int size = 0;
                    if (visitPlan.mCustomerID.size() < visitPlan.mCustomerType.size()) {
                        size = visitPlan.mCustomerID.size();
                    } else {
                        size = visitPlan.mCustomerType.size();
                    }
                    for (int i = 0; i < size; i++) {
                        // A non-numeric id throws, the catch below returns null, and the update
                        // reports false.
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
                            // indexOf matches the name anywhere in the raw string, but remove
                            // takes out only the first list element exactly equal to it; "Li;Wang"
                            // with a card named "Wang" leaves [Li].
                            if ((null != card.mName) && (visitPlan.mCustomerName.indexOf(card.mName) >= 0)) {
                                customerNameList.remove(card.mName);
                            }
                        }
                    }
                }
                // Joined by the local helper, so [Li] is sent as "Li;" and an empty list as "";
                // the text is encoded as UTF-8.
                entity.addPart("customName", new StringBody(transformListToString(customerNameList), Charset.forName(HTTP.UTF_8)));                
            }
            if (visitPlan.mVisitContext != null) {
                entity.addPart("visitContext", new StringBody(visitPlan.mVisitContext, Charset.forName(HTTP.UTF_8))); 
            }

            if (visitPlan.mVisitTime != null) {
                // Time and flags use StringBody's default charset, while names, address and
                // companions use UTF-8.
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

            // remindDate accompanies isRemind=y only; with reminding off, only isRemind=n is sent.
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
        } catch (Exception e) {  
            // Unlike creation, the exception is not printed; the null entity makes updateVisitPlan
            // return false.
            return null;
        }

        return entity;       
    }

    /**
     * Returns null for null or empty input, otherwise the pieces between ";" separators, with
     * trailing empty pieces dropped by String.split: "Li;Wang;" gives [Li, Wang].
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
     * Separates items with ";" and ends a non-blank result with one more ";", so [Li, Wang] gives
     * "Li;Wang;"; a null list gives null.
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
        // A result that is empty or only whitespace gets no trailing separator, so an empty list
        // gives "".
        if (strBf.toString().trim().length() > 0) {
            strBf.append(";");
        }
        return strBf.toString();
    }
}
