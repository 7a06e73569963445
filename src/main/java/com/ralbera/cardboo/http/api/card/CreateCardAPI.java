/*
 * Creates a public card on the server by uploading its fields and images in a multipart POST.
 * create first asks createEntity to turn a CardModel into a MultipartEntity. It then builds the
 * URL from an empty parameter map, posts the entity and, when the parsed status is 0, reads the
 * new card id from jsonData.id. Every failure maps to -1, including an entity that could not be
 * built, so callers need test only for that value.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;
import android.util.Log;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CardSlideModel;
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
 * <创建公共信息名片条目协议>
 **/
public class CreateCardAPI extends BaseHttpRestAPI
{
    private static CreateCardAPI mInstance = null;

    /**
     * Creates the shared instance on first use; returns null if first called with a null context.
     */
    public static CreateCardAPI getInstance(Context context)
    {
        if (null == mInstance && null != context)
        {
            mInstance = new CreateCardAPI(context);
        }

        return mInstance;
    }

    public CreateCardAPI(Context context)
    {
        super(context);
    }

    @Override
    protected String getMethod()
    {
        return "kinghhCardService.create";
    }

    /**
     * @param cardModel 创建的模板数据
     * @return 成功返回名片ID,失败返回-1
     */
    public int create(CardModel cardModel)
    {
        // -1 is the failure value. It is also returned when the status is 0 but jsonData or its id
        // key is missing.
        int rtn = -1;

        if (null == cardModel)
        {
            return rtn;
        }

        MultipartEntity entity = createEntity(cardModel);
        if (null == entity)
        {
            return rtn;
        }

        // No query parameters are added, because all card data travels in the multipart body.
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

        // 解析出jsonData节点下的id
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
     * @param cardModel 需要上传的名片模模板数据
     * @return 返回构建后的MultipartEntiry实例
     */
    protected MultipartEntity createEntity(CardModel cardModel)
    {
        MultipartEntity rtn = null;

        if (null == cardModel)
        {
            return rtn;
        }

        rtn = new MultipartEntity();
        if (null == rtn)
        {
            return rtn;
        }

        // Each field is added only when it is present and non-empty, so the server receives only
        // the parts that were filled in. Free-text parts are encoded as UTF-8. The template id,
        // zip code, QQ, MSN, web address and the list fields use StringBody's default charset.
        try
        {

            // 模板id
            if (cardModel.mTemplateID > 0)
            {
                rtn.addPart("card.templateId", new StringBody(Integer.toString(cardModel.mTemplateID)));
            }

            // 名片模板名称
            if (null != cardModel.mName && cardModel.mName.length() > 0)
            {
                // Only the name is trimmed before sending. The emptiness check runs on the
                // untrimmed value, so a name made only of spaces is sent as an empty part.
                rtn.addPart("detail.name", new StringBody(cardModel.mName.trim(), Charset
                        .forName("UTF-8")));
            }

            // 职称
            if (null != cardModel.mTitle && cardModel.mTitle.length() > 0)
            {
                rtn.addPart("detail.jobTitle", new StringBody(cardModel.mTitle, Charset.forName("UTF-8")));
            }

            // 职业邮箱
            if (null != cardModel.mEmailList && cardModel.mEmailList.size() > 0)
            {

                // Each list field is flattened into one string by StringUtil.transformListToString
                // and sent as a single part.
                rtn.addPart("detail.email", new StringBody(StringUtil
                        .transformListToString(cardModel.mEmailList)));
            }

            // 公司名称
            if (null != cardModel.mCompanyName && cardModel.mCompanyName.length() > 0)
            {
                rtn.addPart("detail.companyName", new StringBody(cardModel.mCompanyName, Charset
                        .forName("UTF-8")));
            }

            // 国家
            if (null != cardModel.mCountry && cardModel.mCountry.length() > 0)
            {
                rtn.addPart("detail.country", new StringBody(cardModel.mCountry, Charset
                        .forName("UTF-8")));
            }

            // 省份
            if (null != cardModel.mProvince && cardModel.mProvince.length() > 0)
            {
                rtn.addPart("detail.province", new StringBody(cardModel.mProvince, Charset
                        .forName("UTF-8")));
            }

            // 城市
            if (null != cardModel.mCity && cardModel.mCity.length() > 0)
            {
                rtn.addPart("detail.city", new StringBody(cardModel.mCity, Charset.forName("UTF-8")));
            }

            // 详细地址
            if (null != cardModel.mDetailAddress && cardModel.mDetailAddress.length() > 0)
            {
                rtn.addPart("detail.address", new StringBody(cardModel.mDetailAddress, Charset
                        .forName("UTF-8")));
            }

            // 邮政编码
            if (null != cardModel.mZipCode && cardModel.mZipCode.length() > 0)
            {
                rtn.addPart("detail.zipcode", new StringBody(cardModel.mZipCode));
            }

            // 公司电话
            if (null != cardModel.mTelephoneList && cardModel.mTelephoneList.size() > 0)
            {
                rtn.addPart("detail.telephone", new StringBody(StringUtil
                        .transformListToString(cardModel.mTelephoneList)));
            }

            // 手机
            if (null != cardModel.mMoblieList && cardModel.mMoblieList.size() > 0)
            {
                rtn.addPart("detail.mobilephone", new StringBody(StringUtil
                        .transformListToString(cardModel.mMoblieList)));
            }

            // 传真
            if (null != cardModel.mFaxList && cardModel.mFaxList.size() > 0)
            {
                rtn.addPart("detail.fax",
                        new StringBody(StringUtil.transformListToString(cardModel.mFaxList)));
            }

            // QQ
            if (null != cardModel.mQQ && cardModel.mQQ.length() > 0)
            {
                rtn.addPart("detail.qq", new StringBody(cardModel.mQQ));
            }

            // MSN
            if (null != cardModel.mMSN && cardModel.mMSN.length() > 0)
            {
                rtn.addPart("detail.msn", new StringBody(cardModel.mMSN));
            }

            // 个人主页
            if (null != cardModel.mWebPage && cardModel.mWebPage.length() > 0)
            {
                rtn.addPart("detail.web", new StringBody(cardModel.mWebPage));
            }

            // 详细信息描述
            if (null != cardModel.mMoreInfo)
            {
                // moreInfo is sent even when it is an empty string, unlike the other text fields;
                // only null leaves it out.
                rtn.addPart("detail.moreInfo", new StringBody(cardModel.mMoreInfo, Charset
                        .forName("UTF-8")));
            }

            // 第二邮箱
            if (null != cardModel.mCoEmailList && cardModel.mCoEmailList.size() > 0)
            {

                // The second email list and the department are sent under the generic part names
                // detail.col1 and detail.col2.
                rtn.addPart("detail.col1", new StringBody(StringUtil
                        .transformListToString(cardModel.mCoEmailList)));
            }

            // 部门
            if (null != cardModel.mDepartment && cardModel.mDepartment.length() > 0)
            {
                rtn.addPart("detail.col2", new StringBody(cardModel.mDepartment, Charset
                        .forName("UTF-8")));
            }

            // 公司Logo
            if (null != cardModel.mLogoURL && cardModel.mLogoURL.trim().length() > 0)
            {
                // A logo path that does not exist on the device is skipped, and the upload goes
                // ahead without a logo part.
                File file = new File(cardModel.mLogoURL);
                if (file.exists())
                {
                    rtn.addPart("logoImage", new FileBody(file));
                }
            }
            
            // 幻灯片，只对存在的文件编号
            if (null != cardModel.mSlideList)
            {
                // n counts only slides whose file exists, so the indexes stay contiguous. For
                // three slides whose files are missing, present and present, the parts are
                // cardLinkImages[0] and cardLinkImages[1], and cardLinks[0].few carries the second
                // slide's mIndex.
                int n = 0;
                for (CardSlideModel data : cardModel.mSlideList)
                {
                    // A null mURL makes the File constructor throw NullPointerException, which the
                    // catch below turns into a null entity.
                    File tmp = new File(data.mURL);

                    if (false == tmp.exists())
                    {
                        continue;
                    }

                    String index = "[" + Integer.toString(n++) + "]";
                    rtn.addPart("cardLinkImages" + index, new FileBody(tmp));
                    rtn.addPart("cardLinks" + index + ".few", new StringBody(String
                            .valueOf(data.mIndex)));
                }
            }

        }
        catch (Exception e)
        {
            // Any failure while adding parts discards the whole entity, and create then returns
            // -1.
            e.printStackTrace();
            Log.e("XCard Project", "create multiypart entity fail");
            rtn = null;
        }

        return rtn;
    }

}
