/*
 * End-to-end tests of the main window. Each test registers fresh accounts on the in-JVM backend
 * and runs the app's first start and log-in through HostTestBase. It then works the tabs, the
 * download offer, the CRM sync, the update check and the More page as a user would, by clicks, key
 * events and touches. Results are read back from the tab widget, the latest dialog or toast,
 * started intents and the screen text dump. The private helpers at the end switch tabs, read
 * badges and dialog texts, and send the touch pairs that the More rows act on.
 */
package com.ralbera.cardboo.mainwindow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.CRMActivity;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.apk.DBBackup;
import com.ralbera.cardboo.data.MessageDataControl;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.host.HostTestBase;
import com.ralbera.cardboo.ui.SyncAllProgressDialog;
import com.ralbera.cardboo.util.ConstantUtil;

import backend.BackendServer;

/**
 * The main window as the app opens it after log-in: its tabs, the first-use download, the full
 * sync, the update check and the More page, against the backend replacement.
 */
public class MainWindowTest extends HostTestBase {

	@Before
	public void backend() {
		// Runs before each test, so that register and the app's requests both find the backend.
		startBackend();
	}

	@Test
	public void fiveTabsWhoseButtonsSwitchAndBackReturnsToCrm() throws Exception {
		String mobile = newMobile("137");
		register(mobile, "abc123", "钱三", null);
		MainWindowActivity main = openMainWindow(mobile, "abc123");
		// Icons in tab order; both the tab count and each tab's icon resource are checked.
		int[] icons = { R.drawable.tab_contact, R.drawable.tab_visit, R.drawable.tab_exchange, R.drawable.tab_message,
				R.drawable.tab_setting };
		assertEquals(icons.length, main.getTabWidget().getTabCount());
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = main.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// Tab 1, the CRM screen, is the one shown after log-in.
		assertEquals(1, main.getTabHost().getCurrentTab());

		CRMActivity crm = (CRMActivity) main.getCurrentActivity();
		// Each pair gives a button id and the tab it must switch to; back must then return to tab
		// 1 every time.
		int[][] buttons = { { R.id.crm_contacts, 0 }, { R.id.crm_me, 2 }, { R.id.module_activity_title_button_left, 3 },
				{ R.id.crm_setting, 4 } };
		for (int[] button : buttons) {
			crm.findViewById(button[0]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(button[1], main.getTabHost().getCurrentTab());
			// The back key goes to the main window, which must report it handled.
			assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			ShadowLooper.idleMainLooper();
			assertEquals(1, main.getTabHost().getCurrentTab());
		}
	}

	@Test
	public void tabsShowTheNewCardAndMessageCounts() throws Exception {
		String mobile = newMobile("137");
		// Making the company name unique by the mobile keeps other tests' messages out of this
		// one.
		String company = "公司" + mobile;
		register(mobile, "abc123", "孙四", company);
		BackendServer.postCompanyMessage(company, "周会", "周一上午九点开会。");
		BackendServer.postCompanyMessage(company, "聚餐", "周五晚上聚餐。");
		BackendServer.sendCard("13800000001", mobile);
		// a first log-in that declines the download: the start's message sync brings the card
		Activity logining = logIn(mobile, "abc123");
		// Waits for the download offer by its title, then declines it.
		waitFor(() -> str(R.string.sync_all_contactcard).equals(dialogTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(logining).peekNextStartedActivity() != null);
		MainWindowActivity first = (MainWindowActivity) next(logining);
		// Waits until the first run has stored both counts locally, so the second start can show
		// them.
		waitFor(() -> MessageDataControl.getInstance(first).getNewMessageCount() == 3
				&& ReceiveCardDataControl.getInstance(first).getLocalNewContactCardCount() == 1);

		// A second start of the app: the launched screen leads to one more activity before the
		// main window, with no log-in typed.
		Activity start = launch();
		Activity again = next(start);
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		MainWindowActivity main = (MainWindowActivity) next(again);
		// Tab 0 carries the new-card badge and tab 3 the message badge.
		assertEquals("1", badge(main, 0));
		// the two company messages and the server's system message (seed.json)
		assertEquals("3", badge(main, 3));
	}

	@Test
	public void firstUseDownloadBringsTheReceivedCardsBehindAProgressDialog() throws Exception {
		String mobile = newMobile("137");
		register(mobile, "abc123", "李五", null);
		// Twenty-one senders, each a fresh account sending one card, so both the progress and the
		// list must reach 21.
		for (int i = 1; i <= 21; i++) {
			String from = newMobile("137");
			register(from, "123456", "客户" + i, null);
			BackendServer.sendCard(from, mobile);
		}
		Activity logining = logIn(mobile, "abc123");
		waitFor(() -> str(R.string.sync_all_contactcard).equals(dialogTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(logining).peekNextStartedActivity() != null);
		// The progress dialog is still the latest dialog once the next screen has been started;
		// its max and progress both equal the card count.
		SyncAllProgressDialog progress = (SyncAllProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(21, progress.getMax());
		assertEquals(21, progress.getProgress());

		MainWindowActivity main = (MainWindowActivity) next(logining);
		Activity cardBook = tab(main, 0);
		assertTrue(screen(cardBook).contains("客户1\n"));
		// The card book's list adapter holds every downloaded card.
		assertEquals(21, ((ListView) cardBook.findViewById(R.id.module_contact_list_listView)).getAdapter().getCount());
	}

	@Test
	public void cancellingTheFirstUseDownloadSaysSoAndOpensTheMainWindow() throws Exception {
		String mobile = newMobile("137");
		register(mobile, "abc123", "周六", null);
		BackendServer.sendCard("13800000001", mobile);
		Activity logining = logIn(mobile, "abc123");
		waitFor(() -> str(R.string.sync_all_contactcard).equals(dialogTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// one posted task at a time, so the dialog is cancelled while it shows
		long end = System.currentTimeMillis() + 20000;
		// Sleeping 5 ms while the looper is idle gives the worker threads time to post; the 20 s
		// limit fails the test if the dialog never appears.
		while (!(ShadowDialog.getLatestDialog() instanceof SyncAllProgressDialog && ShadowDialog.getLatestDialog().isShowing())) {
			assertTrue("no progress dialog", System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		// Cancelling shows the cancel toast, and the log-in still goes on to the main window
		// afterwards.
		assertEquals(str(R.string.sync_all_cancle), ShadowToast.getTextOfLatestToast());

		waitFor(() -> shadowOf(logining).peekNextStartedActivity() != null);
		assertEquals(MainWindowActivity.class, next(logining).getClass());
	}

	@Test
	public void crmSyncButtonBringsWhatChangedOnTheServer() throws Exception {
		String mobile = newMobile("137");
		String company = "公司" + mobile;
		register(mobile, "abc123", "吴七", company);
		MainWindowActivity main = openMainWindow(mobile, "abc123");
		// The two cards and the message are added after log-in, so only the CRM sync can bring
		// them.
		for (String name : new String[] { "新客户", "老朋友" }) {
			String from = newMobile("137");
			register(from, "123456", name, null);
			BackendServer.sendCard(from, mobile);
		}
		BackendServer.postCompanyMessage(company, "培训通知", "周三下午培训。");

		// The CRM title's right button starts the sync, whose dialog shows until it is done.
		main.getCurrentActivity().findViewById(R.id.module_activity_title_button_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(screen(tab(main, 0)).contains("新客户\n"));
		assertTrue(screen(tab(main, 3)).contains("培训通知\n"));
		// both cards came once, as new ones; the messages' refresh leaves them so
		ReceiveCardDataControl cards = ReceiveCardDataControl.getInstance(main);
		assertEquals(2, cards.getLocalNewContactCardCount());
		assertEquals("2", badge(main, 0));
		tab(main, 3).findViewById(R.id.module_activity_title_button_right).performClick();
		// waitForWorkers lets the refresh's network work and what it posts finish before the
		// counts are read again.
		waitForWorkers();
		assertEquals(2, cards.getLocalNewContactCardCount());
		assertEquals("2", badge(main, 0));
	}

	@Test
	public void updateTypeIsKeptAndCheckUpdateDownloadsAndInstallsTheNewVersion() throws Exception {
		String mobile = newMobile("137");
		register(mobile, "abc123", "郑八", null);
		MainWindowActivity main = openMainWindow(mobile, "abc123");
		Activity more = tab(main, 4);
		TextView type = more.findViewById(R.id.more_activity_part2_relativeLayout_check_update_setting_text_view);
		// Automatic updating on Wi-Fi is the type shown before any change.
		assertEquals(str(R.string.update_auto_wifi), type.getText().toString());

		// automatic on Wi-Fi only: on mobile data the check downloads nothing, on Wi-Fi it does
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(ConstantUtil.KHH_APK_STORE_DIR + ConstantUtil.KHH_APK_NAME);
		apk.delete();
		new File(DBBackup.KHH_XCARD_DB_BACK_PATH).delete();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On mobile data, once the workers are done, no APK file may exist.
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		touch(more.findViewById(R.id.more_activity_part2_relativeLayout_check_update));
		waitForWorkers();
		assertFalse(apk.exists());
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		touch(more.findViewById(R.id.more_activity_part2_relativeLayout_check_update));
		waitFor(() -> str(R.string.install_new_client).equals(dialogTitle()));
		// The downloaded file must match byte for byte the one the backend serves from
		// stubs/server/files.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/cardboo.apk")), Files.readAllBytes(apk.toPath()));
		// Declining this install leaves the way open to try the manual check next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		touch(more.findViewById(R.id.more_activity_part2_relativeLayout_check_update_setting));
		// Item 2 of the update-type list is manual updating.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// A focus change is delivered so that the More screen shows the type just chosen.
		more.onWindowFocusChanged(true);
		assertEquals(str(R.string.update_manually), type.getText().toString());

		touch(more.findViewById(R.id.more_activity_part2_relativeLayout_check_update));
		// In manual mode the check first asks, with the new version's notes as its message, before
		// downloading.
		waitFor(() -> str(R.string.new_client_version).equals(dialogTitle()));
		assertEquals("修复了已知问题，提升了名片同步速度。", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> str(R.string.install_new_client).equals(dialogTitle()));

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The install intent is started from the application context, so it is read from the
		// application's shadow.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Installing also writes the database backup, deleted before the checks began.
		assertTrue(new File(DBBackup.KHH_XCARD_DB_BACK_PATH).exists());
	}

	@Test
	public void checkUpdateSaysSoWhenTheInstalledVersionIsTheNewest() throws Exception {
		String mobile = newMobile("137");
		register(mobile, "abc123", "王九", null);
		MainWindowActivity main = openMainWindow(mobile, "abc123");
		// With the installed version name set to 1.1, the check must report that no newer version
		// exists.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1";
		touch(tab(main, 4).findViewById(R.id.more_activity_part2_relativeLayout_check_update));
		waitFor(() -> str(R.string.no_new_client_version).equals(dialogMessage()));
	}

	@Test
	public void moreShowLocalContactsSwitchShowsOrHidesThePhoneContactsGroup() throws Exception {
		String mobile = newMobile("137");
		register(mobile, "abc123", "冯十", null);
		MainWindowActivity main = openMainWindow(mobile, "abc123");
		Activity more = tab(main, 4);
		ToggleButton toggle = more.findViewById(R.id.toggleButton_show_local_contact);
		// The starting state is read rather than assumed, and the local-contacts group in the card
		// book must follow it.
		boolean shown = toggle.isChecked();
		assertEquals(shown, screen(tab(main, 0)).contains(str(R.string.fix_group_local) + "\n"));

		// Touching the row flips the switch; touching the toggle itself flips it back.
		touch(tab(main, 4).findViewById(R.id.more_activity_part4_relativeLayout_show_local_contact));
		assertEquals(!shown, toggle.isChecked());
		assertEquals(!shown, screen(tab(main, 0)).contains(str(R.string.fix_group_local) + "\n"));
		touch(tab(main, 4).findViewById(R.id.toggleButton_show_local_contact));
		assertEquals(shown, toggle.isChecked());
		assertEquals(shown, screen(tab(main, 0)).contains(str(R.string.fix_group_local) + "\n"));
	}

	@Test
	public void moreOpensAboutUserGuideAndContactUs() throws Exception {
		String mobile = newMobile("137");
		register(mobile, "abc123", "陈一", null);
		Activity more = tab(openMainWindow(mobile, "abc123"), 4);
		touch(more.findViewById(R.id.more_activity_part3_relativeLayout_about_us));
		TextView version = next(more).findViewById(R.id.app_version);
		// The about screen shows the version name after three spaces.
		assertEquals(str(R.string.apk_info) + "   1.0", version.getText().toString());

		touch(more.findViewById(R.id.more_activity_part3_relativeLayout_user_guide));
		Activity guide = next(more);
		// The guide opens its English URL in the full-screen web view.
		assertEquals(str(R.string.user_guide_url_en), loadedUrl(guide));
		assertTrue(screen(guide).contains(str(R.string.user_guide)));
		touch(more.findViewById(R.id.more_activity_part3_relativeLayout_contact_us));
		Activity contact = next(more);
		assertEquals(str(R.string.contact_us_url), loadedUrl(contact));
		assertTrue(screen(contact).contains(str(R.string.contact_us)));
	}

	@Test
	public void moreRecommendsByWebPageSmsOrClipboard() throws Exception {
		String mobile = newMobile("137");
		register(mobile, "abc123", "褚二", null);
		Activity more = tab(openMainWindow(mobile, "abc123"), 4);
		View row = more.findViewById(R.id.more_activity_part3_relativeLayout_friends_recommended);
		touch(row);
		// Item 0 opens the recommendation web page, item 1 an SMS and item 2 a clipboard copy.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(str(R.string.recommended_url), loadedUrl(next(more)));

		touch(row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(str(R.string.recommend_body), sms.getStringExtra("sms_body"));

		touch(row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ClipboardManager clipboard = (ClipboardManager) more.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(str(R.string.recommend_body), clipboard.getText().toString());
		assertEquals(str(R.string.recommend_copy_sucess), lastToast());
	}


	private static NetworkInfo network(int type) {
		// A connected network of the given type, with subtype 0 and marked available.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	private static String str(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** Taps a tab and returns its screen. */
	private static Activity tab(MainWindowActivity main, int index) {
		// Clicking the tab view switches the host, and idling the looper lets that tab's activity
		// come up before it is returned.
		main.getTabWidget().getChildTabViewAt(index).performClick();
		ShadowLooper.idleMainLooper();
		return main.getCurrentActivity();
	}

	/** The count a tab shows at its top right, or null. */
	private static String badge(MainWindowActivity main, int tab) {
		// The count view is looked up by a drawable resource id used as a view id; a tab without
		// that view gives null.
		TextView count = main.getTabWidget().getChildTabViewAt(tab).findViewById(R.drawable.message);
		return count == null ? null : count.getText().toString();
	}

	/** A tap as the More rows take it (their touch listeners act on the release). */
	private static void touch(View view) {
		// A down and an up at 0,0 with zero times, then idling runs what the release posted.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	private static String loadedUrl(Activity webViewActivity) {
		return shadowOf((WebView) webViewActivity.findViewById(R.id.webview_fullscreen)).getLastLoadedUrl();
	}

	/** The text of the last toast, as ToastUtil or Toast.makeText shows it. */
	private static String lastToast() {
		TextView content = ShadowToast.getLatestToast().getView().findViewById(R.id.module_toast_content);
		// A toast built on the app's own layout carries module_toast_content; a plain toast has
		// none, so its text comes from the shadow.
		return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into the text "null", which never equals the
		// resource strings it is compared with.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}
}
