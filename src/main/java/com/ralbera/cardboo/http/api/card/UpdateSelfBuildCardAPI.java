/*
 * Uploads an edited self-built card as a multipart POST, along the same path as UpdateCardAPI.
 * updateCard builds the body with createEntity, posts it to a URL built from an empty parameter
 * map, and returns true only when the reply's state is 0. The constructor is private, so the one
 * instance comes only from getInstance. If createEntity hits an exception, it returns null and
 * updateCard returns false without sending anything.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;
import android.util.Log;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class UpdateSelfBuildCardAPI extends BaseHttpRestAPI {
    private static UpdateSelfBuildCardAPI mInstance = null;

    /**
     * Creates the instance on the first call with a non-null context and returns that same one
     * afterwards; a null context before that returns null.
     */
    public static UpdateSelfBuildCardAPI getInstance(Context context) {
        if ((mInstance == null) && (context != null)) {
            mInstance = new UpdateSelfBuildCardAPI(context);
        }
        return mInstance;
    }

    private UpdateSelfBuildCardAPI(Context context) {
        super(context);
    }

    protected String getMethod() {
        return "kinghhPrivateCardService.update";
    }

    /**
     * Returns false for a null model, a null entity, URL or response, or any state other than 0.
     */
    public boolean updateCard(CardModel cardModel) {
        boolean result = false;
        String responseURL = null;
        JSONObject responseObject = null;
        MultipartEntity entity = null;

        if (cardModel == null) {
        } else {
            entity = createEntity(cardModel);
            if (null == entity) {
            } else {
                // No query parameters are added; every card field goes in the multipart body.
                TreeMap<String, String> params = new TreeMap<String, String>();
                if (null == params) {
                } else {
                    responseURL = createUrl(params);
                    if (null == responseURL) {
                    } else {
                        responseObject = post(responseURL, entity);
                        if (null == responseObject) {
                        } else {
                            int state = ParseState.parseState(responseObject);
                            if (0 == state) {
                                result = true;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Unlike UpdateCardAPI, most detail fields are added only when non-null; a null field is left
     * out of the request entirely, while an empty string is still sent. A null qq, msn or web is
     * sent empty, as UpdateCardAPI does, so a removed row clears it. No slide parts are built here.
     */
    protected MultipartEntity createEntity(CardModel cardModel) {
        MultipartEntity entity = null;
        if (null == cardModel) {
        } else {
            entity = new MultipartEntity();
            if (null == entity) {
            } else {
                try {
                    // The id part here is named card.Id, not card.cardId as in UpdateCardAPI. As
                    // there, ids of 0 or below are left out.
                    if (0 < cardModel.mID) {
                        entity.addPart(
                                            "card.Id",
                                            new StringBody(Integer.toString(cardModel
                                                    .mID)));
                    }

                    if (0 < cardModel.mTemplateID) {
                        entity.addPart("card.templateId", new StringBody(Integer
                                .toString(cardModel.mTemplateID)));
                    }

                    // The logo part comes before the detail fields here, not after them as in
                    // UpdateCardAPI. It is added only when isNotNull accepts the path and the file
                    // exists.
                    if (isNotNull(cardModel.mLogoURL)) {
                        File filImage = new File(cardModel.mLogoURL);
                        if (filImage.exists()) {
                            entity.addPart("logoImage", new FileBody(filImage));
                        } else {
                        }
                    } else {
                    }

                    if (null != cardModel.mName) {
                        entity.addPart("detail.name", new StringBody(cardModel.mName,
                                Charset.forName("UTF-8")));
                    }

                    if (null != cardModel.mTitle) {
                        entity.addPart("detail.jobTitle", new StringBody(
                                cardModel.mTitle, Charset.forName("UTF-8")));
                    }

                    // A non-null list is joined even when it is empty, so an empty list sends
                    // whatever transformListToString returns for it instead of being skipped.
                    if (null != cardModel.mEmailList) {
                        entity.addPart("detail.email", new StringBody(StringUtil
                                .transformListToString(cardModel.mEmailList)));
                    }

                    if (null != cardModel.mCompanyName) {
                        entity.addPart("detail.companyName", new StringBody(
                                cardModel.mCompanyName, Charset.forName("UTF-8")));
                    }

                    if (null != cardModel.mCountry) {
                        entity.addPart("detail.country", new StringBody(
                                cardModel.mCountry, Charset.forName("UTF-8")));
                    }

                    if (null != cardModel.mProvince) {
                        entity.addPart("detail.province", new StringBody(
                                cardModel.mProvince, Charset.forName("UTF-8")));
                    }

                    if (null != cardModel.mCity) {
                        entity.addPart("detail.city", new StringBody(cardModel.mCity,
                                Charset.forName("UTF-8")));
                    }

                    if (null != cardModel.mDetailAddress) {
                        entity.addPart("detail.address", new StringBody(
                                cardModel.mDetailAddress, Charset.forName("UTF-8")));
                    }

                    // From here through detail.col1, except detail.moreInfo, the parts use
                    // StringBody's default charset rather than UTF-8. detail.email above does as well.
                    if (null != cardModel.mZipCode) {
                        entity.addPart("detail.zipcode", new StringBody(
                                cardModel.mZipCode));
                    }

                    if (null != cardModel.mTelephoneList) {
                        entity.addPart("detail.telephone", new StringBody(StringUtil
                                .transformListToString(cardModel.mTelephoneList)));
                    }

                    if (null != cardModel.mMoblieList) {
                        entity.addPart("detail.mobilephone", new StringBody(StringUtil
                                .transformListToString(cardModel.mMoblieList)));
                    }

                    if (null != cardModel.mFaxList) {
                        entity.addPart("detail.fax", new StringBody(StringUtil
                                .transformListToString(cardModel.mFaxList)));
                    }

                    if (null != cardModel.mQQ) {
                        entity.addPart("detail.qq", new StringBody(cardModel.mQQ));
                    } else {
                        entity.addPart("detail.qq", new StringBody(""));
                    }

                    if (null != cardModel.mMSN) {
                        entity.addPart("detail.msn", new StringBody(cardModel.mMSN));
                    } else {
                        entity.addPart("detail.msn", new StringBody(""));
                    }

                    if (null != cardModel.mWebPage) {
                        entity.addPart("detail.web", new StringBody(cardModel.mWebPage));
                    } else {
                        entity.addPart("detail.web", new StringBody(""));
                    }

                    if (null != cardModel.mMoreInfo) {
                        entity.addPart("detail.moreInfo", new StringBody(cardModel.mMoreInfo,
                                Charset.forName("UTF-8")));
                    }

                    if (null != cardModel.mCoEmailList) {
                        entity.addPart("detail.col1", new StringBody(StringUtil
                                .transformListToString(cardModel.mCoEmailList)));
                    }

                    // The department is not trimmed here, so whitespace-only text is sent as it
                    // is, while UpdateCardAPI blanks it.
                    if (null != cardModel.mDepartment) {
                        entity.addPart("detail.col2", new StringBody(cardModel.mDepartment,
                                Charset.forName("UTF-8")));
                    }
                } catch (Exception exp) {
                    // A charset or file error drops the whole entity, so updateCard returns false
                    // without posting.
                    exp.printStackTrace();
                    entity = null;
                    Log.e("XCard Project", "create multiypart entity fail");
                }
            }
        }

        return entity;
    }
}
