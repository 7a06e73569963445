/*
 * Uploads an edited card as a multipart POST. update builds the body with createEntity, posts it
 * to a URL built from an empty parameter map, and returns true only when the reply's state is 0.
 * createEntity maps each CardModel field to a named part and sends an empty part for a null or
 * empty text or list field, so every detail key is present in the body. It then attaches the logo
 * file and any slide files that exist, under indexed part names. If building any part throws,
 * createEntity returns null and no request is made.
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
import org.json.JSONObject;

public class UpdateCardAPI extends BaseHttpRestAPI {

    private static UpdateCardAPI mInstance = null;

    /**
     * Lazily creates the shared instance on the first call with a non-null context; after that the
     * context argument is ignored.
     */
    public static UpdateCardAPI getInstance(Context context) {
        if ((mInstance == null) && (context != null)) {
            mInstance = new UpdateCardAPI(context);
        }
        return mInstance;
    }

    public UpdateCardAPI(Context context) {
        super(context);
    }

    protected String getMethod() {
        return "kinghhCardService.update";
    }

    /**
     * A null model returns false before any entity is built or any network call is made.
     */
    public boolean update(CardModel cardModel) {
        boolean result = false;

        if (cardModel != null) {
        } else {
            return result;
        }

        String responseURL = null;
        JSONObject responseObject = null;
        MultipartEntity entity = createEntity(cardModel);
        if (null == entity) {
        } else {
            // No query parameters are added here; all card data travels in the multipart body.
            TreeMap<String, String> params = new TreeMap<String, String>();
            if (null == params) {
            } else {
                responseURL = createUrl(params);
                if (null == responseURL) {
                } else {
                    // A null entity, URL or response falls through to the final return of false.
                    responseObject = post(responseURL, entity);
                    if (null == responseObject) {
                    } else {
                        int state = ParseState.parseState(responseObject);
                        if (0 == state) {
                            return true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a null model or when any part fails to build; otherwise returns the entity
     * with every detail part present.
     */
    protected MultipartEntity createEntity(CardModel cardModel) {
        MultipartEntity entity = null;
        if (null == cardModel) {
        } else {
            entity = new MultipartEntity();
            if (null == entity) {
            } else {
                try {
                    // Ids of 0 or below are left out entirely. For example, mID 0 sends no
                    // card.cardId part, while mID 12 sends "12". The same rule applies to the
                    // template id.
                    if (0 < cardModel.mID) {
                        entity
                                .addPart("card.cardId", new StringBody(Integer
                                        .toString(cardModel.mID)));
                    }

                    if (0 < cardModel.mTemplateID) {
                        entity.addPart("card.templateId", new StringBody(
                                Integer.toString(cardModel.mTemplateID)));
                    }

                    // Text fields are encoded as UTF-8. When a field is null or empty, an empty
                    // part is still added under the same name, so the key appears in the body in
                    // both cases.
                    if ((null != cardModel.mName)
                            && (0 < cardModel.mName.length())) {
                        entity.addPart("detail.name", new StringBody(
                                cardModel.mName, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.name", new StringBody("",
                                Charset.forName("UTF-8")));
                    }

                    if ((null != cardModel.mTitle)
                            && (0 < cardModel.mTitle.length())) {
                        entity.addPart("detail.jobTitle", new StringBody(
                                cardModel.mTitle, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.jobTitle", new StringBody("",
                                Charset.forName("UTF-8")));
                    }

                    // List fields are joined into one string by StringUtil.transformListToString
                    // and sent with StringBody's default charset rather than UTF-8. A null or
                    // empty list sends an empty part.
                    if ((null != cardModel.mEmailList)
                            && (0 < cardModel.mEmailList.size())) {
                        entity.addPart("detail.email", new StringBody(StringUtil
                                .transformListToString(cardModel.mEmailList)));
                    } else {
                        entity.addPart("detail.email", new StringBody(""));
                    }

                    if ((null != cardModel.mCompanyName)
                            && (0 < cardModel.mCompanyName.length())) {
                        entity
                                .addPart("detail.companyName", new StringBody(
                                        cardModel.mCompanyName, Charset
                                                .forName("UTF-8")));
                    } else {
                        entity.addPart("detail.companyName", new StringBody("",
                                Charset.forName("UTF-8")));
                    }

                    if ((null != cardModel.mCountry)
                            && (0 < cardModel.mCountry.length())) {
                        entity.addPart("detail.country", new StringBody(
                                cardModel.mCountry, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.country", new StringBody("",
                                Charset.forName("UTF-8")));
                    }

                    if ((null != cardModel.mProvince)
                            && (0 < cardModel.mProvince.length())) {
                        entity.addPart("detail.province", new StringBody(
                                cardModel.mProvince, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.province", new StringBody("",
                                Charset.forName("UTF-8")));
                    }

                    if ((null != cardModel.mCity)
                            && (0 < cardModel.mCity.length())) {
                        entity.addPart("detail.city", new StringBody(
                                cardModel.mCity, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.city", new StringBody("",
                                Charset.forName("UTF-8")));
                    }

                    if ((null != cardModel.mDetailAddress)
                            && (0 < cardModel.mDetailAddress.length())) {
                        entity.addPart("detail.address", new StringBody(
                                cardModel.mDetailAddress, Charset
                                        .forName("UTF-8")));
                    } else {
                        entity.addPart("detail.address", new StringBody("",
                                Charset.forName("UTF-8")));
                    }

                    // The zip code, like qq, msn and web below, uses the default charset instead
                    // of UTF-8.
                    if ((null != cardModel.mZipCode)
                            && (0 < cardModel.mZipCode.length())) {
                        entity.addPart("detail.zipcode", new StringBody(
                                cardModel.mZipCode));
                    } else {
                        entity.addPart("detail.zipcode", new StringBody(""));
                    }

                    if ((null != cardModel.mTelephoneList)
                            && (0 < cardModel.mTelephoneList.size())) {
                        entity.addPart("detail.telephone", new StringBody(
                                StringUtil.transformListToString(cardModel.mTelephoneList)));
                    } else {
                        entity.addPart("detail.telephone", new StringBody(""));
                    }

                    if ((null != cardModel.mMoblieList)
                            && (0 < cardModel.mMoblieList.size())) {
                        entity.addPart("detail.mobilephone", new StringBody(
                                StringUtil.transformListToString(cardModel.mMoblieList)));
                    } else {
                        entity.addPart("detail.mobilephone", new StringBody(""));
                    }

                    if ((null != cardModel.mFaxList)
                            && (0 < cardModel.mFaxList.size())) {
                        entity.addPart("detail.fax", new StringBody(
                                StringUtil.transformListToString(cardModel.mFaxList)));
                    } else {
                        entity.addPart("detail.fax", new StringBody(""));
                    }

                    if ((null != cardModel.mQQ)
                            && (0 < cardModel.mQQ.length())) {
                        entity.addPart("detail.qq", new StringBody(cardModel.mQQ));
                    } else {
                        entity.addPart("detail.qq", new StringBody(""));
                    }

                    if ((null != cardModel.mMSN)
                            && (0 < cardModel.mMSN.length())) {
                        entity.addPart("detail.msn", new StringBody(
                                cardModel.mMSN));
                    } else {
                        entity.addPart("detail.msn", new StringBody(""));
                    }

                    if ((null != cardModel.mWebPage)
                            && (0 < cardModel.mWebPage.length())) {
                        entity.addPart("detail.web", new StringBody(
                                cardModel.mWebPage));
                    } else {
                        entity.addPart("detail.web", new StringBody(""));
                    }

                    // Only null is checked here, not length, so an empty moreInfo goes through the
                    // first branch; both branches send an empty part in that case.
                    if (null != cardModel.mMoreInfo) {
                        entity.addPart("detail.moreInfo", new StringBody(
                                cardModel.mMoreInfo, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.moreInfo", new StringBody("",
                                Charset.forName("UTF-8")));
                    }

                    // The co-worker email list is sent under detail.col1, joined the same way as
                    // the other lists.
                    if ((null != cardModel.mCoEmailList)
                            && (0 < cardModel.mCoEmailList.size())) {
                        entity.addPart("detail.col1", new StringBody(StringUtil
                                .transformListToString(cardModel.mCoEmailList)));
                    } else {
                        entity.addPart("detail.col1", new StringBody(""));
                    }

                    // The department is tested after trimming, so whitespace-only text such as "
                    // " sends an empty col2. Any other value is sent untrimmed.
                    if ((null != cardModel.mDepartment)
                            && (0 < cardModel.mDepartment.trim().length())) {
                        entity.addPart("detail.col2", new StringBody(
                                cardModel.mDepartment, Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("detail.col2", new StringBody("",
                                Charset.forName("UTF-8")));
                    }

                    // The logo is attached only when isNotNull accepts the path and the file
                    // exists locally; otherwise the body has no logoImage part at all.
                    if (isNotNull(cardModel.mLogoURL)) {
                        File filImage = new File(cardModel.mLogoURL);
                        if (filImage.exists()) {
                            entity.addPart("logoImage", new FileBody(filImage));
                        } else {
                        }
                    } else {
                    }

                    // Slide indices in the part names count only files that exist, so they stay
                    // contiguous. With slides A (missing), B and C, B becomes cardLinkImages[0]
                    // and C becomes cardLinkImages[1]. Each slide's own mIndex goes into the
                    // matching cardLinks[n].few part.
                    if (null != cardModel.mSlideList) {
                        int nCount = 0;
                        for (CardSlideModel info : cardModel.mSlideList) {
                            // new File throws NullPointerException for a null mURL; the catch
                            // below then turns the whole entity into null.
                            File filImage = new File(info.mURL);
                            if ((null != filImage) && (filImage.exists())) {
                                String strCount = "[" + nCount + "]";
                                nCount++;
                                entity.addPart("cardLinkImages" + strCount,
                                        new FileBody(filImage));
                                entity.addPart("cardLinks" + strCount + ".few",
                                        new StringBody(String
                                                .valueOf(info.mIndex)));
                            }
                        }
                    }
                } catch (Exception exp) {
                    // Any exception, such as an unsupported charset or a null slide path, discards
                    // the partly built entity, and update then returns false without posting.
                    exp.printStackTrace();
                    entity = null;
                    Log.e("XCard Project", "create multiypart entity fail");
                }
            }
        }

        return entity;
    }
}
