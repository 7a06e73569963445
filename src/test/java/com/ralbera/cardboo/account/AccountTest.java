package com.ralbera.cardboo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.LoginActivity;
import com.ralbera.cardboo.activity.LoginingActivity;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.activity.RegisterActivity;
import com.ralbera.cardboo.activity.WebViewActivity;
import com.ralbera.cardboo.host.HostTestBase;

import backend.BackendServer;

/**
 * The account jobs from the app's start against the backend replacement: register, log in, later
 * starts, offline log-in, try-out account, reset and change password, log out.
 */
public class AccountTest extends HostTestBase {

	@Test
	public void registerLogsInAtOnce() throws Exception {
		String mobile = freshMobile();
		Activity login = logInScreen();
		login.findViewById(R.id.login_activity_register_button).performClick();
		Activity register = next(login);
		List<EditText> edits = editTexts(register.findViewById(R.id.register_activity_edit_linearLayout));
		edits.get(0).setText("王五");
		edits.get(1).setText(mobile);
		edits.get(2).setText("abc_12");
		((CheckBox) register.findViewById(R.id.register_activity_checkbox_accept_agreement)).setChecked(true);
		register.findViewById(R.id.register_activity_register_button).performClick();
		waitFor(register::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(register).getResultIntent());
		Activity main = outcome(next(login));
		assertEquals(MainWindowActivity.class, main.getClass());
	}

	private static String freshMobile() {
		return "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
	}

	private static String str(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** The text of the last toast, as ToastUtil or Toast.makeText shows it. */
	private static String lastToast() {
		TextView content = ShadowToast.getLatestToast().getView().findViewById(R.id.module_toast_content);
		return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** A first run: the guide's button opens the log-in screen. */
	private Activity logInScreen() throws Exception {
		startBackend();
		Activity guide = launch();
		guide.findViewById(R.id.module_guide_image_view_button).performClick();
		return next(guide);
	}

	/** Waits for the log-in to end and opens the screen it goes to. */
	private static Activity outcome(Activity logining) throws Exception {
		assertEquals(LoginingActivity.class, logining.getClass());
		waitFor(() -> shadowOf(logining).peekNextStartedActivity() != null);
		return next(logining);
	}
}
