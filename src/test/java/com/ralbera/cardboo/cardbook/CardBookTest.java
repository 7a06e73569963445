/*
 * Drives the card book tab and the screens it opens, logged in as a freshly registered user to
 * whom other users' cards are sent on the backend. register keeps each user's id in mIds, so
 * server can call the REST endpoint with that user's credentials and read back what the server
 * keeps. openCardBook stores the main window in mMain, which showAgain and returnResult use to
 * resume it and to pass a finished screen's result to the tab that opened it. The list helpers lay
 * out a ListView before reading its rows. When a test asks for PhoneContacts, it answers the
 * contacts queries, and it is shut after the test.
 */
package com.ralbera.cardboo.cardbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.AddGroupMemberActivity;
import com.ralbera.cardboo.activity.BMapMapActivity;
import com.ralbera.cardboo.activity.CardDetailActivity;
import com.ralbera.cardboo.activity.ClientDetailActivity;
import com.ralbera.cardboo.activity.DeleteGroupMemberActivity;
import com.ralbera.cardboo.activity.GallerySelectorActivity;
import com.ralbera.cardboo.activity.HomePageActivity;
import com.ralbera.cardboo.activity.LocalContactsSelectActivity;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.activity.PreviewAcitivty;
import com.ralbera.cardboo.activity.VisitPlanEditActivity;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.host.HostTestBase;

import backend.BackendServer;

/**
 * The card book jobs (the main window's first tab and the screens it opens), from the app's start,
 * logged in as a fresh user, against the backend replacement with cards that other users sent.
 */
public class CardBookTest extends HostTestBase {

	/**
	 * Set by openCardBook; showAgain, returnResult callers and tab switches all read it, so
	 * openCardBook must run first.
	 */
	private MainWindowActivity mMain;

	/**
	 * Maps each mobile to the id the server returned when it was registered; server builds its
	 * credentials from it, so it works only for users made with register(prefix, ...).
	 */
	private final Map<String, String> mIds = new HashMap<String, String>();

	/**
	 * Set only when a test calls phoneContacts; it stays null otherwise, and closePhoneContacts
	 * then skips it.
	 */
	private PhoneContacts mPhone;

	@Test
	public void browseByGroup() throws Exception {
		// The provider is registered under the contacts authority before the card book opens.
		PhoneContacts phone = phoneContacts();
		phone.add("老张", "LAO ZHANG", "13800000009");
		String company = "公司" + System.nanoTime();
		// Both users get the same company string, so the mate's card lands in the colleague group;
		// the nanoTime suffix keeps that company apart from other tests'.
		String me = register("139", "孙丽", company);
		String mate = register("136", "周同", company);
		String other = register("137", "赵六", "六六公司");
		BackendServer.sendCard(mate, me);
		BackendServer.sendCard(other, me);
		HomePageActivity home = openCardBook(me);

		// the fixed groups: all, colleagues (the user has a company), ungrouped
		assertEquals(Arrays.asList("全部", "同事", "未分组"), groups(home));
		// "All" shows only 赵六, because the colleague's card is listed under colleagues only.
		assertEquals(Arrays.asList("赵六"), cards(home));
		clickGroup(home, "同事");
		assertEquals("同事", title(home));
		assertEquals(Arrays.asList("周同"), cards(home));

		// a group of the user's own: empty, it shows the empty notice with the add-member row
		addGroup(home, "客户");
		// The new group goes after the fixed ones.
		assertEquals(Arrays.asList("全部", "同事", "未分组", "客户"), groups(home));
		clickGroup(home, "客户");
		assertTrue(home.findViewById(R.id.module_contact_list_group_is_null_container).isShown());
		assertTrue(home.findViewById(R.id.module_contact_list_add_group_menber).isShown());
		home.findViewById(R.id.module_contact_list_add_group_menber).performClick();
		assertEquals(AddGroupMemberActivity.class, next(home).getClass());
		clickGroup(home, "全部");
		assertFalse(home.findViewById(R.id.module_contact_list_group_is_null_container).isShown());
		assertEquals(Arrays.asList("赵六"), cards(home));

		// More's switch adds the phone contacts group
		mMain.getTabHost().setCurrentTab(4);
		// The toggle acts on touch events, so a down and an up are dispatched; switching back to
		// tab 0 and idling lets the card book rebuild its groups.
		View toggle = mMain.getCurrentActivity().findViewById(R.id.toggleButton_show_local_contact);
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		mMain.getTabHost().setCurrentTab(0);
		ShadowLooper.idleMainLooper();
		// The phone contacts group comes before the user's own groups.
		assertEquals(Arrays.asList("全部", "同事", "未分组", "手机通讯录", "客户"), groups(home));
		clickGroup(home, "手机通讯录");
		assertEquals(Arrays.asList("老张"), cards(home));
	}

	@Test
	public void search() throws Exception {
		String me = register("139", "孙丽", null);
		String other = register("137", "赵六", "六六公司");
		BackendServer.sendCard(other, me);
		BackendServer.sendCard("13800000001", me);
		HomePageActivity home = openCardBook(me);
		// The list's order is not asserted here, so the names are sorted first.
		assertEquals(Arrays.asList("张伟", "赵六"), sorted(cards(home)));

		EditText search = (EditText) home.findViewById(R.id.search_bar_module_editText_search);
		// Each text matches a different field: "zw" the initials of 张伟's spelling, "Zhao" a full
		// spelling, other.substring(3) the last eight digits of 赵六's mobile, and "华东" a text on
		// 张伟's card. The empty text brings both back.
		search.setText("zw");
		assertEquals(Arrays.asList("张伟"), cards(home));
		search.setText("Zhao");
		assertEquals(Arrays.asList("赵六"), cards(home));
		search.setText(other.substring(3));
		assertEquals(Arrays.asList("赵六"), cards(home));
		search.setText("华东");
		assertEquals(Arrays.asList("张伟"), cards(home));
		search.setText("");
		assertEquals(Arrays.asList("张伟", "赵六"), sorted(cards(home)));
	}

	@Test
	public void syncReceivedCards() throws Exception {
		String me = register("139", "孙丽", null);
		BackendServer.sendCard(register("137", "赵六", "六六公司"), me);
		HomePageActivity home = openCardBook(me);
		assertEquals(Arrays.asList("赵六"), cards(home));

		// 21 new cards (two pages of 20) and a group made on another device
		for (int i = 0; i < 21; i++) {
			// The names run from 客户A to 客户U, since 'A' + 20 is 'U', so 客户U is the last card sent.
			BackendServer.sendCard(register("135", "客户" + (char) ('A' + i), "六六公司"), me);
		}
		// The group is made straight on the server, so the app can only learn of it by syncing.
		server(me, "groupService.addGroup", "group.groupName", "同学");
		home.findViewById(R.id.module_contact_list_searchbar_button_refresh).performClick();
		// The sync is done once all 22 cards and the new group show.
		waitFor(() -> cards(home).size() == 22 && groups(home).contains("同学"));
		// The progress dialog has closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(cardRow(home, "客户U").findViewById(R.id.module_card_list_item_myImageView_new).isShown());
		// the first-use download's card stays new: the message sync did not bring it a second time
		assertTrue(cardRow(home, "赵六").findViewById(R.id.module_card_list_item_myImageView_new).isShown());
		// counted on the tab, and on "all" when the tab shows again
		assertEquals("22", ((TextView) mMain.getTabHost().getTabWidget().getChildTabViewAt(0)
				.findViewById(R.drawable.message)).getText().toString());
		// Switching to another tab and back makes the group list redraw its counts.
		mMain.getTabHost().setCurrentTab(1);
		mMain.getTabHost().setCurrentTab(0);
		ShadowLooper.idleMainLooper();
		// Row 0 is "all", and its count shows the 22 new cards.
		TextView count = (TextView) rows(groupList(home)).get(0).findViewById(R.id.module_button_list_textView);
		assertTrue(count.isShown());
		assertEquals("22", count.getText().toString());
	}

	@Test
	public void groups() throws Exception {
		String me = register("139", "孙丽", null);
		HomePageActivity home = openCardBook(me);

		home.findViewById(R.id.activity_contactcard_group_imageButton_add).performClick();
		EditText name = editTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).get(0);
		name.setText("重要客户重要客户重要客户");
		// The name box takes at most eight characters: the twelve typed are cut to 8.
		assertEquals("重要客户重要客户", name.getText().toString());
		answer("客户");
		assertEquals(Arrays.asList("全部", "未分组", "客户"), groups(home));
		// The quotes make sure the server keeps a group named exactly 客户.
		assertTrue(server(me, "groupService.getAllGroups").contains("\"客户\""));
		// A fixed group's name and an existing one's are both refused with group_exist; the toasts
		// are reset between them so the second check can't read the first toast.
		addGroup(home, "全部");
		assertEquals(home.getString(R.string.group_exist), lastToast());
		ShadowToast.reset();
		addGroup(home, "客户");
		assertEquals(home.getString(R.string.group_exist), lastToast());
		assertEquals(Arrays.asList("全部", "未分组", "客户"), groups(home));

		// rename from the long-press menu of the selected group
		clickGroup(home, "客户");
		// A long press on the selected custom group opens the context view; its items use string
		// resource ids as view ids, which is how they are found below.
		groupButton(home, "客户").performLongClick();
		assertTrue(home.findViewById(R.id.activity_contactcard_khh_contextview).isShown());
		home.findViewById(R.string.context_menu_update_group_name).performClick();
		assertEquals("客户", editTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).get(0)
				.getText().toString());
		answer("大客户");
		assertEquals(Arrays.asList("全部", "未分组", "大客户"), groups(home));
		assertTrue(server(me, "groupService.getAllGroups").contains("\"大客户\""));
		// a default group has no menu, also after a custom group was opened
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		groupButton(home, "全部").performLongClick();
		assertFalse(home.findViewById(R.id.activity_contactcard_khh_contextview).isShown());

		// delete after the confirmation
		groupButton(home, "大客户").performLongClick();
		home.findViewById(R.string.context_menu_delete_group).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the group; after deleting, the title falls back to "all".
		assertTrue(shadowOf(confirm).getMessage().toString().contains("大客户"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("全部", "未分组"), groups(home));
		assertEquals("全部", title(home));
		assertFalse(server(me, "groupService.getAllGroups").contains("大客户"));
	}

	@Test
	public void members() throws Exception {
		String me = register("139", "孙丽", null);
		BackendServer.sendCard(register("137", "赵六", "六六公司"), me);
		BackendServer.sendCard(register("138", "钱七", "七七公司"), me);
		HomePageActivity home = openCardBook(me);
		addGroup(home, "客户");
		clickGroup(home, "客户");
		assertEquals(Arrays.asList(), cards(home));

		groupButton(home, "客户").performLongClick();
		home.findViewById(R.string.context_menu_add_group_member).performClick();
		final Activity add = next(home);
		assertEquals(AddGroupMemberActivity.class, add.getClass());
		// The picker lists every received card; a tap selects a row and the button counts the
		// selection as "  (1)".
		assertEquals(Arrays.asList("赵六", "钱七"), sorted(cards(add)));
		cardRow(add, "赵六").performClick();
		Button addButton = (Button) add.findViewById(R.id.activity_operate_button_operate);
		assertEquals(add.getString(R.string.add_item) + "  (1)", addButton.getText().toString());
		addButton.performClick();
		// The add screen finishes after the server answers; showAgain resumes the main window so
		// that the card book reloads the group.
		waitFor(add::isFinishing);
		showAgain();
		assertEquals(Arrays.asList("赵六"), cards(home));
		// The server's card-group answer holds "linkman" after the add and no longer after the
		// removal.
		assertTrue(server(me, "cardGroupService.getCardIdsByCurrUser").contains("linkman"));

		groupButton(home, "客户").performLongClick();
		home.findViewById(R.string.context_menu_delete_group_member).performClick();
		final Activity delete = next(home);
		assertEquals(DeleteGroupMemberActivity.class, delete.getClass());
		assertEquals(Arrays.asList("赵六"), cards(delete));
		cardRow(delete, "赵六").performClick();
		delete.findViewById(R.id.activity_operate_button_operate).performClick();
		waitFor(delete::isFinishing);
		showAgain();
		assertTrue(home.findViewById(R.id.module_contact_list_group_is_null_container).isShown());
		assertFalse(server(me, "cardGroupService.getCardIdsByCurrUser").contains("linkman"));
	}

	@Test
	public void clientDetail() throws Exception {
		String company = "公司" + System.nanoTime();
		String me = register("139", "孙丽", company);
		BackendServer.sendCard(register("136", "周同", company), me);
		HomePageActivity home = openCardBook(me);
		BackendServer.sendCard(register("137", "赵六", "六六公司"), me);
		// 赵六's card is sent after the card book opened, so only a sync brings it; the server keeps
		// it as "n".
		sync(home, "赵六");
		assertEquals("n", serverCol3(me, "赵六"));

		// a client's card: the card, visit-record and appraisal tabs; opening it marks it read
		cardRow(home, "赵六").performClick();
		// The detail is a TabActivity whose card tab is looked up by the tab_vcard title.
		TabActivity detail = (TabActivity) next(home);
		assertEquals(ClientDetailActivity.class, detail.getClass());
		assertEquals("赵六", ((TextView) detail.findViewById(R.id.activity_client_detail_textView_name)).getText().toString());
		assertEquals(Arrays.asList("名片", "拜访记录", "客户评价"), tabs(detail));
		assertEquals(CardDetailActivity.class,
				detail.getLocalActivityManager().getActivity(detail.getString(R.string.tab_vcard)).getClass());
		// The read mark reaches the server in the background, so the test polls until col3 is "y";
		// serverCol3Quietly wraps the checked exception for the lambda.
		waitFor(() -> "y".equals(serverCol3Quietly(me, "赵六")));
		showAgain();
		assertFalse(cardRow(home, "赵六").findViewById(R.id.module_card_list_item_myImageView_new).isShown());

		// a colleague's card: the card tab only
		clickGroup(home, "同事");
		cardRow(home, "周同").performClick();
		// A colleague's card has the card tab only.
		assertEquals(Arrays.asList("名片"), tabs((TabActivity) next(home)));
	}

	@Test
	public void callSmsEmailAndMap() throws Exception {
		String me = register("139", "孙丽", null);
		String zhao = register("137", "赵六", "六六公司");
		BackendServer.sendCard(zhao, me);
		// the try-out account's card: a mobile and a telephone, two e-mail addresses, an address
		BackendServer.sendCard("10000000000", me);
		// self-built cards: one with two mobiles, one without a number
		server(me, "kinghhPrivateCardService.create", "card.templateId", "1", "detail.name", "周八",
				"detail.mobilephone", "13912345678;13987654321", "detail.companyName", "八方公司");
		// 吴九 is made without a mobile, so it has no number at all.
		server(me, "kinghhPrivateCardService.create", "card.templateId", "1", "detail.name", "吴九",
				"detail.companyName", "九九公司");
		HomePageActivity home = openCardBook(me);

		// from the list's quick actions: one number starts the call or the message at once
		quickAction(home, "赵六", 13);
		// By these intents, action 13 calls and 14 sends an SMS; with a single number each starts
		// at once.
		assertEquals("tel:" + zhao, startedIntent(Intent.ACTION_CALL).getDataString());
		quickAction(home, "赵六", 14);
		assertEquals("smsto:" + zhao, startedIntent(Intent.ACTION_SENDTO).getDataString());
		// none says so
		quickAction(home, "吴九", 13);
		assertEquals(home.getString(R.string.no_number_to_call), lastToast());
		quickAction(home, "吴九", 14);
		assertEquals(home.getString(R.string.no_number_to_sms), lastToast());
		// 赵六 has no e-mail or address: e-mail answers with a toast, while the map (16) answers
		// with a dialog.
		quickAction(home, "赵六", 15);
		assertEquals(home.getString(R.string.no_emailadd_to_email), lastToast());
		quickAction(home, "赵六", 16);
		assertEquals(home.getString(R.string.no_address_to_locaion),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// several give the choice
		quickAction(home, "体验用户", 15);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.send_email), shadowOf(choice).getTitle().toString());
		assertEquals(Arrays.asList("demo@vendor.example", "info@vendor.example"), items(choice));
		// clickOnItem(1) picks the second entry of the chooser.
		shadowOf(choice).clickOnItem(1);
		assertEquals("mailto:info@vendor.example", startedIntent(Intent.ACTION_SENDTO).getDataString());
		quickAction(home, "周八", 14);
		choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.send_sms), shadowOf(choice).getTitle().toString());
		assertEquals(Arrays.asList("13912345678", "13987654321"), items(choice));
		shadowOf(choice).clickOnItem(1);
		assertEquals("smsto:13987654321", startedIntent(Intent.ACTION_SENDTO).getDataString());
		quickAction(home, "体验用户", 16);
		// Action 16 opens BMapMapActivity with the address in detail_addr, and action 12 opens the
		// visit plan editor.
		Intent map = startedIntent(null);
		assertEquals(BMapMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("北京市海淀区中关村大街1号", map.getStringExtra("detail_addr"));
		quickAction(home, "体验用户", 12);
		assertEquals(VisitPlanEditActivity.class.getName(), startedIntent(null).getComponent().getClassName());

		// from the detail's buttons, shown by a tap on the logo
		cardRow(home, "体验用户").performClick();
		Activity detail = next(home);
		// The call and message buttons stay hidden until the logo is tapped.
		detail.findViewById(R.id.activity_client_detail_myImageView_logo).performClick();
		assertTrue(detail.findViewById(R.id.activity_client_detail_myImageView_call).isShown());
		detail.findViewById(R.id.activity_client_detail_myImageView_call).performClick();
		choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.call), shadowOf(choice).getTitle().toString());
		assertEquals(Arrays.asList("10000000000", "010-80000000"), items(choice));
		shadowOf(choice).clickOnItem(1);
		assertEquals("tel:010-80000000", startedIntent(Intent.ACTION_CALL).getDataString());
		detail.findViewById(R.id.activity_client_detail_myImageView_message).performClick();
		// The SMS goes straight to the mobile: only the call button offered the landline.
		assertEquals("smsto:10000000000", startedIntent(Intent.ACTION_SENDTO).getDataString());
	}

	@Test
	public void viewCard() throws Exception {
		String me = register("139", "孙丽", null);
		BackendServer.sendCard(register("137", "赵六", "六六公司"), me);
		// 李娜's card has the vertical template (seed.json)
		BackendServer.sendCard("13800000002", me);
		HomePageActivity home = openCardBook(me);

		Activity card = cardTab(home, "李娜");
		View pager = card.findViewById(R.id.card_module_myViewPager_card_container);
		// A vertical template makes the pager taller than it is wide.
		assertTrue(pager.getLayoutParams().height > pager.getLayoutParams().width);
		assertTrue(screen(card).contains("邮箱 : lina@design.example"));
		// the card's texts take the template's colours (seed.json)
		ArrayList<View> email = new ArrayList<View>();
		pager.findViewsWithText(email, "lina@design.example", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(0xFF3E2723, ((TextView) email.get(0)).getCurrentTextColor());
		// the card and its slide, and the card's groups
		assertEquals(2, ((ViewGroup) card.findViewById(R.id.slide_icons_module_linearLayout_icon_container)).getChildCount());
		assertEquals("未分组", ((TextView) card.findViewById(R.id.activity_card_detail_info_group)
				.findViewById(R.id.edit_text_base_content_text)).getText().toString());
		// a tap shows the preview, vertical too; a tap there closes it
		((ViewGroup) pager).getChildAt(0).performClick();
		// Peeking leaves the intent in place for next to take.
		assertTrue(peekStarted().getBooleanExtra("is_vertical", false));
		Activity preview = next(card);
		assertEquals(PreviewAcitivty.class, preview.getClass());
		View frame = preview.findViewById(R.id.activity_preview_container);
		assertTrue(frame.getLayoutParams().height > frame.getLayoutParams().width);
		((ViewGroup) preview.findViewById(R.id.card_module_myViewPager_card_container)).getChildAt(0).performClick();
		// A tap inside the preview finishes it.
		assertTrue(preview.isFinishing());

		// a horizontal template, shown landscape in the preview
		card = cardTab(home, "赵六");
		pager = card.findViewById(R.id.card_module_myViewPager_card_container);
		assertTrue(pager.getLayoutParams().height < pager.getLayoutParams().width);
		((ViewGroup) pager).getChildAt(0).performClick();
		assertFalse(peekStarted().getBooleanExtra("is_vertical", true));
		// With a horizontal card, the preview asks for landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next(card).getRequestedOrientation());
	}

	@Test
	public void deleteCard() throws Exception {
		String me = register("139", "孙丽", null);
		BackendServer.sendCard(register("137", "赵六", "六六公司"), me);
		BackendServer.sendCard(register("138", "钱七", "七七公司"), me);
		server(me, "kinghhPrivateCardService.create", "card.templateId", "1", "detail.name", "周八",
				"detail.mobilephone", "13912345678", "detail.companyName", "八方公司");
		HomePageActivity home = openCardBook(me);
		cardRow(home, "赵六").performClick();
		TabActivity detail = (TabActivity) next(home);
		Activity card = detail.getLocalActivityManager().getActivity(detail.getString(R.string.tab_vcard));

		// a received card; without a network it says so
		ConnectivityManager cm = (ConnectivityManager) card.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept, to be put back after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without a network, delete shows the network_error dialog instead of a confirmation.
		card.findViewById(R.id.cactivity_card_detail_button_delete).performClick();
		assertEquals(card.getString(R.string.network_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(cm).setActiveNetworkInfo(network);

		card.findViewById(R.id.cactivity_card_detail_button_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(card.getString(R.string.delete), shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		// The detail was started through the main window for a result, so returnResult finds it
		// there and hands its result to the card book tab.
		returnResult(mMain, home, detail);
		assertEquals(Arrays.asList("钱七", "周八"), cards(home));
		// The deletion reached the server.
		assertFalse(server(me, "exchangeCardService.getReceiverCardBookSyn").contains("赵六"));

		// a self-built card
		cardRow(home, "周八").performClick();
		detail = (TabActivity) next(home);
		card = detail.getLocalActivityManager().getActivity(detail.getString(R.string.tab_vcard));
		card.findViewById(R.id.cactivity_card_detail_button_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		returnResult(mMain, home, detail);
		assertEquals(Arrays.asList("钱七"), cards(home));
		// The self-built card is gone from the private-card sync.
		assertFalse(server(me, "kinghhPrivateCardService.synCard").contains("周八"));
	}

	@Test
	public void createCard() throws Exception {
		String me = register("139", "孙丽", null);
		HomePageActivity home = openCardBook(me);
		home.findViewById(R.id.activity_contactcard_group_imageButton_camera).performClick();
		// The camera button opens the editor for a new card.
		Activity modify = next(home);
		// a new card starts with the default (horizontal) template
		View pager = modify.findViewById(R.id.card_module_myViewPager_card_container);
		assertTrue(pager.getLayoutParams().height < pager.getLayoutParams().width);

		// the checks, each with its own message: name, a mobile or telephone, a valid number,
		// company or address
		List<EditText> edits = editTexts(modify.findViewById(R.id.modify_card_activity_part_one_name));
		// Among the name part's edit boxes, index 0 is the name, 3 the mobile and 6 the company.
		EditText name = edits.get(0), mobile = edits.get(3), company = edits.get(6);
		assertEquals(modify.getString(R.string.please_input_name), String.valueOf(name.getHint()));
		// saveAnswer dismisses each dialog; fixing one field at a time shows the messages in
		// order: name, mobile, validity, company.
		assertEquals(modify.getString(R.string.modify_check_cardmodel_name_is_null), saveAnswer(modify));
		name.setText("周八周八周八周八周八");
		// Ten characters are cut to eight.
		assertEquals("周八周八周八周八", name.getText().toString());
		name.setText("周八");
		assertEquals(modify.getString(R.string.modify_check_cardmodel_mobilelist_null), saveAnswer(modify));
		mobile.setText("12ab");
		assertEquals(modify.getString(R.string.check_input_validity), saveAnswer(modify));
		mobile.setText("13912345678");
		assertEquals(modify.getString(R.string.modify_check_cardmodel_companyinfo_null), saveAnswer(modify));
		company.setText("八方公司");

		// the template, picked in the gallery (the second one is vertical)
		((ViewGroup) pager).getChildAt(0).performClick();
		Activity gallery = next(modify);
		assertEquals(GallerySelectorActivity.class, gallery.getClass());
		ListView templates = (ListView) ((ViewGroup) gallery.findViewById(R.id.message_activity_linearLayout_list_container)).getChildAt(0);
		// The right-hand image of the gallery's first row picks the template; the gallery
		// finishes, and its result is passed back to the editor by hand.
		rows(templates).get(0).findViewById(R.id.module_templates_ImageView_right).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(gallery.isFinishing());
		shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivityForResult().intent,
				shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		pager = modify.findViewById(R.id.card_module_myViewPager_card_container);
		// After the pick, the pager is taller than it is wide.
		assertTrue(pager.getLayoutParams().height > pager.getLayoutParams().width);

		// saved on the server; its sync brings the card into the list
		modify.findViewById(R.id.module_activity_title_button_right).performClick();
		waitFor(modify::isFinishing);
		// The editor was started through the main window, so mMain is the host that returns its
		// result.
		returnResult(mMain, home, modify);
		assertEquals(Arrays.asList("周八"), cards(home));
		JSONObject card = new JSONObject(server(me, "kinghhPrivateCardService.synCard")).getJSONObject("jsonData")
				.getJSONArray("myPrivateCard").getJSONObject(0);
		assertEquals("周八", card.getString("name"));
		assertEquals("八方公司", card.getString("companyName"));
		assertEquals("13912345678", card.getJSONArray("mobilephone").getString(0));
		// The saved card keeps the picked template, id 2.
		assertEquals(2, card.getInt("templateId"));
	}

	@Test
	public void editCards() throws Exception {
		String me = register("139", "孙丽", null);
		// a self-built card kept on the server, as another of the user's devices made it
		server(me, "kinghhPrivateCardService.create", "card.templateId", "1", "detail.name", "周八",
				"detail.mobilephone", "13912345678", "detail.companyName", "八方公司", "detail.qq", "20008");
		HomePageActivity home = openCardBook(me);

		// a self-built card, from its detail's edit button
		cardRow(home, "周八").performClick();
		TabActivity detail = (TabActivity) next(home);
		Activity card = detail.getLocalActivityManager().getActivity(detail.getString(R.string.tab_vcard));
		// The edit button of a self-built card opens the editor with its fields filled in.
		card.findViewById(R.id.activity_card_detail_info_myImageView_edit).performClick();
		Activity modify = next(card);
		List<EditText> edits = editTexts(modify.findViewById(R.id.modify_card_activity_part_one_name));
		assertEquals("周八", edits.get(0).getText().toString());
		assertEquals("八方公司", edits.get(6).getText().toString());
		edits.get(6).setText("九方公司");
		// the QQ row of the "more" part, removed
		ViewGroup parts = (ViewGroup) modify.findViewById(R.id.modify_card_activity_part_one_name);
		// The "more" part is the second-last child of the parts container, and its first edit box
		// holds the QQ.
		View more = parts.getChildAt(parts.getChildCount() - 2);
		assertEquals("20008", editTexts(more).get(0).getText().toString());
		more.findViewById(R.id.edit_text_base_imageview_delete).performClick();
		modify.findViewById(R.id.module_activity_title_button_right).performClick();
		waitFor(modify::isFinishing);
		// The editor was started from the card tab inside the detail, so the detail is the host.
		returnResult(detail, card, modify);
		assertTrue(screen(card).contains("九方公司"));
		assertFalse(screen(card).contains("20008"));
		assertEquals("九方公司", ((TextView) detail.findViewById(R.id.activity_client_detail_textView_company)).getText().toString());
		JSONObject own = new JSONObject(server(me, "kinghhPrivateCardService.synCard")).getJSONObject("jsonData")
				.getJSONArray("myPrivateCard").getJSONObject(0);
		assertEquals("九方公司", own.getString("companyName"));
		// optString gives "" whether the qq is missing or empty.
		assertEquals("", own.optString("qq"));

		// my card, from the exchange tab's edit button
		mMain.getTabHost().setCurrentTab(2);
		// Tab 2 is the exchange tab; its title button edits the user's own card.
		Activity exchange = mMain.getCurrentActivity();
		exchange.findViewById(R.id.module_activity_title_button_right).performClick();
		modify = next(exchange);
		edits = editTexts(modify.findViewById(R.id.modify_card_activity_part_one_name));
		assertEquals("孙丽", edits.get(0).getText().toString());
		// The own card's mobile box holds the registration mobile.
		assertEquals(me, edits.get(3).getText().toString());
		edits.get(1).setText("经理");
		// The user registered without a company, so saving asks for one.
		assertEquals(modify.getString(R.string.modify_check_cardmodel_companyinfo_null), saveAnswer(modify));
		edits.get(6).setText("十方公司");
		modify.findViewById(R.id.module_activity_title_button_right).performClick();
		waitFor(modify::isFinishing);
		JSONObject mine = new JSONObject(server(me, "kinghhCardService.synCard")).getJSONObject("jsonData")
				.getJSONArray("myCard").getJSONObject(0);
		assertEquals("经理", mine.getString("jobTitle"));
		assertEquals("十方公司", mine.getString("companyName"));
	}

	@Test
	public void saveToPhoneContacts() throws Exception {
		PhoneContacts phone = phoneContacts();
		// 老张's number is also 张伟's first mobile, which the second half of the test relies on.
		phone.add("老张", "LAO ZHANG", "13800000001");
		String me = register("139", "孙丽", null);
		String zhao = register("137", "赵六", "六六公司");
		BackendServer.sendCard(zhao, me);
		BackendServer.sendCard("13800000001", me);
		HomePageActivity home = openCardBook(me);

		Activity card = cardTab(home, "赵六");
		card.findViewById(R.id.activity_card_detail_button_add_to_cotact).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(card.getString(R.string.rec_card_comfirm_add_to_contacts_title), shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String saved = card.getString(R.string.rec_card_comfirm_add_to_contacts_message_success);
		waitFor(() -> saved.equals(lastToast()));
		// numbers gives "name number", and the organization row holds the company.
		assertEquals(Arrays.asList("赵六 " + zhao), phone.numbers("赵六"));
		assertEquals(Arrays.asList("六六公司"), phone.values("vnd.android.cursor.item/organization"));

		// 张伟's first mobile is on the phone already (老张): nothing is added
		ShadowToast.reset();
		card = cardTab(home, "张伟");
		card.findViewById(R.id.activity_card_detail_button_add_to_cotact).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> saved.equals(lastToast()));
		// 张伟 is not added and 老张 is left unchanged, yet the same success toast shows.
		assertEquals(Arrays.asList(), phone.numbers("张伟"));
		assertEquals(Arrays.asList("老张 13800000001"), phone.numbers("老张"));
	}

	@Test
	public void pickPhoneContacts() throws Exception {
		PhoneContacts phone = phoneContacts();
		// The contacts are added out of order; the picker orders them by sort key (LI, WANG,
		// ZHANG) and leaves out the landline of 办公室.
		phone.add("李雷", "LI LEI", "13900000002");
		phone.add("王芳", "WANG FANG", "13900000003");
		phone.add("张三", "ZHANG SAN", "13900000001");
		phone.add("办公室", "BAN GONG SHI", "010-12345678");
		HomePageActivity home = openCardBook(register("139", "孙丽", null));

		// send-to-mobile (the exchange tab) opens the picker from its add button
		mMain.getTabHost().setCurrentTab(2);
		Activity exchange = mMain.getCurrentActivity();
		exchange.findViewById(R.id.exchange_activity_imageview_send_mobile).performClick();
		Activity send = next(exchange);
		View add = send.findViewById(R.id.sendcard_activity_button_add);
		// The add button acts on touch events, so a down and an up are dispatched.
		add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Activity picker = next(send);
		assertEquals(LocalContactsSelectActivity.class, picker.getClass());
		// the phone's mobiles, by their spelling; the landline is left out
		ListView list = (ListView) ((ViewGroup) picker.findViewById(R.id.local_contacts_select_activity_listView_linearLayout)).getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			names.add(((TextView) row.findViewById(R.id.contact_list_contact_name)).getText().toString());
		}
		assertEquals(Arrays.asList("李雷", "王芳", "张三"), names);

		// the letter index (#, A to Z down the side): Z goes to 张三
		View letters = picker.findViewById(R.id.local_contacts_select_activity_quick_search);
		// The index is given a 30×270 size and touched near its bottom edge, at y 265.
		letters.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
		letters.layout(0, 0, 30, 270);
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 265, 0));
		assertEquals(2, list.getSelectedItemPosition());

		// the checked ones go back to send-to-mobile
		((CheckBox) rows(list).get(2).findViewById(R.id.contact_list_item_module_checkBox)).performClick();
		((CheckBox) rows(list).get(0).findViewById(R.id.contact_list_item_module_checkBox)).performClick();
		Button ok = (Button) picker.findViewById(R.id.local_contacts_select_activity_bottom_add_button);
		assertEquals(picker.getString(R.string.select) + "(2)", ok.getText().toString());
		ok.performClick();
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("13900000001", ((CardModel) result.getSerializableExtra("0")).mMoblieList.get(0));
		assertEquals("13900000002", ((CardModel) result.getSerializableExtra("1")).mMoblieList.get(0));
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), result);
		// The send screen lists the picked contacts as "name; " one per line.
		assertTrue(screen(send).contains("张三; \n李雷; "));
	}

	// ---- helpers

	/**
	 * The phone's contacts. Android's contacts provider is not part of the host, so the tests keep
	 * raw contacts and their data rows here, and answer the app's queries of them through views.
	 */
	private static class PhoneContacts extends ContentProvider {
		private SQLiteDatabase mDb;

		@Override
		public boolean onCreate() {
			// An in-memory database; its columns are those the app reads and writes through the
			// contacts provider.
			mDb = SQLiteDatabase.create(null);
			mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
					+ " account_name TEXT, aggregation_mode INTEGER, sort_key TEXT)");
			mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
					+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
					+ " data9 TEXT, data10 TEXT, data15 BLOB)");
			// Each data row is joined with its contact's structured-name row to give display_name;
			// sort_key comes from the raw contact, or falls back to the name.
			mDb.execSQL("CREATE VIEW data_view AS SELECT d.*, n.data1 AS display_name, COALESCE(r.sort_key, n.data1) AS sort_key"
					+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id LEFT JOIN data n"
					+ " ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'");
			mDb.execSQL("CREATE VIEW phones AS SELECT * FROM data_view WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			return true;
		}

		private static String table(Uri uri) {
			// Picks by path: "/data/phones" reads the phones view, "/data" the data view, and any
			// other path raw_contacts.
			return uri.getPath().equals("/data/phones") ? "phones" : uri.getPath().equals("/data") ? "data_view" : "raw_contacts";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The query has no grouping, so the caller's selection and order go straight to the
			// table or view.
			return mDb.query(table(uri), projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Views can't take rows, so any path other than raw contacts writes into data; the new
			// row id, or -1 if the insert failed, is appended to the uri.
			return ContentUris.withAppendedId(uri, mDb.insert(table(uri).equals("raw_contacts") ? "raw_contacts" : "data", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Update and delete change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public void shutdown() {
			mDb.close();
		}

		/** A contact on the phone: its name, the key the phone sorts it by, a number. */
		void add(String name, String sortKey, String number) {
			// Each contact gets one raw row with its sort key, and then a name row and a phone
			// row, both linked by the raw id and both with data2 set to TYPE_MOBILE.
			ContentValues raw = new ContentValues();
			raw.put("sort_key", sortKey);
			long id = mDb.insert("raw_contacts", null, raw);
			for (String[] row : new String[][] { { StructuredName.CONTENT_ITEM_TYPE, name }, { Phone.CONTENT_ITEM_TYPE, number } }) {
				ContentValues data = new ContentValues();
				data.put("raw_contact_id", id);
				data.put("mimetype", row[0]);
				data.put("data1", row[1]);
				data.put("data2", Phone.TYPE_MOBILE);
				mDb.insert("data", null, data);
			}
		}

		/** "name number" of each phone number of the contacts with that name. */
		List<String> numbers(String name) {
			// Ordered by _id, so the numbers come in the order they were inserted.
			List<String> found = new ArrayList<String>();
			try (Cursor c = mDb.query("phones", new String[] { "display_name", "data1" }, "display_name = ?",
					new String[] { name }, null, null, "_id")) {
				while (c.moveToNext()) {
					found.add(c.getString(0) + " " + c.getString(1));
				}
			}
			return found;
		}

		/** data1 of the data rows of that kind. */
		List<String> values(String mimetype) {
			// Reads the data table itself, ordered by _id.
			List<String> found = new ArrayList<String>();
			try (Cursor c = mDb.query("data", new String[] { "data1" }, "mimetype = ?", new String[] { mimetype }, null,
					null, "_id")) {
				while (c.moveToNext()) {
					found.add(c.getString(0));
				}
			}
			return found;
		}
	}

	private PhoneContacts phoneContacts() {
		// Built under ContactsContract.AUTHORITY, so the app's resolver calls reach it; the field
		// keeps it for the shutdown after the test.
		mPhone = Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY).get();
		return mPhone;
	}

	@After
	public void closePhoneContacts() {
		// Runs only when the test called phoneContacts.
		if (mPhone != null) {
			mPhone.shutdown();
		}
	}

	/** Registers a fresh user on the server; returns the mobile. */
	private String register(String prefix, String name, String company) {
		// Every user gets the password "123456", which server and openCardBook rely on.
		String mobile = newMobile(prefix);
		mIds.put(mobile, register(mobile, "123456", name, company));
		return mobile;
	}

	/** What the server answers that user for a REST method with these parameters (name, value, ...). */
	private String server(String mobile, String method, String... params) throws Exception {
		// Parameters come in pairs of name and value, and only the values are URL-encoded; the i +
		// 1 < length test drops a trailing name that has no value.
		StringBuilder url = new StringBuilder("http://www.vendor.example/cardbook/rest?format=json&method=").append(method);
		for (int i = 0; i + 1 < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
		// Basic credentials are "id:123456", Base64 of its UTF-8 bytes.
		String auth = mIds.get(mobile) + ":123456";
		c.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		try (InputStream in = new BufferedInputStream(c.getInputStream())) {
			// Peeks at the first two bytes for the gzip magic 0x1f 0x8b; the && skips the second
			// read when the first byte differs, and reset brings the stream back in either case.
			in.mark(2);
			boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
			in.reset();
			return new String((gzip ? new GZIPInputStream(in) : in).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Hands the result of a finished screen to the tab child that opened it for a result, as Android
	 * does (through the child's tab host), and shows the main window again.
	 */
	private void returnResult(Activity host, Activity tab, Activity finished) {
		// Requests for other screens are taken and dropped until the one for the finished screen's
		// class is reached.
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		while (!request.intent.getComponent().getClassName().equals(finished.getClass().getName())) {
			request = shadowOf(host).getNextStartedActivityForResult();
		}
		int requestCode = request.requestCode;
		// Activity.dispatchActivityResult is called with the tab's mEmbeddedID, so the host passes
		// the result on to that embedded child with the original request code.
		ReflectionHelpers.callInstanceMethod(host, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(tab, "mEmbeddedID")),
				ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		showAgain();
	}

	/** The main window (with the card book tab) shows again, as when a screen it opened closes. */
	private void showAgain() {
		// Pausing and then resuming through the window's own Instrumentation runs its onResume,
		// and idling runs what that posts.
		Instrumentation instrumentation = ReflectionHelpers.getField(mMain, "mInstrumentation");
		instrumentation.callActivityOnPause(mMain);
		instrumentation.callActivityOnResume(mMain);
		ShadowLooper.idleMainLooper();
	}

	/** Logs in and opens the card book tab, as the user taps it. */
	private HomePageActivity openCardBook(String mobile) throws Exception {
		mMain = openMainWindow(mobile, "123456");
		// Tab 0 is the card book; its activity is fetched by the contact title.
		mMain.getTabHost().getTabWidget().getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		return (HomePageActivity) mMain.getLocalActivityManager().getActivity(mMain.getString(R.string.contact));
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.module_activity_title_textView)).getText().toString();
	}

	/** The rows of a list, laid out as the screen shows them. */
	private static List<View> rows(ListView list) {
		// A fixed 480×4000 size lays out rows beyond a normal screen; only the rows laid out are
		// returned.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static ListView groupList(Activity home) {
		return (ListView) ((ViewGroup) home.findViewById(R.id.activity_contactcard_grouplist_container)).getChildAt(0);
	}

	private static List<String> groups(Activity home) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(groupList(home))) {
			names.add(((TextView) row.findViewById(R.id.module_button_list_btn)).getText().toString());
		}
		return names;
	}

	private static View groupButton(Activity home, String name) {
		for (View row : rows(groupList(home))) {
			TextView button = (TextView) row.findViewById(R.id.module_button_list_btn);
			if (name.equals(button.getText().toString())) {
				return button;
			}
		}
		// The error lists the groups that are there.
		throw new AssertionError("no group " + name + " in " + groups(home));
	}

	private static void clickGroup(Activity home, String name) {
		groupButton(home, name).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The names the card list shows, top to bottom; empty when the list is hidden. */
	private static List<String> cards(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.module_contact_list_listView);
		List<String> names = new ArrayList<String>();
		// A hidden list reads as empty, which is how an empty group shows.
		if (list.getVisibility() == View.VISIBLE) {
			for (View row : rows(list)) {
				names.add(((TextView) row.findViewById(R.id.module_card_list_item_textView_name)).getText().toString());
			}
		}
		return names;
	}

	private static View cardRow(Activity activity, String name) {
		for (View row : rows((ListView) activity.findViewById(R.id.module_contact_list_listView))) {
			if (name.equals(((TextView) row.findViewById(R.id.module_card_list_item_textView_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no card " + name + " in " + cards(activity));
	}

	private static List<String> sorted(List<String> names) {
		List<String> copy = new ArrayList<String>(names);
		java.util.Collections.sort(copy);
		return copy;
	}

	/** Presses the list's sync button and waits for the card to show. */
	private static void sync(final Activity home, final String name) throws InterruptedException {
		home.findViewById(R.id.module_contact_list_searchbar_button_refresh).performClick();
		waitFor(() -> cards(home).contains(name));
	}

	/** Long-presses a card of the list and taps an item (by its action id) of the quick-action menu. */
	private static void quickAction(Activity activity, String name, int actionId) {
		cardRow(activity, name).performLongClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The menu's items carry their action id, boxed, as their tag.
		View item = menu.getContentView().findViewWithTag(Integer.valueOf(actionId));
		assertTrue(item.getVisibility() == View.VISIBLE);
		item.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The activity started last (of that action, when given), as Android gets it. */
	private static Intent startedIntent(String action) {
		// Each call takes, and removes, the next intent started, in start order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		if (action != null) {
			assertEquals(action, intent.getAction());
		}
		return intent;
	}

	private static Intent peekStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Taps a card of the list and returns the card tab of the detail that opens. */
	private static Activity cardTab(Activity home, String name) throws Exception {
		cardRow(home, name).performClick();
		TabActivity detail = (TabActivity) next(home);
		return detail.getLocalActivityManager().getActivity(detail.getString(R.string.tab_vcard));
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		for (CharSequence item : shadowOf(dialog).getItems()) {
			items.add(item.toString());
		}
		return items;
	}

	private static List<String> tabs(TabActivity activity) {
		List<String> titles = new ArrayList<String>();
		TabWidget widget = activity.getTabHost().getTabWidget();
		for (int i = 0; i < widget.getTabCount(); i++) {
			titles.add(((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		return titles;
	}

	/** col3 of the user's card-book entry of the card with that name, as the server keeps it ("n": new). */
	private String serverCol3(String mobile, String name) throws Exception {
		// Returns null when no entry has that name.
		JSONArray book = new JSONObject(server(mobile, "exchangeCardService.getReceiverCardBookSyn"))
				.getJSONObject("jsonData").getJSONArray("cardBookList");
		for (int i = 0; i < book.length(); i++) {
			if (name.equals(book.getJSONObject(i).getJSONObject("card").getString("name"))) {
				return book.getJSONObject(i).getString("col3");
			}
		}
		return null;
	}

	private String serverCol3Quietly(String mobile, String name) {
		try {
			return serverCol3(mobile, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Presses the title bar's save button; returns the message of the dialog that answers. */
	private static String saveAnswer(Activity modify) {
		modify.findViewById(R.id.module_activity_title_button_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Dismissing leaves the next save to open a fresh dialog; the message is still readable
		// afterwards.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Creates a group with the title bar's add button and its name dialog. */
	private static void addGroup(Activity home, String name) {
		home.findViewById(R.id.activity_contactcard_group_imageButton_add).performClick();
		answer(name);
	}

	/** Types into the latest dialog's edit box and presses its OK button. */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first edit box of the dialog's decor view takes the text.
		editTexts(dialog.getWindow().getDecorView()).get(0).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// With no toast or no custom view, the shadow's text is used instead.
		if (toast == null || toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) toast.getView().findViewById(R.id.module_toast_content)).getText().toString();
	}
}
