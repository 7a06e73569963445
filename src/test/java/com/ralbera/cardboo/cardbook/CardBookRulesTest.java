/*
 * Checks two card book rules without going through the screens: how the quick-search table matches
 * a key against a list of cards, and which fixed groups GroupDataControl puts before the user's
 * own groups. The search test builds its cards in memory. The group test first stores a logged-in
 * user and one own group through the preferences and database managers, then changes the company
 * id and the phone-contacts switch between calls to getAllGroups.
 */
package com.ralbera.cardboo.cardbook;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.data.UserDataControl;
import com.ralbera.cardboo.database.manager.GroupDBManager;
import com.ralbera.cardboo.database.manager.UserDBManager;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.database.model.UserModel;
import com.ralbera.cardboo.host.HostTestBase;
import com.ralbera.cardboo.ui.search.ContactQuickSearchTable;
import com.ralbera.cardboo.util.UserPreferences;

/** The card book's rules: what a search key finds, and which groups the group list offers. */
public class CardBookRulesTest extends HostTestBase {

	@Test
	public void searchKeyFindsNameItsPinyinAndInitialsMobilesAndCompany() {
		CardModel zhang = card("张伟", "13800000001", "华东贸易");
		zhang.mTitle = "总经理";
		CardModel li = card("李娜", "13800000002", "创意设计");
		List<CardModel> all = Arrays.asList(zhang, li);
		ContactQuickSearchTable table = new ContactQuickSearchTable();

		// Each key must find only the first card: its name, its full and initial spelling in any
		// letter case and with spaces around, a part of its mobile, and its company name, spelling
		// and initials.
		for (String key : new String[] { "张伟", "zhangwei", "ZHANG", "zw", " zw ", "0001", "华东", "hdmy", "huadong" }) {
			assertEquals(key, Arrays.asList(zhang), table.search(all, key));
		}
		assertEquals(Arrays.asList(li), table.search(all, "chuangyi"));
		// A mobile prefix that both cards share finds both, in the list's own order.
		assertEquals(Arrays.asList(zhang, li), table.search(all, "138000000"));
		// The job title is not searched, and an empty key returns the whole list.
		assertEquals(Arrays.asList(), table.search(all, "总经理"));
		assertEquals(all, table.search(all, ""));
	}

	@Test
	public void groupListOffersColleaguesWithACompanyPhoneContactsWhenSwitchedOnAndNeitherForVisits() {
		Context app = RuntimeEnvironment.getApplication();
		UserPreferences prefs = UserPreferences.getInstance(app);
		prefs.setLastLoginAccount("100777100", "13900000000", "123456");
		UserModel user = new UserModel();
		// The user row takes the local id that the preferences give for the login just stored, so
		// the group below, which carries that id, belongs to this user.
		user.mID = prefs.GetLastLoginRealUserId();
		user.mUserID = 100777100L;
		user.mMobile = "13900000000";
		UserDBManager.getInstance(app).addUser(user);
		GroupModel own = new GroupModel();
		own.mID = 9;
		own.mName = "客户";
		own.mUserID = user.mID;
		GroupDBManager.getInstance(app).addGroup(own);
		GroupDataControl groups = GroupDataControl.getInstance(app);

		// With company id -1 there is no colleagues group; setting 5 adds it right after the all
		// group.
		prefs.setUserCompanyID(-1);
		assertEquals(Arrays.asList("全部", "未分组", "客户"), names(groups.getAllGroups(false, true)));
		prefs.setUserCompanyID(5);
		assertEquals(Arrays.asList("全部", "同事", "未分组", "客户"), names(groups.getAllGroups(false, true)));
		// With the phone-contacts switch on, that group comes after ungrouped and before the
		// user's own groups; the first argument true drops both the colleagues and the
		// phone-contacts group.
		UserDataControl.getInstance(app).setLocalContactsVisible(true);
		assertEquals(Arrays.asList("全部", "同事", "未分组", "手机通讯录", "客户"), names(groups.getAllGroups(false, true)));
		// choosing customers for a visit
		assertEquals(Arrays.asList("全部", "未分组", "客户"), names(groups.getAllGroups(true, true)));
	}

	/**
	 * A card with only the fields the search looks at; the mobile list is a fresh ArrayList, so it
	 * can still grow.
	 */
	private static CardModel card(String name, String mobile, String company) {
		CardModel card = new CardModel();
		card.mName = name;
		card.mMoblieList = new ArrayList<String>(Arrays.asList(mobile));
		card.mCompanyName = company;
		return card;
	}

	private static List<String> names(List<GroupModel> groups) {
		List<String> names = new ArrayList<String>();
		for (GroupModel group : groups) {
			names.add(group.mName);
		}
		return names;
	}
}
