/*
 * Uploads a card's slide images one POST at a time, each with the raw file as the body and the
 * link id and slide position as URL parameters. update walks the card's slide list and calls
 * updateSlide for each entry. updateSlide checks the slide's fields, skips a file that is absent,
 * and reports whether the server returned state 0.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.io.File;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

public class UpdateCardSlideAPI extends BaseHttpRestAPI {

    private static UpdateCardSlideAPI mInstance = null;

    /**
     * Lazily creates the shared instance on the first call with a non-null context; a null context
     * before that returns null.
     */
    public static UpdateCardSlideAPI getInstance(Context context) {
        if ((mInstance == null) && (context != null)) {
            mInstance = new UpdateCardSlideAPI(context);
        }
        return mInstance;
    }

    public UpdateCardSlideAPI(Context context) {
        super(context);
    }

    protected String getMethod() {
        return "kinghhUserLinkService.updateCardLink";
    }

    /**
     * Returns false only for a null model. The per-slide results are not combined, so a card with
     * no slides, or one whose uploads all fail, still returns true.
     */
    public boolean update(CardModel cardModel) {
        boolean result = true;
        if (cardModel == null) {
            result = false;
        } else {
            if (cardModel.mSlideList != null && cardModel.mSlideList.size() > 0) {
                for (CardSlideModel info : cardModel.mSlideList) {
                    updateSlide(info);
                }
            }
        }

        return result;
    }

    /**
     * Returns false for a null slide, an id or index of 0 or below, or a null or empty path; each
     * of these returns before any file check.
     */
    public boolean updateSlide(CardSlideModel cardSlideModel) {
        boolean result = true;

        if (cardSlideModel == null || cardSlideModel.mCardID <= 0 ||
                cardSlideModel.mIndex <= 0 || cardSlideModel.mURL == null
                || cardSlideModel.mURL.length() <= 0) {
            result = false;
            return result;
        } else {

        }

        // A missing slide file is skipped without counting as a failure
        File filSlide = new File(cardSlideModel.mURL);
        if (filSlide.exists()) {
            String responseURL = null;
            JSONObject responseObject = null;
            TreeMap<String, String> params = new TreeMap<String, String>();
            if (null == params) {
                result = false;
            } else {
                // For example, link id 7 and slide 2 give cardLink.few=2 and cardLink.id=7, in the
                // TreeMap's sorted key order.
                params.put("cardLink.id", Integer.toString(cardSlideModel.mCardID));
                params.put("cardLink.few", Integer.toString(cardSlideModel.mIndex));
                // The body is the file's bytes, sent with a text/plain content type whatever the
                // image format is.
                HttpEntity entity = new FileEntity(filSlide,
                        "text/plain; charset=\"UTF-8\"");
                if (null == entity) {
                    result = false;
                } else {
                    responseURL = createUrl(params);
                    if (null == responseURL) {
                        result = false;
                    } else {
                        responseObject = post(responseURL, entity);
                        if (null == responseObject) {
                            result = false;
                        } else {
                            // Only a state of 0 keeps result true; a null URL or a null response
                            // also sets it to false.
                            int state = ParseState.parseState(responseObject);
                            if (0 != state) {
                                result = false;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }
}
