/*
 * Creates a self-built card on the server through a multipart POST, by the same path as public
 * card creation. createEntity maps a SelfBuiltCardModel onto form parts. createCard posts them to
 * a URL built from an empty parameter map and, on status 0, returns jsonData.id. Every failure
 * returns -1, including an entity that could not be built, and no slide images are sent.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;
import android.util.Log;

import com.ralbera.cardboo.database.model.SelfBuiltCardModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * <创建自建名片API>
 **/
public class CreateSelfBuildCardAPI extends BaseHttpRestAPI
{
    private static CreateSelfBuildCardAPI mInstance = null;

    /**
     * Creates the shared instance on first use and returns null if first called with a null
     * context. The constructor is private, so this is the only way to get an instance.
     */
    public static CreateSelfBuildCardAPI getInstance(Context context)
    {
        if (null == mInstance && null != context)
        {
            mInstance = new CreateSelfBuildCardAPI(context);
        }
      
        return mInstance;
    }

    private CreateSelfBuildCardAPI(Context context)
    {
        super(context);
    }

    @Override
    protected String getMethod()
    {
        return "kinghhPrivateCardService.create";
    }
    
    
    /**
     * @param selfBuiltCardModel    自建名片模板
     * @return 成功返回名片ID,失败返回-1
     */
    public int createCard(SelfBuiltCardModel selfBuiltCardModel)
    {
        // -1 is the failure value. It is also returned when the status is 0 but jsonData or its id
        // key is missing.
        int rtn = -1;

        if (null == selfBuiltCardModel)
        {
            return rtn;
        }

        MultipartEntity entity = createEntity(selfBuiltCardModel);
        if (null == entity)
        {
            return rtn;
        }

        // The parameter map stays empty, because all card data is in the multipart body.
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (null == params)
        {
            return rtn;
        }

        String uri = createUrl(params);
        if (null == uri)
        {
            return rtn;
        }

        JSONObject response = post(uri, entity);
        if (null == response)
        {
            return rtn;
        }

        // Any status other than 0 means the server rejected the card.
        int status = ParseState.parseState(response);
        if (0 != status)
        {
            return rtn;
        }

        //解析出jsonData节点下的id
        try
        {
            if (response.has("jsonData"))
            {
                JSONObject jsonDataObject = response.getJSONObject("jsonData");
                if (null != jsonDataObject && jsonDataObject.has("id"))
                {
                    // getInt also accepts a numeric string. A non-numeric id throws JSONException,
                    // which leaves rtn at -1.
                    rtn = jsonDataObject.getInt("id");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * @param selfBuiltCardModel     需要上传的名片模模板数据
     * @return  返回构建后的MultipartEntiry实例
     */
    protected MultipartEntity createEntity(SelfBuiltCardModel selfBuiltCardModel)
    {
        MultipartEntity rtn = null;

        if (null == selfBuiltCardModel)
        {
            return rtn;
        }

        rtn = new MultipartEntity();
        if (null == rtn)
        {
            return rtn;
        }

        // Fields guarded by isNotNull are sent only when that inherited helper accepts them. Free
        // text is encoded as UTF-8. The template id, zip code, QQ, MSN, web address and the list
        // fields use StringBody's default charset.
        try
        {
            //模板id
            if (selfBuiltCardModel.mTemplateID > 0)
            {
                rtn.addPart("card.templateId", new StringBody(Integer
                        .toString(selfBuiltCardModel.mTemplateID)));
            }
            
            //名片模板名称
            if (isNotNull(selfBuiltCardModel.mName))
            {
                // The name is sent as entered, without trimming.
                rtn.addPart("detail.name", 
                        new StringBody(selfBuiltCardModel.mName, Charset.forName("UTF-8")));
            }
            
            //职称
            if (isNotNull(selfBuiltCardModel.mTitle))
            {
                rtn.addPart("detail.jobTitle", 
                        new StringBody(selfBuiltCardModel.mTitle, Charset.forName("UTF-8")));
            }
            
            //职业邮箱
            if (isNotNull(selfBuiltCardModel.mEmailList))
            {

                // Each list field is flattened into one string by StringUtil.transformListToString
                // and sent as a single part.
                rtn.addPart("detail.email", 
                        new StringBody(
                                StringUtil.transformListToString(selfBuiltCardModel.mEmailList)));
            }
            
            //公司名称
            if (isNotNull(selfBuiltCardModel.mCompanyName))
            {
                rtn.addPart("detail.companyName", 
                        new StringBody(selfBuiltCardModel.mCompanyName, Charset.forName("UTF-8")));
            }
            
            //国家
            if (isNotNull(selfBuiltCardModel.mCountry))
            {
                rtn.addPart("detail.country", 
                        new StringBody(selfBuiltCardModel.mCountry, Charset.forName("UTF-8")));
            }
            
            //省份
            if (isNotNull(selfBuiltCardModel.mProvince))
            {
                rtn.addPart("detail.province", 
                        new StringBody(selfBuiltCardModel.mProvince, Charset.forName("UTF-8")));
            }
            
            //城市
            if (isNotNull(selfBuiltCardModel.mCity))
            {
                rtn.addPart("detail.city", 
                        new StringBody(selfBuiltCardModel.mCity, Charset.forName("UTF-8")));
            }
            
            //详细地址
            if (isNotNull(selfBuiltCardModel.mDetailAddress))
            {
                rtn.addPart("detail.address", 
                        new StringBody(selfBuiltCardModel.mDetailAddress, Charset.forName("UTF-8")));
            }
            
            //邮政编码
            if (isNotNull(selfBuiltCardModel.mZipCode))
            {
                rtn.addPart("detail.zipcode", 
                        new StringBody(selfBuiltCardModel.mZipCode));
            }
            
            //公司电话
            if (isNotNull(selfBuiltCardModel.mTelephoneList))
            {
                rtn.addPart("detail.telephone",
                        new StringBody(
                                StringUtil.transformListToString(selfBuiltCardModel.mTelephoneList)));
            }
            
            //手机
            if (isNotNull(selfBuiltCardModel.mMoblieList))
            {
                rtn.addPart("detail.mobilephone", 
                        new StringBody(
                                StringUtil.transformListToString(selfBuiltCardModel.mMoblieList)));
            }
            
            //传真
            if (isNotNull(selfBuiltCardModel.mFaxList))
            {
                rtn.addPart("detail.fax", 
                        new StringBody(
                                StringUtil.transformListToString(selfBuiltCardModel.mFaxList)));
            }
            
            //QQ
            if (isNotNull(selfBuiltCardModel.mQQ))
            {
                rtn.addPart("detail.qq", 
                        new StringBody(selfBuiltCardModel.mQQ));
            }
            
            //MSN
            if (isNotNull(selfBuiltCardModel.mMSN))
            {
                rtn.addPart("detail.msn", 
                        new StringBody(selfBuiltCardModel.mMSN));
            }
            
            //个人主页
            if (isNotNull(selfBuiltCardModel.mWebPage))
            {
                rtn.addPart("detail.web", 
                        new StringBody(selfBuiltCardModel.mWebPage));
            }
            
            //详细信息描述
            if (null != selfBuiltCardModel.mMoreInfo)
            {
                // moreInfo is checked only for null, so an empty description is still sent.
                rtn.addPart("detail.moreInfo", 
                        new StringBody(selfBuiltCardModel.mMoreInfo, Charset.forName("UTF-8")));
            }
            
            //第二邮箱
            if (null != selfBuiltCardModel.mCoEmailList)
            {

                // The second email list and the department are checked only for null. An empty
                // list or an empty department is therefore still sent, under detail.col1 or
                // detail.col2.
                rtn.addPart("detail.col1", 
                        new StringBody(
                                StringUtil.transformListToString(selfBuiltCardModel.mCoEmailList)));
            }
            
            //部门
            if (null != selfBuiltCardModel.mDepartment)
            {
                rtn.addPart("detail.col2", 
                        new StringBody(selfBuiltCardModel.mDepartment, Charset.forName("UTF-8")));
            }
            
            //公司Logo
            if (isNotNull(selfBuiltCardModel.mLogoURL))
            {
                // A logo path that does not exist on the device is skipped, and the upload goes
                // ahead without a logo part.
                File file = new File(selfBuiltCardModel.mLogoURL);
                if (file.exists())
                {
                    rtn.addPart("logoImage",  new FileBody(file));
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while adding parts discards the whole entity, and createCard then
            // returns -1.
            e.printStackTrace();
            Log.e("XCard Project", "create multiypart entity fail");
            rtn = null;
        }
        
        return rtn;
    }
}
