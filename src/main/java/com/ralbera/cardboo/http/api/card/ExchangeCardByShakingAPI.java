/*
 * Sends the data for a shake-to-exchange card request and hands the raw JSON reply back to the
 * caller to interpret. No status is parsed here.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;

import java.util.TreeMap;

import org.json.JSONObject;

public class ExchangeCardByShakingAPI extends BaseHttpRestAPI {
  public static final int  KHH_HTTP_REST_EXG_RESULT_FAIL            = -1;
  public static final int KHH_HTTP_REST_EXG_RESULT_SUCCESS         = 0;
  public static final int KHH_HTTP_REST_EXG_RESULT_NO_EXCHANGE     = -12;
  public static final int KHH_HTTP_REST_EXG_RESULT_NO_LATI_AND_LONG = -11;

  private static ExchangeCardByShakingAPI mInstance = null;

  /**
   * Creates the shared instance on first use; returns null if first called with a null context.
   */
  public static ExchangeCardByShakingAPI getInstance(Context context) {
    if (null == mInstance && null != context) {
      mInstance = new ExchangeCardByShakingAPI(context);
    }

    return mInstance;
  }

  public ExchangeCardByShakingAPI(Context context) {
    super(context);
  }

  @Override
  protected String getMethod() {
    return "shakeExchangeCardService.shakeExchangeCardNew";
  }

  public JSONObject exchangeCard(String longitude, String latitude, int cardID,
      int timeStamp, int invalidTime, boolean bHasGPS) {
    JSONObject rtn = null;

    // Only -1 is rejected as a card id; any other value, including 0, is sent.
    if (-1 == cardID) {
      return rtn;
    }

    TreeMap<String, String> params = new TreeMap<String, String>();
    if (null == params) {
      return rtn;
    }
    
    /* 设置参数值 */
    params.put("shakeInfo.longitude", longitude);
    params.put("shakeInfo.latitude", latitude);
    // The coordinates are passed through as the strings given. timeStamp is sent as the card
    // version and invalidTime is sent unchanged.
    params.put("shakeInfo.card.cardId", Integer.toString(cardID));
    params.put("shakeInfo.card.version", Integer.toString(timeStamp));
    params.put("shakeInfo.invalidTime", Integer.toString(invalidTime));
    // hasGps is always sent, as the text "true" or "false".
    if (bHasGPS)
    {
      params.put("shakeInfo.hasGps", "true");
    }
    else
    {
      params.put("shakeInfo.hasGps", "false");
    }
    
    String uri = createUrl(params);
    if (null == uri) {
      return rtn;
    }

    // Returns null when the URL cannot be built or no response arrives.
    rtn = get(uri, null);
    if (null == rtn) {
      return null;
    }

    return rtn;
  }
}
