/*
 * Runs end-to-end CRM checks for the app. Each test first builds the user's data on the backend
 * through form POSTs to its REST service: registration, cards received from other users,
 * self-built cards, appraisals and groups. It then logs in through the main window, so the
 * first-use sync pulls that data down. It drives the screens under Robolectric by clicking views,
 * idling the main looper and following started intents, and reads results from view trees, the
 * local appraisal table and the server. registerMe must run before any rest call, because rest
 * posts as mUserId.
 */
package com.ralbera.cardboo.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.BMapMapActivity;
import com.ralbera.cardboo.activity.ClientDetailActivity;
import com.ralbera.cardboo.activity.CustomerDegreeChartActivity;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.activity.VisitPlanEditActivity;
import com.ralbera.cardboo.data.MyCardDataControl;
import com.ralbera.cardboo.database.manager.CustomerAppraiseDBManager;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.host.HostTestBase;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.http.DesCoder;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CRM jobs from the app's start against the backend replacement: a customer's appraisal in the
 * card detail, appraising, the relation-degree pie chart, the customer-value funnel and the
 * customers at a level. The data the user made on another device (cards, appraisals, groups) is put
 * on the server before he logs in, so the first-use download brings it.
 */
public class CrmJobsTest extends HostTestBase {

	/**
	 * One password for every user registered here. restAs always sends it in the Basic
	 * credentials, whichever user id it posts as.
	 */
	private static final String PASSWORD = "123456";

	/** Differs from test to test, so every test has users of its own on a shared server. */
	private final String mRun = newMobile("");
	/**
	 * The user's own number is 139 plus the run suffix. Customers and the self-built card reuse
	 * the same suffix with 137, 136 or 135, so each test's numbers stay distinct and predictable.
	 */
	private final String mMobile = "139" + mRun;
	/**
	 * Set only by registerMe; until then rest would post with a null user id.
	 */
	private String mUserId;

	@Test
	public void viewAppraisal() throws Exception {
		// The customer appraisal is made on the server before login, so the detail screen must
		// show what the sync downloaded.
		registerMe();
		int card = receivedCard("137", "客户甲");
		appraise(card, "linkman", 4, 2, "老客户");
		MainWindowActivity main = openMainWindow(mMobile, PASSWORD);

		// Remark, relation degree 4 and customer value 2 are checked in the order the two
		// RatingBars appear in the layout.
		Activity tab = appraisalTab(openFromCardBook(main, "客户甲"));
		assertAppraisal(tab, "老客户", 4, 2);
		// Viewing is read-only: every star bar is an indicator and the remark field is disabled,
		// while the edit image stays visible.
		for (RatingBar bar : views(tab.getWindow().getDecorView(), RatingBar.class)) {
			assertTrue(bar.isIndicator());
		}
		assertFalse(editTexts(tab.getWindow().getDecorView()).get(0).isEnabled());
		assertTrue(tab.findViewById(R.id.activity_clients_assess_myImageView).isShown());

		// a card that is neither received nor self-built (the user's own) has nothing to appraise
		CardModel own = MyCardDataControl.getInstance(main).getDefaultReplyCard();
		// The own card is passed straight to a freshly built detail activity, bypassing the card
		// book, which lists only other people's cards.
		Intent intent = new Intent(main, ClientDetailActivity.class).putExtra("card", own);
		Activity detail = Robolectric.buildActivity(ClientDetailActivity.class, intent).setup().get();
		assertTrue(screen(appraisalTab(detail)).contains(main.getString(R.string.customer_contact_can_not_appraise)));
	}

	@Test
	public void appraise() throws Exception {
		registerMe();
		// Both cards exist before login, but only the received one already has an appraisal on the
		// server.
		int selfBuilt = selfBuiltCard("自建乙");
		int received = receivedCard("137", "客户甲");
		appraise(received, "linkman", 4, 2, "老客户");
		MainWindowActivity main = openMainWindow(mMobile, PASSWORD);

		// a new appraisal of a self-built card is added on the server and synced into the table
		Activity tab = appraisalTab(openFromCardBook(main, "自建乙"));
		// An unappraised card shows a single-space remark and zero stars.
		assertAppraisal(tab, " ", 0, 0);
		save(tab, edit(tab, "重要客户", 5, 3));
		assertAppraisal(tab, "重要客户", 5, 3);
		// The appraisal that was added is fetched back from the server by its card id, and checked
		// field by field against what was typed.
		JSONObject added = serverAppraisal(selfBuilt);
		assertEquals("me", added.getString("customType"));
		assertEquals(5, added.getInt("relateDepth"));
		assertEquals(3, added.getInt("customCost"));
		assertEquals("重要客户", added.getString("col1"));
		assertLocal(selfBuilt, "me", "重要客户", 5, 3);

		// the existing appraisal of a received card is updated
		tab = appraisalTab(openFromCardBook(main, "客户甲"));
		// The id is read before saving so the update can be proven to keep the same record. The
		// server then reports version 2.
		int id = serverAppraisal(received).getInt("id");
		save(tab, edit(tab, "续约客户", 2, 4));
		assertAppraisal(tab, "续约客户", 2, 4);
		JSONObject updated = serverAppraisal(received);
		assertEquals(id, updated.getInt("id"));
		assertEquals(2, updated.getInt("version"));
		assertEquals(2, updated.getInt("relateDepth"));
		assertEquals(4, updated.getInt("customCost"));
		assertLocal(received, "linkman", "续约客户", 2, 4);

		// without a network nothing is sent and the network message shows
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Dropping the active network makes the editor's save fail locally. The editor stays open,
		// a network_error notification is posted, and the server version stays 2.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity editor = edit(tab, "不发送", 1, 1);
		ShadowLooper.idleMainLooper();
		assertFalse(editor.isFinishing());
		assertTrue(notifications(main).contains(main.getString(R.string.network_error)));
		assertEquals(2, serverAppraisal(received).getInt("version"));

		// the server refuses it once the password was changed on another device
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The password is changed on the server by the user himself, with both passwords encoded
		// through DesCoder. The app still holds the old one, so the retried save is refused with a
		// modify_failed toast.
		rest("userPasswordService.updatePwd", "oldPassword", DesCoder.encrypt("12345678", PASSWORD),
				"newPassword", DesCoder.encrypt("12345678", "654321"));
		// The toast is cleared first so waitFor reacts only to the toast from this click.
		ShadowToast.reset();
		editor.findViewById(R.id.module_activity_title_button_right).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.modify_failed), toastText());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void degreePieChart() throws Exception {
		registerMe();
		// Degrees are 2, 4 and 4. The unfiltered pie therefore draws "拓展 1" for degree 2 and "良好
		// 2" for the two customers at degree 4.
		int a = receivedCard("137", "客户甲");
		int b = receivedCard("136", "客户丙");
		int c = selfBuiltCard("自建乙");
		appraise(a, "linkman", 2, 1, null);
		appraise(b, "linkman", 4, 1, null);
		appraise(c, "me", 4, 1, null);
		// The group holds cards a and c, each as an "id;type" pair joined by "|". Filtering by it
		// leaves one customer at each degree.
		group("重点", a + ";linkman|" + c + ";me");
		MainWindowActivity main = openMainWindow(mMobile, PASSWORD);
		Activity crm = main.getLocalActivityManager().getActivity(main.getString(R.string.manage));

		crm.findViewById(R.id.crm_leida).performClick();
		// The controller is kept, not just the activity, so pause and resume can stand in for
		// coming back from a started list.
		ActivityController<? extends Activity> controller = nextController(crm);
		Activity chart = controller.get();
		assertEquals(new HashSet<String>(Arrays.asList("拓展 1", "良好 2")), new HashSet<String>(drawnTexts(pie(chart))));

		// the title button picks a group; the chart keeps it after coming back from a list
		pickGroup(chart, "重点");
		assertEquals(new HashSet<String>(Arrays.asList("拓展 1", "良好 1")), new HashSet<String>(drawnTexts(pie(chart))));
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("重点", ((Button) chart.findViewById(R.id.module_activity_title_button_right)).getText().toString());
		assertEquals(new HashSet<String>(Arrays.asList("拓展 1", "良好 1")), new HashSet<String>(drawnTexts(pie(chart))));

		// Slice 1 is the second degree with customers, degree 4. Under the group only card c is
		// there, so the list shows "自建乙".
		tapSlice(pie(chart), 1);
		Activity list = next(chart);
		assertEquals("良好", title(list));
		assertEquals(Arrays.asList("自建乙"), names(list));
	}

	@Test
	public void valueFunnel() throws Exception {
		registerMe();
		// Customer values are 4, 4 and 1. The five level counts read 1 at level one and 2 at level
		// four.
		int a = receivedCard("137", "客户甲");
		int b = receivedCard("136", "客户丙");
		int c = selfBuiltCard("自建乙");
		appraise(a, "linkman", 1, 4, null);
		appraise(b, "linkman", 1, 4, null);
		appraise(c, "me", 1, 1, null);
		// Within the group (a and c) level four drops to 1. The level-four list then shows only
		// card a, because the picked group still applies.
		group("重点", a + ";linkman|" + c + ";me");
		MainWindowActivity main = openMainWindow(mMobile, PASSWORD);
		Activity crm = main.getLocalActivityManager().getActivity(main.getString(R.string.manage));

		crm.findViewById(R.id.crm_loudou).performClick();
		ActivityController<? extends Activity> controller = nextController(crm);
		Activity funnel = controller.get();
		assertEquals(Arrays.asList("1", "0", "0", "2", "0"), levelCounts(funnel));

		// a picked group stays picked after coming back from a list
		pickGroup(funnel, "重点");
		assertEquals(Arrays.asList("1", "0", "0", "1", "0"), levelCounts(funnel));
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("1", "0", "0", "1", "0"), levelCounts(funnel));

		funnel.findViewById(R.id.customer_value_four_img).performClick();
		Activity list = next(funnel);
		assertEquals(main.getString(R.string.customer_value_four), title(list));
		assertEquals(Arrays.asList("客户甲"), names(list));
	}

	@Test
	public void customersAtLevel() throws Exception {
		registerMe();
		int a = receivedCard("137", "客户甲");
		// Only this customer gets an e-mail and address. The e-mail and map quick actions are
		// checked against these values.
		int b = receivedCard("136", "客户丙", "detail.email", "bing@customer.example", "detail.address", "上海市南京路1号");
		// Both customers have value 3, so both appear in the level-three list until the search
		// filters it.
		appraise(a, "linkman", 1, 3, null);
		appraise(b, "linkman", 1, 3, null);
		MainWindowActivity main = openMainWindow(mMobile, PASSWORD);
		Activity crm = main.getLocalActivityManager().getActivity(main.getString(R.string.manage));
		crm.findViewById(R.id.crm_loudou).performClick();
		Activity funnel = next(crm);
		funnel.findViewById(R.id.customer_value_three_img).performClick();

		Activity list = next(funnel);
		assertEquals(main.getString(R.string.customer_value_three), title(list));
		assertEquals(new HashSet<String>(Arrays.asList("客户甲", "客户丙")), new HashSet<String>(names(list)));
		((EditText) list.findViewById(R.id.search_bar_module_editText_search)).setText("丙");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("客户丙"), names(list));

		View row = row(list, "客户丙");
		row.performClick();
		Activity detail = next(list);
		// The detail receives the whole card as a Serializable extra; its id must be b's card id.
		assertEquals(b, ((CardModel) detail.getIntent().getSerializableExtra("card")).mID);

		// quick actions: call, SMS, e-mail, map, plan a visit
		Intent call = quickAction(list, row, 13);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:136" + mRun, call.getDataString());
		Intent sms = quickAction(list, row, 14);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:136" + mRun, sms.getDataString());
		Intent email = quickAction(list, row, 15);
		assertTrue(email.toUri(0).contains("bing@customer.example"));
		Intent map = quickAction(list, row, 16);
		assertEquals(BMapMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("上海市南京路1号", map.getStringExtra("detail_addr"));
		Intent visit = quickAction(list, row, 12);
		assertEquals(VisitPlanEditActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals(b, ((CardModel) visit.getSerializableExtra("card")).mID);
	}

	/** Slices are the degrees that have customers, in degree order; a tap opens the customers of its degree. */
	@Test
	public void sliceToDegree() throws Exception {
		// No server or login here: rows go straight into the local table under the last logged-in
		// user id, which the chart reads.
		CustomerAppraiseDBManager table = CustomerAppraiseDBManager.getInstance(RuntimeEnvironment.getApplication());
		int user = UserPreferences.getInstance(RuntimeEnvironment.getApplication()).GetLastLoginRealUserId();
		// Degrees 2, 4 and 5 make three slices. Slice i must open the list with customer_value
		// degrees[i], with is_customer_degree set, and with group_id -1 since no group was picked.
		int[] degrees = { 2, 4, 5 };
		for (int i = 0; i < degrees.length; i++) {
			CustomerAppraiseModel model = new CustomerAppraiseModel();
			model.mID = i + 1;
			model.mUserID = user;
			model.mCustomCardId = i + 1;
			model.mCustomType = "linkman";
			model.mRelationDegree = degrees[i];
			table.addCustomerAppraise(model);
		}
		Activity chart = Robolectric.buildActivity(CustomerDegreeChartActivity.class).setup().get();
		for (int slice = 0; slice < degrees.length; slice++) {
			tapSlice(pie(chart), slice);
			Intent list = shadowOf(chart).getNextStartedActivity();
			assertEquals(degrees[slice], list.getIntExtra("customer_value", -1));
			assertTrue(list.getBooleanExtra("is_customer_degree", false));
			assertEquals(-1, list.getIntExtra("group_id", 0));
		}
	}

	// ---- the user's data on the server, made as on another device

	private void registerMe() {
		// Stores the user id that rest and every helper built on it post as.
		mUserId = register(mMobile, PASSWORD, "我", null);
	}

	/** A customer (a new user) who sent his card to the user; details fill in his card. Returns its id. */
	private int receivedCard(String prefix, String name, String... details) throws Exception {
		// Each customer registers as his own user. synCard returns his cards, and the first card
		// in myCard is taken as his.
		String mobile = prefix + mRun;
		String id = register(mobile, PASSWORD, name, null);
		int card = restAs(id, "kinghhCardService.synCard").getJSONArray("myCard").getJSONObject(0).getInt("cardId");
		// Extra details are sent as an update of that card: card.cardId leads, followed by the
		// caller's key/value pairs.
		if (details.length > 0) {
			List<String> kv = new ArrayList<String>(Arrays.asList("card.cardId", String.valueOf(card)));
			kv.addAll(Arrays.asList(details));
			restAs(id, "kinghhCardService.update", kv.toArray(new String[0]));
		}
		// Sending the card from the customer's number to the user's makes it a received card in
		// the user's card book.
		BackendServer.sendCard(mobile, mMobile);
		return card;
	}

	private int selfBuiltCard(String name) throws Exception {
		// The self-built card is created by the user himself; its id comes from the jsonData of
		// the create call.
		return rest("kinghhPrivateCardService.create", "card.templateId", "1", "detail.name", name,
				"detail.mobilephone", "135" + mRun).getInt("id");
	}

	private void appraise(int card, String type, int degree, int value, String remark) throws Exception {
		// A null remark drops col1 from the form altogether, because restAs skips pairs whose
		// value is null.
		rest("customerAppraiseService.addCustomerAppraise", "customerAppraise.customCardId", String.valueOf(card),
				"customerAppraise.customType", type, "customerAppraise.relateDepth", String.valueOf(degree),
				"customerAppraise.customCost", String.valueOf(value), "customerAppraise.col1", remark);
	}

	private void group(String name, String cardIdAndTypes) throws Exception {
		// Creates the group, then adds the listed cards to it in one call using the new group's
		// id.
		int id = rest("groupService.addGroup", "group.groupName", name).getInt("id");
		rest("cardGroupService.addOrDelCardGroup", "addGroupId", String.valueOf(id), "cardIdAndTypes", cardIdAndTypes);
	}

	private JSONObject serverAppraisal(int card) throws Exception {
		// The sync call returns all of the user's appraisals. The first one whose customCardId
		// matches is returned, and an AssertionError is thrown when none matches.
		JSONArray all = rest("customerAppraiseService.synCustomerAppraise").getJSONArray("customerAppraise");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("customCardId") == card) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no appraisal of card " + card + " on the server");
	}

	private JSONObject rest(String method, String... kv) throws Exception {
		// Posts as the registered user; registerMe must have run first.
		return restAs(mUserId, method, kv);
	}

	/** A form POST to the REST service as that user (his password is PASSWORD); returns jsonData. */
	private static JSONObject restAs(String userId, String method, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs are read two at a time: an odd trailing key is ignored and null values are
		// skipped. Only the first appended pair goes without a leading '&'.
		for (int k = 0; k + 1 < kv.length; k += 2) {
			if (kv[k + 1] != null) {
				form.append(form.length() == 0 ? "" : "&").append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
			}
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.vendor.example/cardbook/rest?format=json&method="
				+ method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Authenticates each request with HTTP Basic: user id and PASSWORD joined by ':', Base64
		// encoded.
		c.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((userId + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream is = c.getInputStream()) {
			// Only the jsonData object of the response is returned. A response without it makes
			// getJSONObject throw, failing the test.
			return new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("jsonData");
		}
	}

	// ---- what a person does and sees

	/** CRM tab → card book → the card's row; returns the client detail it opens. */
	private static Activity openFromCardBook(MainWindowActivity main, String name) throws Exception {
		// The CRM tab's activity is keyed by the manage string; clicking its contacts entry brings
		// up the contact tab.
		Activity crm = main.getLocalActivityManager().getActivity(main.getString(R.string.manage));
		crm.findViewById(R.id.crm_contacts).performClick();
		// Idling lets the contact tab's activity start and fill its list before a row is looked
		// up.
		ShadowLooper.idleMainLooper();
		Activity home = main.getLocalActivityManager().getActivity(main.getString(R.string.contact));
		row(home, name).performClick();
		return next(home);
	}

	private static Activity appraisalTab(Activity detail) {
		ClientDetailActivity client = (ClientDetailActivity) detail;
		String tag = client.getString(R.string.tab_clientaccess);
		// Switching the tab by its tag starts the appraisal activity, which is then fetched by the
		// same tag once the looper has idled.
		client.getTabHost().setCurrentTabByTag(tag);
		ShadowLooper.idleMainLooper();
		return client.getLocalActivityManager().getActivity(tag);
	}

	/** The edit button of the appraisal tab, then the remark and the two star ratings, then save. */
	private static Activity edit(Activity tab, String remark, int degree, int value) throws Exception {
		// The edit image opens the editor. The first EditText is the remark, and the two
		// RatingBars in layout order are degree, then value.
		tab.findViewById(R.id.activity_clients_assess_myImageView).performClick();
		Activity editor = next(tab);
		editTexts(editor.getWindow().getDecorView()).get(0).setText(remark);
		List<RatingBar> stars = views(editor.getWindow().getDecorView(), RatingBar.class);
		stars.get(0).setRating(degree);
		stars.get(1).setRating(value);
		// The title's right button saves. The editor is returned without waiting, so callers
		// either wait for it to finish or check that it stayed open.
		editor.findViewById(R.id.module_activity_title_button_right).performClick();
		return editor;
	}

	/** Waits for the editor to close and hands its result to the tab that opened it. */
	private static void save(Activity tab, Activity editor) throws Exception {
		// Robolectric does not hand the result back by itself. receiveResult matches the pending
		// request by the editor's component, so an intent naming the editor's class is enough.
		waitFor(editor::isFinishing);
		Intent started = new Intent(tab, editor.getClass());
		shadowOf(tab).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private static void assertAppraisal(Activity tab, String remark, int degree, int value) {
		assertEquals(remark, editTexts(tab.getWindow().getDecorView()).get(0).getText().toString());
		List<RatingBar> stars = views(tab.getWindow().getDecorView(), RatingBar.class);
		// A delta of 0 demands exact ratings; whole stars are all that edit sets.
		assertEquals(degree, stars.get(0).getRating(), 0);
		assertEquals(value, stars.get(1).getRating(), 0);
	}

	private static void assertLocal(int card, String type, String remark, int degree, int value) {
		// Reads the synced row by card id and card type, so a received card is looked up as
		// linkman and a self-built one as me.
		CustomerAppraiseModel local = CustomerAppraiseDBManager.getInstance(RuntimeEnvironment.getApplication())
				.getCustomerAppraiseByCard(card, type);
		assertNotNull(local);
		assertEquals(remark, local.mContactRemark);
		assertEquals(degree, local.mRelationDegree);
		assertEquals(value, local.mCustomerValue);
	}

	private static List<String> notifications(Context context) {
		List<String> texts = new ArrayList<String>();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Collects the body text of every posted notification. A notification without one appears
		// as the string "null".
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	private static String toastText() {
		// The app's toast uses its own view; the text sits in module_toast_content. A toast must
		// already have been shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.module_toast_content)).getText().toString();
	}

	private static void pickGroup(Activity chart, String name) {
		chart.findViewById(R.id.module_activity_title_button_right).performClick();
		// The title button opens a list dialog whose first item is the all-groups entry. The named
		// group is clicked by its index, and afterwards the button shows the group's name.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		assertEquals(chart.getString(R.string.fix_group_all), items[0].toString());
		shadowOf(dialog).clickOnItem(Arrays.asList(items).indexOf(name));
		ShadowLooper.idleMainLooper();
		assertEquals(name, ((Button) chart.findViewById(R.id.module_activity_title_button_right)).getText().toString());
	}

	private static GraphicalView pie(Activity chart) {
		// The pie is the first GraphicalView found in chartLayout.
		return views(chart.findViewById(R.id.chartLayout), GraphicalView.class).get(0);
	}

	/** The texts the chart draws (slice labels and legend). */
	private static List<String> drawnTexts(View view) {
		final List<String> texts = new ArrayList<String>();
		// The view must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Only texts drawn through this drawText overload are recorded; the bitmap's pixels are
		// never read.
		view.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** Taps the chart at a point of the given slice (the chart tells which slice a touch hits). */
	private static void tapSlice(GraphicalView chart, int slice) {
		// Scans the chart on a 4-pixel grid, pressing down at each point and asking the chart
		// which series point the touch hit.
		for (int y = 0; y < chart.getHeight(); y += 4) {
			for (int x = 0; x < chart.getWidth(); x += 4) {
				long t = SystemClock.uptimeMillis();
				chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				boolean hit = chart.getCurrentSeriesAndPoint() != null && chart.getCurrentSeriesAndPoint().getPointIndex() == slice;
				// Only a hit is released with UP, so the chart's click fires for the wanted slice
				// alone; every miss is cancelled so no other slice opens a list.
				chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, hit ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, x, y, 0));
				if (hit) {
					// Idling lets the click start its list before the caller reads the next
					// started activity.
					ShadowLooper.idleMainLooper();
					return;
				}
			}
		}
		throw new AssertionError("no slice " + slice);
	}

	private static List<String> levelCounts(Activity funnel) {
		List<String> counts = new ArrayList<String>();
		// The five counts are returned in level order, one through five.
		for (int id : new int[] { R.id.customer_value_one_text, R.id.customer_value_two_text, R.id.customer_value_three_text,
				R.id.customer_value_four_text, R.id.customer_value_five_text }) {
			counts.add(((TextView) funnel.findViewById(id)).getText().toString());
		}
		return counts;
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.module_activity_title_textView)).getText().toString();
	}

	/** The names in the shown rows of the list. */
	private static List<String> names(Activity activity) {
		List<String> names = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(R.id.module_contact_list_listView);
		// views also returns nested ViewGroups. Keeping direct children of the ListView yields one
		// entry per row, and isShown drops rows hidden by filtering.
		for (View row : views(list, ViewGroup.class)) {
			if (row.getParent() == list && row.isShown()) {
				names.add(((TextView) row.findViewById(R.id.module_card_list_item_textView_name)).getText().toString());
			}
		}
		return names;
	}

	private static View row(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.module_contact_list_listView);
		// Unlike names, a hidden row is still matched here. The first row whose name text equals
		// the given name is returned.
		for (View row : views(list, ViewGroup.class)) {
			if (row.getParent() == list
					&& name.equals(((TextView) row.findViewById(R.id.module_card_list_item_textView_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** A long press on the row, then the quick action; returns what it started. */
	private static Intent quickAction(Activity list, View row, int action) {
		row.performLongClick();
		// A long press shows the quick-action popup; the latest popup the application shadow saw
		// is taken as that one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewWithTag(Integer.valueOf(action)).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertNotNull("quick action " + action + " started nothing", started);
		return started;
	}

	private static ActivityController<? extends Activity> nextController(Activity from) throws ClassNotFoundException {
		// Builds and sets up the activity named by the next started intent, with the same intent.
		// The controller is returned so callers can drive its lifecycle.
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add((T) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
