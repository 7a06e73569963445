/*
 * Removes one or more cards from the contact card book on the server in a single GET. Both public
 * overloads reduce their input to one string of ids joined by "|". The private overload sends that
 * string as cardBookVo.cardIds and reports success when the reply status parses to 0.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 联系人删除名片
 */
public class DeleteContactCardApi extends BaseHttpRestAPI {
	private static DeleteContactCardApi mInstance = null;
	private Context mContext = null;

	public DeleteContactCardApi(Context context) {
		super(context);
	}

	/**
	 * Creates the shared instance on first use; returns null if first called with a null context.
	 */
	public static DeleteContactCardApi getInstance(Context context) {
		if (null == mInstance && null != context) {
			mInstance = new DeleteContactCardApi(context);
		}

		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "relationGroupService.deleteCardBook";
	}

    public boolean deleteContactCard(int cardId)
    {
        // Ids of 0 or below are rejected here, and no request is sent.
        if (0 >= cardId)
        {
            return false;
        }

        return deleteContactCard(Integer.toString(cardId));
    }

	/*
	 * 可传入多个cardID进行删除
	 */
	public boolean deleteContactCard(List<Integer> listCardIDs)
	{
		boolean rtn = false;

		if (null == listCardIDs ||
		    0 >= listCardIDs.size()) {
			return rtn;
		}

		StringBuilder cardIDString = new StringBuilder();
		if (null == cardIDString)
		{
			return rtn;
		}

		// Each id is followed by a separator, so [12, 7, 30] becomes "12|7|30|", and deleteCharAt
		// then drops the last "|". The size check above guarantees at least one character to drop.
		for (int i = 0; i < listCardIDs.size(); ++i)
		{
			cardIDString.append(listCardIDs.get(i));
			cardIDString.append("|");
		}

		cardIDString.deleteCharAt(cardIDString.length() - 1);

		return deleteContactCard(cardIDString.toString());
	}

	/*
	 * @param cardIDString 通过“|”符号串联的多个名片id
	 */
	private boolean deleteContactCard(String cardIDString) {
		boolean rtn = false;

		// A null or empty string returns false before any request.
		if (null == cardIDString || 0 >= cardIDString.length())
		{
			return rtn;
		}

		TreeMap<String, String> params = new TreeMap<String, String>();
		if (null == params) {
			return rtn;
		}

		String uri = null;
		params.put("cardBookVo.cardIds", cardIDString);
		uri = createUrl(params);
		if (null == uri) {
			return rtn;
		}

		JSONObject response = get(uri, null);
		if (null == response) {
			return rtn;
		}

		int status = ParseState.parseState(response);
		if (0 == status) {
			rtn = true;
		}

		return rtn;
	}

}
