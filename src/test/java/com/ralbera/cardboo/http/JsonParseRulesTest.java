/*
 * Checks the JSON parsers on hand-built documents, with no network. State parsing gives -1 when
 * the state key or the jsonData object is absent, and the sync-time and list parsers give null
 * when their node is absent. A present card list is mapped element by element, array fields
 * included.
 */
package com.ralbera.cardboo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralbera.cardboo.database.model.MyCardModel;
import com.ralbera.cardboo.http.parser.ParseMyCard;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.http.parser.ParseSyncTime;
import com.ralbera.cardboo.http.parser.ParseTemplate;

/**
 * The parse rules the jobs rest on: a missing state is never success (0), and a missing list node gives no list
 * (so a sync stores nothing), while a present one hands every element to the parser as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParseRulesTest {

	@Test
	public void missingStateIsNotSuccess() throws Exception {
		assertEquals(0, ParseState.parseState(new JSONObject("{\"jsonData\":{\"state\":0}}")));
		// An object with other keys but no state still gives -1, never 0.
		assertEquals(-1, ParseState.parseState(new JSONObject("{\"jsonData\":{\"id\":\"100012345000\"}}")));
		assertEquals(-1, ParseState.parseState(new JSONObject("{}")));
		// A state alone, with no sync time, gives null rather than a default.
		assertNull(ParseSyncTime.parse(new JSONObject("{\"jsonData\":{\"state\":0}}")));
	}

	@Test
	public void missingListNodeGivesNoList() throws Exception {
		JSONObject noList = new JSONObject("{\"jsonData\":{\"state\":0,\"synTime\":\"1700000000000\"}}");
		// The answer is null, not an empty list, for both the card parser and the template parser.
		assertNull(ParseMyCard.getInstance().getCardList(noList));
		assertNull(ParseTemplate.getInstance().getTemplateList(noList));

		JSONObject withList = new JSONObject("{\"jsonData\":{\"state\":0,\"myCard\":[{\"cardId\":5,\"version\":2,"
				+ "\"name\":\"张三\",\"email\":[\"zs@a.cn\",\"zs@b.cn\"],"
				+ "\"cardLinkList\":[{\"cardId\":5,\"few\":1,\"linkUrl\":\"http://www.vendor.example/1.png\"}]}]}}");
		List<MyCardModel> cards = ParseMyCard.getInstance().getCardList(withList);
		assertEquals(1, cards.size());
		MyCardModel card = cards.get(0);
		assertEquals(5, card.mCardID);
		assertEquals(2, card.mVersion);
		assertEquals("张三", card.mName);
		// Each string array element is kept in order in the model's list.
		assertEquals(Arrays.asList("zs@a.cn", "zs@b.cn"), card.mEmailList);
		// A list key that the element lacks stays null on the model.
		assertNull(card.mFaxList);
		// The cardLinkList elements become the card's slide list, carrying the linkUrl through.
		assertEquals("http://www.vendor.example/1.png", card.mSlideList.get(0).mURL);
	}
}
