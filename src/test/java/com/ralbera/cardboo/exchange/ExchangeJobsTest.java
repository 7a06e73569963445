/*
 * Exercises the app's card exchange tab end to end under Robolectric against a backend server,
 * with a fresh account for each user a test needs. newUser registers an account and records its id
 * in IDS, so serverGet can later call the REST API as that user to set up or check server state.
 * Each test acts through UI clicks and simulated system input (GPS fixes from fix, accelerometer
 * events, phone-state broadcasts), then waits with waitFor or pause while the main looper runs.
 * Results are read back through progressMessage, alertShowing and toast, which look only at the
 * latest dialog or toast, so each check must come before a newer one replaces it.
 */
package com.ralbera.cardboo.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.ExchangeActivity;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.data.MyCardDataControl;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.host.HostTestBase;
import com.ralbera.cardboo.ui.SyncAllProgressDialog;

import backend.BackendServer;

/** The exchange jobs, from the app's start, each user a fresh account on the backend replacement. */
public class ExchangeJobsTest extends HostTestBase {

	/**
	 * One place shared by the partner's shake and my fix, so that the server sees both users at
	 * the same spot; note that shake takes longitude first while fix takes latitude first.
	 */
	private static final double LONGITUDE = 116.3;
	private static final double LATITUDE = 39.9;

	@Test
	public void exchangeByTapWithANewFix() throws Exception {
		String me = newUser("王五", null);
		String partner = newUser("赵六", null);
		ExchangeActivity exchange = exchangeTab(openMainWindow(me, "123456"));

		// The partner's shake is put on the server before my tap, so my request, sent once my fix
		// arrives, can find a partner already waiting there.
		BackendServer.shake(partner, LONGITUDE, LATITUDE, 20000);
		exchange.findViewById(R.id.exchange_activity_imageview_exchange).performClick();
		// With no fresh fix yet, the tap only opens the locating progress dialog; the request goes
		// out after fix delivers a position.
		assertEquals(exchange.getString(R.string.locating), progressMessage());
		fix(LATITUDE, LONGITUDE);

		waitFor(() -> alertShowing() != null);
		AlertDialog preview = alertShowing();
		assertEquals(exchange.getString(R.string.new_contactcard_incomming), shadowOf(preview).getTitle());
		// The preview alert lists the partner's card, with the name as its first adapter item; the
		// next line checks that the same card was also stored in the local received-card data.
		assertEquals("赵六", preview.getListView().getAdapter().getItem(0));
		assertEquals("赵六", ReceiveCardDataControl.getInstance(exchange).getContactCardModelByPhoneNumber(partner).mName);
	}

	@Test
	public void exchangeResultCodes() throws Exception {
		String me = newUser("孙七", null);
		// The accelerometer is registered with the shadow sensor manager before the main window
		// opens, so it is there when the exchange tab starts; the shake step below sends its event
		// to the listeners on this sensor.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ExchangeActivity exchange = exchangeTab(openMainWindow(me, "123456"));
		View card = exchange.findViewById(R.id.exchange_activity_imageview_exchange);

		// no network: the network notification, nothing sent
		ConnectivityManager connectivity = (ConnectivityManager) exchange.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the no-network check; later
		// steps would otherwise fail before reaching the server.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		card.performClick();
		NotificationManager notifications = (NotificationManager) exchange.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(exchange.getString(R.string.network_error),
				shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Null means no progress dialog is showing, so the tap never reached the locating or
		// sending stage.
		assertNull(progressMessage());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// a tap with an old fix: a new one, then nobody else at that place: -21; a tap meanwhile is refused
		long start = System.currentTimeMillis();
		card.performClick();
		assertEquals(exchange.getString(R.string.locating), progressMessage());
		fix(LATITUDE, LONGITUDE);
		// Running the looper lets the fix be handled and the request go out; sent marks that
		// moment for the 8.5-second check.
		ShadowLooper.idleMainLooper();
		long sent = System.currentTimeMillis();
		// String.valueOf turns a missing dialog into the text "null", so the startsWith check
		// fails instead of throwing.
		assertTrue(String.valueOf(progressMessage()).startsWith(exchange.getString(R.string.bump_exchange_waitting)));
		// About 3.1 s into the wait the card is tapped again; the request is still pending, so the
		// tap only produces a toast.
		pause(3100);
		card.performClick();
		assertEquals(exchange.getString(R.string.bump_exchange_during), toast());
		// Sleeps until 8.5 s after the request went out; the progress dialog must still be showing
		// then, so the waiting is not cut short by the second tap.
		pause(sent + 8500 - System.currentTimeMillis());
		assertTrue(String.valueOf(progressMessage()).startsWith(exchange.getString(R.string.bump_exchange_waitting)));
		waitFor(() -> exchange.getString(R.string.bump_exchange_no_exchange).equals(toast()));
		// the locating dialog left no timer behind
		pause(start + 17000 - System.currentTimeMillis());
		assertEquals(exchange.getString(R.string.bump_exchange_no_exchange), toast());

		// a shake where the stored fix has no position: -14
		fix(0, 0);
		// A reading of 30 on the x axis, with the current time as its timestamp, acts as the
		// shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 30f, 0f, 0f }).setTimestamp(System.nanoTime()).build());
		waitFor(() -> exchange.getString(R.string.bump_exchange_not_longitude_and_latitude).equals(toast()));

		// my card was deleted on another device: -1
		fix(LATITUDE, LONGITUDE);
		// Deletes my default reply card on the server through the REST API, acting as me; the
		// local copy is left as it was, so the next exchange uses a card the server no longer has.
		serverGet(me, "method=kinghhCardService.delete&card.cardId="
				+ MyCardDataControl.getInstance(exchange).getDefaultReplyCard().mID);
		// The same 3.1-second pause with the looper running as before the earlier second tap, then
		// a fresh tap that must end in the failure toast.
		pause(3100);
		card.performClick();
		waitFor(() -> exchange.getString(R.string.bump_exchange_failed).equals(toast()));
	}

	@Test
	public void receiveNewCards() throws Exception {
		String me = newUser("周八", null);
		MainWindowActivity main = openMainWindow(me, "123456");
		ExchangeActivity exchange = exchangeTab(main);
		String first = newUser("吴九", null);
		String second = newUser("郑十", null);
		// Both cards are sent to me on the server, and each send must return 0, before the receive
		// button is tapped.
		assertEquals(0, BackendServer.sendCard(first, me));
		assertEquals(0, BackendServer.sendCard(second, me));

		exchange.findViewById(R.id.exchange_activity_imageview_receive_card).performClick();
		waitFor(() -> alertShowing() != null);
		assertEquals(exchange.getString(R.string.exchange_have_new_card_incomming), shadowOf(alertShowing()).getMessage());
		ReceiveCardDataControl cards = ReceiveCardDataControl.getInstance(exchange);
		assertEquals("吴九", cards.getContactCardModelByPhoneNumber(first).mName);
		assertEquals("郑十", cards.getContactCardModelByPhoneNumber(second).mName);
		// Closing the alert with its negative button and running the looper clears it, so the
		// second tap's alert is a new one; its "no new card" message shows the first fetch already
		// took both cards.
		alertShowing().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		exchange.findViewById(R.id.exchange_activity_imageview_receive_card).performClick();
		waitFor(() -> alertShowing() != null);
		assertEquals(exchange.getString(R.string.exchange_have_not_new_card_incomming), shadowOf(alertShowing()).getMessage());
	}

	@Test
	public void sendMyCardToMobiles() throws Exception {
		String me = newUser("钱一", null);
		String friend = newUser("李二", null);
		String picked = newUser("陈三", null);
		String stranger = newMobile("139");
		// ROWS is static and shared with the provider, so it is cleared first; the provider is
		// then registered under the contacts authority, so the app's contact queries return
		// exactly this one row.
		PhoneContacts.ROWS.clear();
		PhoneContacts.ROWS.add(new String[] { "陈三", picked });
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		ExchangeActivity exchange = exchangeTab(openMainWindow(me, "123456"));
		exchange.findViewById(R.id.exchange_activity_imageview_send_mobile).performClick();
		Activity send = next(exchange);
		EditText number = editTexts(send.findViewById(R.id.sendcard_activity_edittext_container)).get(0);
		// the number box takes the focus 100 ms later, on the main thread
		assertFalse(number.isFocused());
		// Advancing the main looper clock by 100 ms runs the delayed focus request; before that
		// the box must not have focus.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(number.isFocused());
		View sendButton = send.findViewById(R.id.module_activity_title_button_right);

		// nothing typed, then a wrong number
		sendButton.performClick();
		assertEquals(send.getString(R.string.account_check), String.valueOf(number.getError()));
		number.setText("1234");
		sendButton.performClick();
		assertEquals(send.getString(R.string.account_check), String.valueOf(number.getError()));
		number.setText("");

		// eleven digits become a token; the same number again is refused
		number.setText(friend);
		assertEquals("", number.getText().toString());
		number.setText(friend);
		assertEquals(send.getString(R.string.number_exist), toast());

		// a phone contact picked from the list
		touch(send.findViewById(R.id.sendcard_activity_button_add));
		Activity contacts = next(send);
		ShadowLooper.idleMainLooper();
		// The contact list is the first child of the list container; clicking its first row picks
		// the single provider row, and the bottom button finishes the picker with the choice.
		ListView list = (ListView) ((ViewGroup) contacts.findViewById(R.id.local_contacts_select_activity_listView_linearLayout)).getChildAt(0);
		list.getChildAt(0).findViewById(R.id.local_contacts_list_item_module_relativeLayout_content_all_container).performClick();
		contacts.findViewById(R.id.local_contacts_select_activity_bottom_add_button).performClick();
		// The picker's result is handed back to the send activity by hand, as Robolectric does not
		// deliver it between these activities.
		shadowOf(send).receiveResult(contacts.getIntent(), shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());

		// a number typed with one digit too many and put right with the delete key, left untokened
		number.requestFocus();
		number.setText(stranger + "5");
		number.setSelection(number.length());
		// A delete key press, down then up, removes the extra last digit, leaving exactly eleven
		// digits typed but not turned into a token.
		number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals(stranger, number.getText().toString());

		sendButton.performClick();
		waitFor(() -> send.getString(R.string.send_to_moble_success).equals(toast()));
		assertEquals("钱一", lastReceivedName(friend));
		assertEquals("钱一", lastReceivedName(picked));
		// The stranger has no account, so the card reaches that number only as a text message.
		assertNotNull(BackendServer.lastSms(stranger));

		// sent again: the registered ones already have it
		sendButton.performClick();
		// On a second send, the registered recipients already hold my card, so the success toast
		// counts only one sent.
		waitFor(() -> toast().startsWith("成功发送1条"));
	}

	@Test
	public void replyWithMyCard() throws Exception {
		String me = newUser("冯四", null);
		String sender = newUser("褚五", null);
		MainWindowActivity main = openMainWindow(me, "123456");
		ExchangeActivity exchange = exchangeTab(main);
		BackendServer.shake(sender, LONGITUDE, LATITUDE, 20000);
		exchange.findViewById(R.id.exchange_activity_imageview_exchange).performClick();
		fix(LATITUDE, LONGITUDE);
		waitFor(() -> alertShowing() != null);
		// The preview's positive button opens the card detail screen from the main window.
		alertShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Activity detail = next(main);

		detail.findViewById(R.id.module_activity_title_button_right).performClick();
		// The detail's title button asks for confirmation; confirming sends my card back to the
		// sender, and the toast puts the sender's name between two fixed texts.
		alertShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitFor(() -> toast() != null);
		assertEquals(detail.getString(R.string.reply_result_message1) + "褚五"
				+ detail.getString(R.string.reply_result_message2), toast());
		assertEquals("冯四", lastReceivedName(sender));
	}

	@Test
	public void editTheExchangeCard() throws Exception {
		ExchangeActivity exchange = exchangeTab(openMainWindow(newUser("蒋六", null), "123456"));
		View edit = exchange.findViewById(R.id.module_activity_title_button_right);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		Activity modify = next(exchange);
		// Walks every edit text on the modify screen: the name field is found by its current text
		// and the company field by its hint, since neither is looked up by id.
		for (EditText item : editTexts(modify.getWindow().getDecorView())) {
			if ("蒋六".equals(item.getText().toString())) {
				item.setText("蒋小六");
			} else if ("请输入公司名称".equals(String.valueOf(item.getHint()))) {
				item.setText("东海商贸有限公司");
			}
		}
		modify.findViewById(R.id.module_activity_title_button_right).performClick();
		// Saving finishes the modify activity; its result is then passed back to the exchange tab
		// by hand, and the looper is run so the tab can refresh the card.
		waitFor(() -> modify.isFinishing());
		shadowOf(exchange).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		ShadowLooper.idleMainLooper();
		String card = screen(exchange);
		// The new name must be followed, on the next line, by the new company in the screen text;
		// the whole text is the failure message.
		assertTrue(card, card.contains("蒋小六\n东海商贸有限公司\n"));
	}

	@Test
	public void editIsHiddenOnAnEmployeesCompanyCard() throws Exception {
		ExchangeActivity exchange = exchangeTab(openMainWindow(newUser("沈七", "示例科技有限公司"), "123456"));
		// For a user registered with a company, the edit button is hidden entirely rather than
		// just disabled.
		assertEquals(View.GONE, exchange.findViewById(R.id.module_activity_title_button_right).getVisibility());
	}

	@Test
	public void callersCardOnACall() throws Exception {
		String company = "示例科技有限公司";
		String me = newUser("韩八", company);
		String caller = newUser("杨九", company);
		String colleague = newUser("朱十", company);
		BackendServer.sendCard(caller, me);
		openMainWindow(me, "123456");
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ReceiveCardDataControl cards = ReceiveCardDataControl.getInstance(app);
		// The new-card count is taken before the call, to show later that the colleague's card did
		// not add to it.
		int newCards = cards.getLocalNewContactCardCount();

		// a call comes in: the caller's card shows
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, caller);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, caller));
		ShadowLooper.idleMainLooper();
		// The overlay window shows the caller's name and company, taken from the card the caller
		// sent before the call.
		assertEquals("杨九", ((TextView) callWindow().findViewById(R.id.module_call_id_name)).getText().toString());
		assertEquals(company, ((TextView) callWindow().findViewById(R.id.module_call_id_company)).getText().toString());

		// meanwhile the company posts a message and a colleague sends his card
		BackendServer.postCompanyMessage(company, "季度会议", "周五下午开会");
		BackendServer.sendCard(colleague, me);

		// the call ends: the window goes, the caller gets my card by text message, the messages are synced
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		ShadowLooper.idleMainLooper();
		assertNull(callWindow());
		waitFor(() -> BackendServer.lastSms(caller) != null);
		// The text message to the caller must begin with my name followed by a fixed phrase.
		assertTrue(BackendServer.lastSms(caller).startsWith("韩八 的名片"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification appearing is taken as the sign that the sync after the call has run.
		waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		// a colleague's card comes in with the messages, not as a new card
		assertEquals("朱十", cards.getContactCardModelByPhoneNumber(colleague).mName);
		assertEquals(newCards, cards.getLocalNewContactCardCount());

		// I call him: his card shows again until the call ends
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, caller));
		ShadowLooper.idleMainLooper();
		assertEquals("杨九", ((TextView) callWindow().findViewById(R.id.module_call_id_name)).getText().toString());
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		ShadowLooper.idleMainLooper();
		assertNull(callWindow());
	}

	// ---- helpers

	private static final Map<String, String> IDS = new HashMap<String, String>();

	/** The name on the card that user received last, as the server keeps his card book. */
	private static String lastReceivedName(String mobile) throws Exception {
		// Walks jsonData, then cardBookVo, then card in the answer and returns that card's name;
		// any missing key throws, which fails the test.
		return new JSONObject(serverGet(mobile, "method=exchangeCardService.getReceiverCardBookLast"))
				.getJSONObject("jsonData").getJSONObject("cardBookVo").getJSONObject("card").getString("name");
	}

	/** A finger down and up on the view. */
	private static void touch(View view) {
		// Both events are at point (1,1) with no meta state; the up comes 10 ms after the down, so
		// together they form a short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The phone's contacts: a name and a number a row. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Static, so the test can fill the rows before Robolectric creates the provider; it is
		 * shared by every test in this class.
		 */
		static final List<String[]> ROWS = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The columns are display name then number, so each row array must hold the name
			// first; uri, projection, selection and sort order are ignored, and every query
			// returns all rows.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (String[] row : ROWS) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded; the write and type methods below do
			// nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A GET of the REST API as that user would send it; returns the answer. */
	private static String serverGet(String mobile, String query) throws IOException {
		// Adds the current time in milliseconds as the timestamp, asks for JSON, and sends a fixed
		// sign value with every call.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.vendor.example/cardbook/rest?" + query
				+ "&timestamp=" + System.currentTimeMillis() + "&format=json&sign=test").openConnection();
		// Basic authentication from the user's stored account id and the password used at
		// registration; for a mobile with no IDS entry the id part is the text "null".
		c.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((IDS.get(mobile) + ":123456").getBytes(StandardCharsets.UTF_8)));
		// A non-200 answer fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Waits that long with the main looper running. */
	private static void pause(long millis) throws InterruptedException {
		// Runs the main looper about every 20 ms until the time has passed, so posted work and UI
		// updates keep going while real time elapses; a zero or negative wait returns without
		// running it.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private static String newUser(String name, String companyName) {
		// The account id that register returns is kept under the new mobile, so serverGet can sign
		// in as this user later.
		String mobile = newMobile("139");
		IDS.put(mobile, register(mobile, "123456", name, companyName));
		return mobile;
	}

	private static ExchangeActivity exchangeTab(MainWindowActivity main) {
		// Switches the main window to the tab at index 2 and runs the looper so its activity is
		// created; the activity is then found by the exchange tab's label.
		main.switchToTabbyIndex(2);
		ShadowLooper.idleMainLooper();
		return (ExchangeActivity) main.getLocalActivityManager().getActivity(main.getString(R.string.exchange));
	}

	/** The caller window over the phone's screen, or null. */
	private static View callWindow() {
		// Returns the first view added through the window manager that holds the caller-name
		// field; null once that window has been removed.
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (view.findViewById(R.id.module_call_id_name) != null) {
				return view;
			}
		}
		return null;
	}

	/** A GPS fix at that place. */
	private static void fix(double latitude, double longitude) {
		// A GPS location stamped with the current time, delivered through the shadow location
		// manager to any listeners on it.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	private static String progressMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a ProgressDialog that is still showing counts; a missing message is returned as the
		// text "null".
		return dialog instanceof ProgressDialog && dialog.isShowing()
				? String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()) : null;
	}

	/** The alert that shows, not counting progress dialogs. */
	private static AlertDialog alertShowing() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog and SyncAllProgressDialog are both AlertDialogs and are excluded here, so
		// a showing progress dialog makes this return null.
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
				&& !(dialog instanceof SyncAllProgressDialog) ? dialog : null;
	}

	/** The text of the latest toast (ToastUtil's toasts show it in a view of their own). */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// A toast with no custom view is read through Robolectric's toast text; a toast with its
		// own view is read from that view's content text field.
		if (toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) toast.getView().findViewById(R.id.module_toast_content)).getText().toString();
	}
}
