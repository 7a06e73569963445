/*
 * Drives the app's account screens under Robolectric against a backend that is started before
 * every test. Each step taps a view and takes the screen it starts with next. Log-ins end in a
 * LoginingActivity, which outcome waits on until it opens the next screen. Logging off and
 * changing the password end the app's process, which expectExit catches at System.exit. Dialog and
 * toast texts are compared with the app's own string resources, read through str, so each
 * assertion names the message the code chose rather than its wording.
 */
package com.ralbera.cardboo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.CardbooGuideActivity;
import com.ralbera.cardboo.activity.LoginActivity;
import com.ralbera.cardboo.activity.LoginingActivity;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.activity.WebViewActivity;
import com.ralbera.cardboo.host.HostTestBase;
import com.ralbera.cardboo.util.ConstantUtil;
import com.ralbera.cardboo.util.UserPreferences;

import backend.BackendServer;

/**
 * The account jobs from the app's start against the backend replacement: register, log in, later
 * starts, offline log-in, try-out account, reset and change password, log out.
 */
public class AccountTest extends HostTestBase {

	/**
	 * Runs before each test, so every register, log-in and SMS request made by a test reaches a
	 * running backend.
	 */
	@Before
	public void backend() {
		startBackend();
	}

	@Test
	public void firstRunShowsTheGuideAndTheNextStartSkipsIt() throws Exception {
		// The first launch stays on the guide; the second launch finishes at once and hands over
		// to the log-in screen, so the guide is shown only on a first run.
		Activity first = launch();
		assertEquals(CardbooGuideActivity.class, first.getClass());
		assertFalse(first.isFinishing());

		Activity second = launch();
		assertTrue(second.isFinishing());
		assertEquals(LoginActivity.class, next(second).getClass());
	}

	@Test
	public void logInScreenFocusesTheAccountAndKeepsTheInputWhenTurned() throws Exception {
		Activity guide = launch();
		guide.findViewById(R.id.module_guide_image_view_button).performClick();
		// The guide's intent is built into a controller instead of being taken with next, because
		// recreate below needs that controller.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(guide).getNextStartedActivity()).setup();
		List<EditText> edits = editTexts(login.get().findViewById(R.id.login_activity_edit_linearLayout));
		// the account box takes the focus back 200 ms after the screen opens, on the main thread
		edits.get(1).requestFocus();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(edits.get(0).isFocused());

		edits.get(0).setText("13900000001");
		edits.get(1).setText("abc123");
		// Recreating the activity stands in for turning the screen; the new instance must give
		// back both boxes' text.
		login.recreate();
		edits = editTexts(login.get().findViewById(R.id.login_activity_edit_linearLayout));
		assertEquals("13900000001", edits.get(0).getText().toString());
		assertEquals("abc123", edits.get(1).getText().toString());
	}

	@Test
	public void registerLogsInAtOnce() throws Exception {
		String mobile = newMobile("139");
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The fresh mobile becomes the phone's own line number, which the register screen puts
		// into its mobile box, as asserted below.
		shadowOf(phone).setLine1Number(mobile);
		Activity login = logInScreen();
		login.findViewById(R.id.login_activity_register_button).performClick();
		Activity register = next(login);
		List<EditText> edits = editTexts(register.findViewById(R.id.register_activity_edit_linearLayout));
		assertEquals(mobile, edits.get(1).getText().toString());
		edits.get(0).setText("王五");
		edits.get(2).setText("abc_12");
		((CheckBox) register.findViewById(R.id.register_activity_checkbox_accept_agreement)).setChecked(true);
		register.findViewById(R.id.register_activity_register_button).performClick();
		// Registering runs off the main thread, so the test polls until the register screen
		// finishes itself.
		waitFor(register::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// The log-in screen is handed the register screen's result by hand; that result starts the
		// log-in, whose outcome is the main window.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(register).getResultIntent());
		Activity main = outcome(next(login));
		assertEquals(MainWindowActivity.class, main.getClass());
	}

	@Test
	public void registerChecksItsFieldsThePrivacyBoxAndAnAccountThatExists() throws Exception {
		Activity login = logInScreen();
		login.findViewById(R.id.login_activity_register_button).performClick();
		Activity register = next(login);
		List<EditText> edits = editTexts(register.findViewById(R.id.register_activity_edit_linearLayout));
		View button = register.findViewById(R.id.register_activity_register_button);
		// Each click stops at the first check that fails, in the order name, mobile, password,
		// privacy box: "1234" fails the mobile check, "ab" the password check, while "abcd"
		// passes.
		button.performClick();
		assertEquals(str(R.string.please_input_name), String.valueOf(edits.get(0).getError()));
		edits.get(0).setText("王五");
		edits.get(1).setText("1234");
		button.performClick();
		assertEquals(str(R.string.account_check), String.valueOf(edits.get(1).getError()));
		String taken = newMobile("139");
		// Registers the mobile on the server first, so the last attempt, with every field valid,
		// is refused as an existing account.
		register(taken, "123456", "赵六", null);
		edits.get(1).setText(taken);
		edits.get(2).setText("ab");
		button.performClick();
		assertEquals(str(R.string.password_check), String.valueOf(edits.get(2).getError()));
		edits.get(2).setText("abcd");
		button.performClick();
		assertEquals(str(R.string.please_agree_privacy), lastToast());

		// The privacy text opens the web view; it does not tick the box.
		register.findViewById(R.id.register_activity_checkbox_privacy_textView).performClick();
		assertEquals(WebViewActivity.class, next(register).getClass());

		((CheckBox) register.findViewById(R.id.register_activity_checkbox_accept_agreement)).setChecked(true);
		button.performClick();
		// The progress dialog first shows the loading message, and the server's answer replaces
		// that message in the same dialog, so the test waits until it changes.
		waitFor(() -> !str(R.string.register_loding).equals(dialogMessage()));
		assertEquals(str(R.string.register_already_exist), dialogMessage());
	}

	@Test
	public void logInChecksTheAccountAndPasswordAndTellsWhyTheServerRefused() throws Exception {
		String mobile = newMobile("139");
		register(mobile, "abc123", "孙七", null);
		Activity login = logInScreen();
		List<EditText> edits = editTexts(login.findViewById(R.id.login_activity_edit_linearLayout));
		View button = login.findViewById(R.id.login_activity_login_button);
		// An empty account, an account starting with 238 and a password with a space each fail
		// before anything starts, as the null next started activity shows.
		edits.get(0).setText("");
		button.performClick();
		assertEquals(str(R.string.null_account), String.valueOf(edits.get(0).getError()));
		edits.get(0).setText("23800000000");
		button.performClick();
		assertEquals(str(R.string.account_check), String.valueOf(edits.get(0).getError()));
		edits.get(0).setText(mobile);
		edits.get(1).setText("ab c");
		button.performClick();
		assertEquals(str(R.string.password_check), String.valueOf(edits.get(1).getError()));
		assertNull(shadowOf(login).getNextStartedActivity());

		// A wrong password passes the local checks, so LoginingActivity starts and returns to the
		// log-in screen with the failure toast.
		edits.get(1).setText("abc124");
		button.performClick();
		Activity back = outcome(next(login));
		assertEquals(LoginActivity.class, back.getClass());
		assertEquals(str(R.string.login_failed), lastToast());

		edits = editTexts(back.findViewById(R.id.login_activity_edit_linearLayout));
		// An unregistered mobile gets its own toast, different from a wrong password's.
		edits.get(0).setText(newMobile("139"));
		back.findViewById(R.id.login_activity_login_button).performClick();
		back = outcome(next(back));
		assertEquals(str(R.string.account_not_exist), lastToast());

		edits = editTexts(back.findViewById(R.id.login_activity_edit_linearLayout));
		edits.get(0).setText(mobile);
		edits.get(1).setText("abc123");
		back.findViewById(R.id.login_activity_login_button).performClick();
		assertEquals(MainWindowActivity.class, outcome(next(back)).getClass());
		// A successful log-in stores the mobile as the last user, which later starts read.
		assertEquals(mobile, UserPreferences.getInstance(back).GetLastLoginUser());
	}

	@Test
	public void laterStartLogsInByItself() throws Exception {
		String mobile = newMobile("139");
		register(mobile, "abc123", "周八", null);
		// One log-in through openMainWindow is enough for the next launch to go through
		// LoginingActivity to the main window without any input.
		openMainWindow(mobile, "abc123");

		Activity start = launch();
		assertEquals(MainWindowActivity.class, outcome(next(start)).getClass());
	}

	@Test
	public void logInOfflineFromTheLocalUserTable() throws Exception {
		String mobile = newMobile("139");
		// a new company's boss
		register(mobile, "abc123", "吴九", "公司" + mobile);
		// The user logs out while online, and then the active network is removed, so the next
		// log-in has only the locally stored user to check against.
		logOut(openMainWindow(mobile, "abc123"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		// After logging out, the log-in screen already holds the mobile, so only the password is
		// typed.
		Activity login = next(launch());
		List<EditText> edits = editTexts(login.findViewById(R.id.login_activity_edit_linearLayout));
		edits.get(1).setText("abc124");
		login.findViewById(R.id.login_activity_login_button).performClick();
		login = outcome(next(login));
		assertEquals(str(R.string.login_failed), lastToast());

		edits = editTexts(login.findViewById(R.id.login_activity_edit_linearLayout));
		edits.get(1).setText("abc123");
		login.findViewById(R.id.login_activity_login_button).performClick();
		assertEquals(MainWindowActivity.class, outcome(next(login)).getClass());
		assertTrue(UserPreferences.getInstance(login).GetIsOfflineMode());
		assertEquals(3, UserPreferences.getInstance(login).getUserPermission());
	}

	@Test
	public void tryOutAccountLogsInWithTheAccountConstantUtilNames() throws Exception {
		Activity login = logInScreen();
		// The title bar's right button starts the try-out log-in, with the user extra set to the
		// ConstantUtil account.
		login.findViewById(R.id.module_activity_title_button_right).performClick();
		Activity logining = next(login);
		assertEquals(ConstantUtil.KHH_CARDBOOK_JUST_EXPERIENCE_USER, logining.getIntent().getStringExtra("user"));
		// The try-out log-in either goes straight on or first asks whether to sync all contact
		// cards; declining with the negative button lets it go on.
		waitFor(() -> shadowOf(logining).peekNextStartedActivity() != null
				|| str(R.string.sync_all_contactcard).equals(dialogTitle()));
		if (shadowOf(logining).peekNextStartedActivity() == null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		assertEquals(MainWindowActivity.class, outcome(logining).getClass());
	}

	@Test
	public void resetPasswordSendsANewOneBySmsButNotTwiceAMinute() throws Exception {
		String mobile = newMobile("139");
		register(mobile, "abc123", "郑十", null);
		Activity login = logInScreen();
		login.findViewById(R.id.login_activity_edit_textView1).performClick();
		Activity reset = next(login);
		EditText edit = (EditText) reset.findViewById(R.id.reset_password_activity_edit);
		// Ten digits fail the account check before any request is sent.
		edit.setText("1380000000");
		reset.findViewById(R.id.reset_password_activity_button).performClick();
		assertEquals(str(R.string.account_check), String.valueOf(edit.getError()));

		edit.setText(mobile);
		reset.findViewById(R.id.reset_password_activity_button).performClick();
		// The reset screen finishes once the SMS is sent, and BackendServer keeps the last SMS of
		// each mobile.
		waitFor(reset::isFinishing);
		assertEquals(str(R.string.reset_password_sms_send_out), lastToast());
		assertNotNull(BackendServer.lastSms(mobile));

		// A second request within the minute gets the "too frequent" toast and the screen stays
		// open.
		login.findViewById(R.id.login_activity_edit_textView1).performClick();
		Activity again = next(login);
		((EditText) again.findViewById(R.id.reset_password_activity_edit)).setText(mobile);
		again.findViewById(R.id.reset_password_activity_button).performClick();
		waitFor(() -> str(R.string.reset_password_frequently).equals(lastToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void changePasswordLogsOffAndTheNewOneLogsIn() throws Exception {
		String mobile = newMobile("139");
		register(mobile, "abc123", "冯一", null);
		MainWindowActivity main = openMainWindow(mobile, "abc123");
		Activity more = moreTab(main);
		// The More rows act on the touch release, so touch sends a down and an up instead of
		// calling performClick.
		touch(more.findViewById(R.id.more_activity_part1_relativeLayout_change_password));
		Activity change = next(more);
		List<EditText> edits = editTexts(change.findViewById(R.id.change_password_activity_edit_linearLayout));
		View ok = change.findViewById(R.id.module_activity_title_button_right);
		edits.get(0).setText("abc123");
		// The checks come in order: the new and the confirming password differ, then the new
		// equals the old, then the old password is wrong; only the last try passes them all.
		edits.get(1).setText("xyz789");
		edits.get(2).setText("xyz788");
		ok.performClick();
		assertEquals(str(R.string.change_password_is_not_equals), lastToast());
		edits.get(1).setText("abc123");
		edits.get(2).setText("abc123");
		ok.performClick();
		assertEquals(str(R.string.change_password_is_equals_old_pwd), lastToast());
		edits.get(0).setText("abc124");
		edits.get(1).setText("xyz789");
		edits.get(2).setText("xyz789");
		ok.performClick();
		assertEquals(str(R.string.change_password_old_pwd_is_error), lastToast());

		edits.get(0).setText("abc123");
		ok.performClick();
		assertEquals(str(R.string.change_password_sucess), dialogMessage());
		// The stored password is already cleared when the success dialog shows, before it is
		// confirmed.
		assertNull(UserPreferences.getInstance(main).GetLastLoginPwd());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		// Handing the change screen's result to the More screen makes the app end its process with
		// status 0.
		expectExit(() -> shadowOf(more).receiveResult(shadowOf(more).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, null));

		// The next start keeps the account in the log-in screen, and the new password logs in.
		Activity login = next(launch());
		edits = editTexts(login.findViewById(R.id.login_activity_edit_linearLayout));
		assertEquals(mobile, edits.get(0).getText().toString());
		edits.get(1).setText("xyz789");
		login.findViewById(R.id.login_activity_login_button).performClick();
		assertEquals(MainWindowActivity.class, outcome(next(login)).getClass());
	}

	@Test
	public void logOutClearsThePasswordAndTheNextStartAsksForIt() throws Exception {
		String mobile = newMobile("139");
		register(mobile, "abc123", "陈二", null);
		logOut(openMainWindow(mobile, "abc123"));
		// Logging out clears the stored password but keeps the last user, so the next start shows
		// the account filled and the password empty.
		assertNull(UserPreferences.getInstance(RuntimeEnvironment.getApplication()).GetLastLoginPwd());

		Activity login = next(launch());
		assertEquals(LoginActivity.class, login.getClass());
		List<EditText> edits = editTexts(login.findViewById(R.id.login_activity_edit_linearLayout));
		assertEquals(mobile, edits.get(0).getText().toString());
		assertEquals("", edits.get(1).getText().toString());
	}

	private static String str(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** The text of the last toast, as ToastUtil or Toast.makeText shows it. */
	private static String lastToast() {
		// ToastUtil's toasts carry a custom view holding module_toast_content; for other toasts
		// the shadow's text is used.
		TextView content = ShadowToast.getLatestToast().getView().findViewById(R.id.module_toast_content);
		return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** More → log out, confirmed: the app logs off and ends its process. */
	private static void logOut(MainWindowActivity main) {
		Activity more = moreTab(main);
		touch(more.findViewById(R.id.more_activity_part1_relativeLayout_log_out));
		// The confirmation names the logged-in user.
		assertTrue(dialogMessage().contains(UserPreferences.getInstance(main).GetLastLoginUser()));
		expectExit(() -> {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		});
	}

	/** Taps the More tab and returns its screen. */
	private static Activity moreTab(MainWindowActivity main) {
		// Tab 4 is More; idling lets the tab's activity start before it is looked up by the More
		// title.
		main.getTabWidget().getChildTabViewAt(4).performClick();
		ShadowLooper.idleMainLooper();
		return main.getLocalActivityManager().getActivity(str(R.string.more));
	}

	/** A tap as the More rows take it (their touch listeners act on the release). */
	private static void touch(View view) {
		// A down and then an up, both at 0,0; the release fires the row's listener, and idling
		// runs what it posts.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Runs what ends the app's process, stopping it at System.exit. */
	@SuppressWarnings("removal")
	private static void expectExit(Runnable action) {
		// The replacement manager allows every permission but exit, turning System.exit(status)
		// into a SecurityException whose message is "exit status"; the finally puts the earlier
		// manager back, even when the assertion fails.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// Reached only if the action returned normally, which means the app did not exit.
			fail("the app did not end its process");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no dialog has been shown, so waitFor lambdas can poll before the
		// first dialog appears.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no dialog has been shown, like dialogTitle.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** A first run: the guide's button opens the log-in screen. */
	private Activity logInScreen() throws Exception {
		Activity guide = launch();
		guide.findViewById(R.id.module_guide_image_view_button).performClick();
		return next(guide);
	}

	/** Waits for the log-in to end and opens the screen it goes to. */
	private static Activity outcome(Activity logining) throws Exception {
		// The screen must be a LoginingActivity; the method polls until it starts something and
		// returns that screen.
		assertEquals(LoginingActivity.class, logining.getClass());
		waitFor(() -> shadowOf(logining).peekNextStartedActivity() != null);
		return next(logining);
	}
}
