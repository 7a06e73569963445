/*
 * Drives the app's HTTP API classes directly, with no activity, against the backend server running
 * in the same JVM. The test registers two accounts, has one send a card to the other, and logs in.
 * It then checks that an appraisal posted as multipart comes back with its non-ASCII text whole.
 * Finally, the card sync must return the sent card, and then nothing when resumed from the
 * bookmark it returned.
 */
package com.ralbera.cardboo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.host.HostTestBase;
import com.ralbera.cardboo.http.account.LoginAPI;
import com.ralbera.cardboo.http.api.card.GetContactCardAPI;
import com.ralbera.cardboo.http.api.customer.CreateCustAppraiseAPI;
import com.ralbera.cardboo.http.api.customer.GetCustAppraiseAPI;

/**
 * The HTTP layer through the app's API classes against the backend replacement: a log-in (form post
 * without credentials, DES password), a multipart post with Basic auth, and the gzip card-book sync.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpApiBackendTest {

	private Context mContext;

	@Before
	public void startBackend() {
		BackendServer.start();
		// The API singletons below are all built with this application context.
		mContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void multipartPostAndGzipSync() {
		// Fresh numbers keep this test's accounts apart from any already on the backend.
		String me = HostTestBase.newMobile("152");
		String other = HostTestBase.newMobile("152");
		HostTestBase.register(me, "pw1357", "张三", null);
		HostTestBase.register(other, "pw1357", "王五", null);
		// 0 is the success code taken here both from sendCard and from login.
		assertEquals(0, BackendServer.sendCard(other, me));
		assertEquals(0, LoginAPI.getInstance(mContext).login("MOBILE", me, "pw1357"));

		// multipart: the UTF-8 parts come back whole
		CustomerAppraiseModel appraise = new CustomerAppraiseModel();
		appraise.mCustomCardId = 7;
		appraise.mCustomType = "linkman";
		appraise.mKnowingLocation = "杭州西湖";
		appraise.mContactRemark = "老客户";
		appraise.mRelationDegree = 3;
		int id = CreateCustAppraiseAPI.getInstance(mContext).createCustAppraise(appraise);
		assertTrue(id > 0);
		GetCustAppraiseAPI.Result appraisals = GetCustAppraiseAPI.getInstance(mContext).getCustomerAppraise(null);
		CustomerAppraiseModel back = appraisals.mCustomerAppraiseModels.get(0);
		// The list was empty before this post, so exactly one appraisal must come back, and its id
		// must match the one returned on creation.
		assertEquals(1, appraisals.mCustomerAppraiseModels.size());
		assertEquals(id, back.mID);
		assertEquals("杭州西湖", back.mKnowingLocation);
		assertEquals("老客户", back.mContactRemark);
		assertEquals(3, back.mRelationDegree);

		// gzip: the card sent to me arrives, new; the next page from the returned bookmark is empty
		GetContactCardAPI sync = GetContactCardAPI.getInstance(mContext);
		// A null timestamp and a null bookmark start the sync from the beginning.
		List<ContactCardModel> cards = sync.getCards(null, null, "20");
		assertEquals(1, cards.size());
		assertEquals("王五", cards.get(0).mName);
		assertTrue(cards.get(0).mIsNewCard);
		assertNotNull(sync.getSyncCardBookID());
		// The second call passes the timestamp and the bookmark the first call kept, so only cards
		// after them could come, and there are none.
		assertEquals(0, sync.getCards(sync.getSyncTimeStamp(), sync.getSyncCardBookID(), "20").size());
	}
}
