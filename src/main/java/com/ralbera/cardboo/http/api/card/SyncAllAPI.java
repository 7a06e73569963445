/*
 * Fetches sync data in one GET request and splits the JSON reply into typed lists. sync optionally
 * sends the last update time and checks the reply's state code. On a state of 0 it hands the reply
 * to parse, which runs four parser singletons and ParseSyncTime over the same JSON object and
 * gathers their outputs in a Result. The parsers are fetched once in the constructor and reused on
 * every call.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.database.model.MyCardModel;
import com.ralbera.cardboo.database.model.SelfBuiltCardModel;
import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseDefaultCardSlideLink;
import com.ralbera.cardboo.http.parser.ParseMyCard;
import com.ralbera.cardboo.http.parser.ParseSelfBuildCard;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.http.parser.ParseSyncTime;
import com.ralbera.cardboo.http.parser.ParseTemplate;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class SyncAllAPI extends BaseHttpRestAPI {
    private static SyncAllAPI mInstance = null;
    /**
     * Parser singletons set in the constructor; parse returns null if any of them is null.
     */
    ParseMyCard mMyCardParser = null;
    ParseSelfBuildCard mPrivateCardParser = null;
    ParseTemplate mTemplateParser = null;
    ParseDefaultCardSlideLink mDefaultCardSlideLinkParser = null;

    /**
     * Unlike SetNewCardStateAPI, this constructor is public, so instances can also be made outside
     * getInstance; each one takes its parsers from their own getInstance methods.
     */
    public SyncAllAPI(Context context) {
        super(context);
        mMyCardParser = ParseMyCard.getInstance();
        mPrivateCardParser = ParseSelfBuildCard.getInstance();
        mTemplateParser = ParseTemplate.getInstance();
        mDefaultCardSlideLinkParser = ParseDefaultCardSlideLink.getInstance();
    }

    /**
     * Lazily creates the shared instance on the first call with a non-null context; a null context
     * before that returns null.
     */
    public static SyncAllAPI getInstance(Context context) {
        if ((mInstance == null) && (context != null)) {
            mInstance = new SyncAllAPI(context);
        }
        return mInstance;
    }

    protected String getMethod() {
        return "userPasswordService.syncAllInfo";
    }

    /**
     * Returns null on every failure: no URL, no response, or a state other than 0. A null or empty
     * lastUpdateDate leaves out lastUpdTime, so passing "" sends the same parameter-free request
     * as passing null.
     */
    public Result sync(String lastUpdateDate) {
        Result parsedResult = null;

        String responseURL = null;
        JSONObject responseObject = null;
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (null == params) {
        } else {
            if ((null != lastUpdateDate) && (0 < lastUpdateDate.length())) {
                params.put("lastUpdTime", lastUpdateDate);
            } else {
            }

            responseURL = createUrl(params);
            if (null == responseURL) {
            } else {
                responseObject = get(responseURL, null);
                if (null == responseObject) {
                } else {
                    int state = ParseState.parseState(responseObject);
                    if (0 == state) {
                        parsedResult = parse(responseObject);
                    } else {
                    }
                }
            }
        }

        return parsedResult;
    }

    /**
     * Public, so a JSON object that was already fetched can be parsed directly; it does not check
     * the state code itself. Each list comes from its own parser reading the same object.
     */
    public Result parse(JSONObject object) {
        Result parsedResult = null;
        if ((null == object) || (null == mMyCardParser)
                 || (null == mDefaultCardSlideLinkParser)
                || (null == mPrivateCardParser) || (null == mTemplateParser)) {
            parsedResult = null;
        } else {
            parsedResult = new Result();
            if (null == parsedResult) {
                parsedResult = null;
            } else {
                parsedResult.mMyCardList = mMyCardParser.getCardList(object);
                parsedResult.mPrivateCardList = mPrivateCardParser.getCardList(object);
                parsedResult.mTemplateList = mTemplateParser.getTemplateList(object);
                parsedResult.mDefaultSlideUrlList = mDefaultCardSlideLinkParser.getSlideUrlList(object);
                // mContactCardList is not filled here and stays null in every Result that parse
                // returns.
                parsedResult.mSyncTime = ParseSyncTime.parse(object);
            }
        }
        return parsedResult;
    }

    /**
     * Non-static inner class, so a Result can only be created through a SyncAllAPI instance; all
     * fields are public and start as null.
     */
    public class Result {
        public List<MyCardModel> mMyCardList = null;
        public List<ContactCardModel> mContactCardList = null;
        public List<SelfBuiltCardModel> mPrivateCardList = null;
        public List<TemplateModel> mTemplateList = null;
        public String mSyncTime = null;
        public List<CardSlideModel> mDefaultSlideUrlList = null;
    }
}
