/*
 * Checks the database rules the app's sync and offline jobs depend on, by calling the same
 * managers the data controls use, against a Robolectric database that is rebuilt for every test.
 * Each test syncs rows built by the factory helpers at the bottom, then reads them back through
 * the manager queries. The version field drives each sync: a new id is inserted, a known id is
 * overwritten, and -1 removes the row. Every manager is fetched only after freshDatabase has
 * cleared the singletons and set a last log-in account.
 */
package com.ralbera.cardboo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;

import com.ralbera.cardboo.data.UserDataControl;
import com.ralbera.cardboo.database.manager.CardDBManager;
import com.ralbera.cardboo.database.manager.ContactCardDBManager;
import com.ralbera.cardboo.database.manager.CustomerAppraiseDBManager;
import com.ralbera.cardboo.database.manager.GroupDBManager;
import com.ralbera.cardboo.database.manager.PhotoAlbumDBManager;
import com.ralbera.cardboo.database.manager.TemplateDBManager;
import com.ralbera.cardboo.database.manager.TimeStampDBManager;
import com.ralbera.cardboo.database.manager.UserDBManager;
import com.ralbera.cardboo.database.manager.VisitPlanDBManager;
import com.ralbera.cardboo.database.manager.VisitPlanRemindDBManager;
import com.ralbera.cardboo.database.model.CardGroupModel;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.ContactCardModel;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.database.model.UserModel;
import com.ralbera.cardboo.database.model.VisitPlanDayModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.host.HostTestBase;
import com.ralbera.cardboo.http.account.LoginAPI;
import com.ralbera.cardboo.http.account.ModifyPasswordAPI;
import com.ralbera.cardboo.util.ConstantUtil;
import com.ralbera.cardboo.util.UserPreferences;

/**
 * The local rules the jobs rest on, through the managers as the data controls call them: a sync
 * inserts, updates and deletes (version -1) rows; a card's groups; a calendar day's visit state;
 * the user row that the offline log-in reads.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseRulesTest {

	/** real user id 12345, as the app cuts it out of the server's id */
	private static final String USER_ID = "100012345000";
	private static final int REAL_USER_ID = 12345;

	private Context mContext;

	@Before
	public void freshDatabase() {
		// the app keeps its database, preferences and managers in singletons; each test starts a new app
		for (Class<?> c : new Class<?>[] { CardbookDBHelper.class, UserPreferences.class, UserDataControl.class,
				UserDBManager.class, CardDBManager.class, ContactCardDBManager.class, CustomerAppraiseDBManager.class,
				GroupDBManager.class, TemplateDBManager.class, TimeStampDBManager.class, VisitPlanDBManager.class, VisitPlanRemindDBManager.class,
				PhotoAlbumDBManager.class, LoginAPI.class, ModifyPasswordAPI.class }) {
			// Nulling mInstance makes the next getInstance build a new object on the new test
			// application; otherwise a manager would keep the previous test's context and rows.
			ReflectionHelpers.setStaticField(c, "mInstance", null);
		}
		mContext = RuntimeEnvironment.getApplication();
		// This runs before any manager is created, so the rows the tests write and read belong to
		// this account.
		UserPreferences.getInstance(mContext).setLastLoginAccount(USER_ID, "13800000001", "secret");
	}

	@Test
	public void receivedCardSyncInsertsUpdatesAndDeletesByVersion() {
		ContactCardDBManager cards = ContactCardDBManager.getInstance_2(mContext);

		// The answer holds two counts. Across the three syncs here, the first follows the rows
		// left in the table (2, 1, 0) and the second the cards newly inserted (2, 0, 0).
		assertEquals("2,2", cards.syncCardsWithRealCardCount(Arrays.asList(received(5, 1, "张三"), received(6, 1, "李四"))));
		assertEquals(2, cards.getAllCards().size());

		ContactCardModel deleted = received(6, 1, "李四");
		// Deletion is signalled through mContactVersion. received sets both versions to the same
		// value, so only this field differs from a live card.
		deleted.mContactVersion = -1;
		assertEquals("1,0", cards.syncCardsWithRealCardCount(Arrays.asList(received(5, 2, "张三丰"), deleted)));
		assertEquals(1, cards.getAllCards().size());
		assertEquals("张三丰", cards.getCard(5).mName);
		assertEquals(2, cards.getCard(5).mVersion);
		// An id with no row gives null, not an empty model.
		assertNull(cards.getCard(6));

		assertEquals("0,0", cards.syncCardsWithRealCardCount(Arrays.asList(received(5, -1, "张三丰"))));
		// With the last row gone, getAllCards answers null rather than an empty list.
		assertNull(cards.getAllCards());
	}

	@Test
	public void visitPlanSyncInsertsUpdatesAndDeletesByVersion() {
		VisitPlanDBManager plans = VisitPlanDBManager.getInstance(mContext);

		plans.syncVisitPlans(Arrays.asList(plan(1, 1, "2012-03-05 09:00:00", false), plan(2, 1, "2012-03-05 15:00:00", false)));
		// Month is 1-based here: 3 with day 5 picks both plans on 2012-03-05, whatever their hour.
		assertEquals(2, plans.getSelectDayVisitPlans(2012, 3, 5).size());

		VisitPlanModel changed = plan(1, 2, "2012-03-05 09:00:00", true);
		changed.mVisitContext = "签合同";
		// One batch both updates plan 1 (version 2, new text, finished) and deletes plan 2
		// (version -1).
		plans.syncVisitPlans(Arrays.asList(changed, plan(2, -1, "2012-03-05 15:00:00", false)));
		List<VisitPlanModel> left = plans.getSelectDayVisitPlans(2012, 3, 5);
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).mID);
		assertEquals(2, left.get(0).mVersion);
		assertEquals("签合同", left.get(0).mVisitContext);
		assertTrue(left.get(0).mIsFinished);
	}

	@Test
	public void aCustomersPlansAreThoseListingItsID() {
		VisitPlanDBManager plans = VisitPlanDBManager.getInstance(mContext);
		VisitPlanModel ours = plan(1, 1, "2012-03-05 09:00:00", false), other = plan(2, 1, "2012-03-05 15:00:00", false);
		ours.mCustomerID = Arrays.asList("5");
		// "15" contains "5", so the single result below shows the customer id is matched whole,
		// not as a substring.
		other.mCustomerID = Arrays.asList("15");
		ours.mCustomerType = other.mCustomerType = Arrays.asList(VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN);
		plans.syncVisitPlans(Arrays.asList(ours, other));

		List<VisitPlanModel> found = plans.getCustomerVisitPlans(5, VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN);
		assertEquals(1, found.size());
		assertEquals(1, found.get(0).mID);
		assertEquals(1, plans.getSelectDayVisitPlansByCustomer(2012, 3, 5, 5, VisitPlanModel.KHH_CUSTOMER_TYPE_LINK_MAN).size());
	}

	@Test
	public void aSyncMarkIsOneRowPerUserAndTable() {
		TimeStampDBManager marks = TimeStampDBManager.getInstance(mContext);
		// The first call creates the row with an empty id, the second overwrites it with "7", and
		// the time-stamp update touches the same row, so the count stays 1.
		assertTrue(marks.updateCardBookID("contact_card", "", "2012-03-05"));
		assertTrue(marks.updateCardBookID("contact_card", "7", "2012-03-06"));
		assertEquals("7", marks.getCardBookID("contact_card"));
		assertTrue(marks.updateTimeStamp("contact_card", "2012-03-07"));
		assertEquals("2012-03-07", marks.getTimeStamps("contact_card"));
		assertEquals(1, marks.getTimeStampsCount("contact_card"));
	}

	@Test
	public void aCardIsInTheGroupsItIsLinkedTo() {
		ContactCardModel card = received(5, 1, "张三");
		// The card must exist before it can be linked to groups or be listed as ungrouped.
		ContactCardDBManager.getInstance_2(mContext).syncCardsWithRealCardCount(Arrays.asList(card));
		GroupDBManager groups = GroupDBManager.getInstance(mContext);
		CardDBManager cards = CardDBManager.getInstance(mContext);

		groups.syncGroup(Arrays.asList(group(11, "客户"), group(12, "朋友")));
		groups.syncCardGroups(Arrays.asList(link(5, 11), link(5, 12)));
		assertEquals(new HashSet<String>(Arrays.asList("客户", "朋友")),
				new HashSet<String>(Arrays.asList(groups.getCardGroupsByCardID(5).split(","))));
		assertEquals(5, cards.getCardByGroupID(11).get(0).mID);
		// While every card has at least one group, the ungrouped query answers null.
		assertNull(cards.getNogroupCard());

		groups.deleteCardFromGroupEX(new ArrayList<CardModel>(Arrays.asList(card)), 11);
		assertEquals("朋友", groups.getCardGroupsByCardID(5));
		// Once group 11 has no cards, getCardByGroupID answers null rather than an empty list.
		assertNull(cards.getCardByGroupID(11));

		groups.deleteGroup(12);
		// Deleting a group also drops its links: the card now has no groups, so it shows up as
		// ungrouped.
		assertNull(groups.getCardGroupsByCardID(5));
		assertEquals(5, cards.getNogroupCard().get(0).mID);
	}

	@Test
	public void aDayIsUnfinishedWhileOnePlanIsOpen() {
		VisitPlanDBManager plans = VisitPlanDBManager.getInstance(mContext);
		plans.syncVisitPlans(Arrays.asList(plan(1, 1, "2012-03-05 09:00:00", true), plan(2, 1, "2012-03-05 15:00:00", false),
				plan(3, 1, "2012-03-06 09:00:00", true), plan(4, 1, "2012-03-06 15:00:00", true)));

		List<VisitPlanDayModel> days = plans.getCurrentMonthVisitPlans(2012, 3);
		// One entry per day of March, with index 0 for the 1st, so index 4 is the 5th, 5 the 6th
		// and 6 the 7th.
		assertEquals(31, days.size());
		// 5 March has one finished and one open plan and gets 1; 6 March has both finished and
		// gets 2; 7 March has no plans, gets 0 and a null list.
		assertEquals(1, days.get(4).mCheckType);
		assertEquals(2, days.get(4).mVisitPlanModels.size());
		assertEquals(2, days.get(5).mCheckType);
		assertEquals(0, days.get(6).mCheckType);
		assertNull(days.get(6).mVisitPlanModels);
	}

	@Test
	public void theUserRowOutlivesAPasswordChange() {
		String mobile = HostTestBase.newMobile("139");
		// Registers the user on the backend, so the log-in below runs against a real account
		// rather than the USER_ID set in freshDatabase.
		HostTestBase.register(mobile, "old123", "王五", "五洲贸易");
		UserDataControl users = UserDataControl.getInstance(mContext);
		// login and modifyPassword both answer 0 on success.
		assertEquals(0, users.login(ConstantUtil.KHH_CARDBOOK_LOGIN_ACCOUNT_TYPE_MOBILE, mobile, "old123"));
		long companyID = users.getUserCompanyIDByMobile(mobile);

		assertEquals(0, users.modifyPassword("old123", "new456"));

		// what the offline log-in reads
		UserModel row = users.getUserModel(mobile, "new456");
		assertNotNull(row);
		assertEquals(mobile, row.mMobile);
		assertEquals(Long.parseLong(UserPreferences.getInstance(mContext).GetLastLoginUserId()), row.mUserID);
		assertEquals(companyID, users.getUserCompanyIDByMobile(mobile));
		// The row is looked up by mobile and current password, so the old password no longer finds
		// it.
		assertNull(users.getUserModel(mobile, "old123"));
	}

	/** a received card as the card-book sync parses it */
	private static ContactCardModel received(int id, int version, String name) {
		ContactCardModel card = new ContactCardModel();
		card.mID = id;
		card.mCardID = id;
		card.mCardType = 1;
		// Gives each card its own user id, 700 plus the card id, e.g. 705 for id 5.
		card.mCardUserID = 700 + id;
		card.mCardCompanyID = 99;
		card.mVersion = version;
		card.mContactVersion = version;
		card.mName = name;
		card.mNameSpell = "zs";
		return card;
	}

	/** a visit plan as the visit-plan sync parses it */
	private static VisitPlanModel plan(int id, int version, String time, boolean finished) {
		VisitPlanModel plan = new VisitPlanModel();
		plan.mID = id;
		// Rows carry the real id 12345, not the long server id in USER_ID.
		plan.mUserID = REAL_USER_ID;
		plan.mVersion = version;
		plan.mVisitTime = time;
		plan.mCustomerName = "张三";
		plan.mRemindable = false;
		plan.mIsFinished = finished;
		return plan;
	}

	private static GroupModel group(int id, String name) {
		GroupModel group = new GroupModel();
		group.mID = id;
		group.mName = name;
		group.mUserID = REAL_USER_ID;
		return group;
	}

	private static CardGroupModel link(int cardID, int groupID) {
		CardGroupModel link = new CardGroupModel();
		link.mCardID = cardID;
		link.mGroupID = groupID;
		link.mCardType = 1;
		return link;
	}
}
