/*
 * Exercises the visit plan APIs. The create test builds a fully populated VisitPlanModel and
 * expects a positive id, while the delete, update, image upload and image delete tests use the
 * fixed ids 2 or 3 rather than an id created in the same test. The image tests pass a single
 * device file path in a list. testDeleteVisitPlanImg runs an upload first and stops before the
 * delete if that upload returns false.
 */
package com.ralbera.cardboo.http.api.test;

import android.test.AndroidTestCase;

import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.http.api.visitplan.CreateVisitPlanAPI;
import com.ralbera.cardboo.http.api.visitplan.DeleteVisitPlanAPI;
import com.ralbera.cardboo.http.api.visitplan.DeleteVisitPlanImgAPI;
import com.ralbera.cardboo.http.api.visitplan.GetVisitPlanAPI;
import com.ralbera.cardboo.http.api.visitplan.UpdateVisitPlanAPI;
import com.ralbera.cardboo.http.api.visitplan.UploadVisitPlanImgAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * [tests of visit plan APIs]
 */
public class TestVisitPalnAPI extends AndroidTestCase {

    /**
     * [tests of CreateVisitPlanAPI]
     */
    public void testAdd() {
        CreateVisitPlanAPI createVisitPlanAPI = CreateVisitPlanAPI.getInstance(mContext);
        VisitPlanModel model = new VisitPlanModel();
        model.mCoVisitPeople = "张三";
        // mCustomerID is a list of strings, so it is created fresh here and given one entry.
        model.mCustomerID = new ArrayList<String>();
        model.mCustomerID.add("123");
        // mID is set on the create model as well, but success is judged only by the id the call
        // returns.
        model.mID = 456;
        model.mIsFinished = false;
        model.mIsSelected = true;
        model.mRemindable = true;
        model.mUserID = 789;
        model.mVisitContext = "吃饭";
        model.mProvince = "浙江省";
        model.mCity = "杭州市";
        model.mDetailAddress = "滨江区南环路1111号";
        model.mVisitTime = "2012-9-4 12:00:00";
        int id = createVisitPlanAPI.createVisitPlan(model);
        // The ternary reduces to id > 0, so any non-positive id fails the test.
        assertTrue(id > 0 ? true : false);
    }


    /**
     * [tests of DeleteVisitPlanAPI]
     */
    public void testdeleteVisitPlan() {
        boolean btnRet = DeleteVisitPlanAPI.getInstance(mContext).deleteVisitPlan(2);
        assertTrue(btnRet);
    }

    /**
     * [tests of GetVisitPlanAPI]
     */
    public void testgetVisitPlans() {
        assertNotNull(GetVisitPlanAPI.getInstance(mContext).getVisitPlans(null));
    }

    public void testupdateVisitPlan() {
        UpdateVisitPlanAPI api = UpdateVisitPlanAPI.getInstance(mContext);
        VisitPlanModel model = new VisitPlanModel();
        model.mCoVisitPeople = "张si";
        model.mCustomerID = new ArrayList<String>();
        model.mCustomerID.add("123");
        // The model mirrors testAdd except for the co-visitor text and the fixed mID of 3.
        model.mID = 3;
        model.mIsFinished = false;
        model.mIsSelected = true;
        model.mRemindable = true;
        model.mUserID = 789;
        model.mVisitContext = "吃饭";
        model.mProvince = "浙江省";
        model.mCity = "杭州市";
        model.mDetailAddress = "滨江区南环路1111号";
        model.mVisitTime = "2012-9-4 12:00:00";
        boolean btnRet = api.updateVisitPlan(model);
        assertTrue(btnRet);
    }

    public void testUploadVisitPlanImg() {
        UploadVisitPlanImgAPI api = UploadVisitPlanImgAPI.getInstance(mContext);
        List<String> urls = new ArrayList<String>();
        urls.add("/sdcard/fafamp/image/E7.png");
        // uploadImage takes an integer and a list of local file paths, and its boolean result must
        // be true.
        boolean ret = api.uploadImage(2, urls);
        assertTrue(ret);
    }

    public void testDeleteVisitPlanImg() {

        UploadVisitPlanImgAPI api1 = UploadVisitPlanImgAPI.getInstance(mContext);
        List<String> urls = new ArrayList<String>();
        urls.add("/sdcard/fafamp/image/E7.png");
        boolean ret = api1.uploadImage(2, urls);
        assertTrue(ret);
        DeleteVisitPlanImgAPI api = DeleteVisitPlanImgAPI.getInstance(mContext);
        List<String> ids = new ArrayList<String>();
        ids.add("2");
        // The image id list holds strings, here a single entry, and is passed with the same
        // integer 2 used for the upload above.
        boolean ret1 = api.deleteVisitPlanImg(2, ids);
        assertTrue(ret1);
    }

}
