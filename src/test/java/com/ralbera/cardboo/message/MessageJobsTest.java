/*
 * Drives the message screens end to end through a running test backend, as a newly registered
 * member of the seeded company. Each test registers a fresh mobile, logs in and opens the messages
 * tab. It then changes server data through BackendServer and acts on views, dialogs and toasts.
 * Waits poll the UI until background syncs land. The static helpers find list rows by title,
 * toggle the shadowed network state and read the latest toast or alert dialog, so each step checks
 * the newest one.
 */
package com.ralbera.cardboo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.activity.MessageContentActivity;
import com.ralbera.cardboo.activity.MessageEditListActivity;
import com.ralbera.cardboo.activity.MessageListActivity;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.host.HostTestBase;

import backend.BackendServer;

/** The message jobs, from the app's start, as a member of the try-out account's company (seed.json). */
public class MessageJobsTest extends HostTestBase {

	/**
	 * Company that the seeded messages belong to; the new member registers into it and posted
	 * messages go to it.
	 */
	private static final String COMPANY = "示例科技有限公司";

	/**
	 * Mobile of the member registered by openAsCompanyMember, kept so the sync test can send a
	 * card to that user.
	 */
	private String mMobile;

	@Test
	public void syncAndList() throws Exception {
		// The login's start-up sync fills the list before any test step runs.
		MainWindowActivity main = openAsCompanyMember();
		final MessageListActivity list = openMessagesTab(main);
		// the sync at start brought the company's messages
		waitFor(() -> titles(list).contains("新品发布会通知"));
		// the start's syncs have ended: none of them takes what the refresh is to bring
		waitForWorkers();

		// The nanoTime suffix keeps the title unique across tests sharing the backend, so contains
		// and indexOf checks hit only this message.
		final String title = "通知" + System.nanoTime();
		BackendServer.postCompanyMessage(COMPANY, title, "今天下午开会");
		BackendServer.sendCard("13800000001", mMobile);
		// The title bar's right button is the list's refresh; the new message must come back
		// first, as the newest.
		list.mTitleRightButton.performClick();
		waitFor(() -> !titles(list).isEmpty() && title.equals(titles(list).get(0)));
		// the card sent with them is a new card of the card book; the tab counts the unread messages
		waitFor(() -> "1".equals(badge(main, 0)) && String.valueOf(titles(list).size()).equals(badge(main, 3)));

		// the timed sync
		final String later = "通知" + System.nanoTime();
		BackendServer.postCompanyMessage(COMPANY, later, "明天放假");
		((Runnable) ReflectionHelpers.getField(main, "mTimeTask")).run();
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty() && titles(list).contains(later));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's text ends with the count of messages now in the list.
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).endsWith("发来了" + titles(list).size() + "条新消息"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Starting the main window from the notification's saved intent must land on the messages
		// tab, index 3.
		MainWindowActivity again = (MainWindowActivity) Robolectric.buildActivity(MainWindowActivity.class, open).setup().get();
		assertEquals(3, again.getTabHost().getCurrentTab());
		assertTrue(again.getCurrentActivity() instanceof MessageListActivity);
	}

	@Test
	public void readOne() throws Exception {
		MainWindowActivity main = openAsCompanyMember();
		final MessageListActivity list = openMessagesTab(main);
		waitFor(() -> titles(list).contains("新品发布会通知"));
		// Every message in the list is counted as unread at this point; the later checks subtract
		// one from this count.
		final int unread = titles(list).size();

		// offline it opens, unread
		setOnline(main, false);
		row(list, "新品发布会通知").performClick();
		assertEquals(main.getString(R.string.messgae_network_error_can_not_read), toast());
		// Offline, the content screen still opens, but the message isn't marked read.
		assertTrue(next(list) instanceof MessageContentActivity);
		assertFalse(model(list, "新品发布会通知").mIsRead);

		setOnline(main, true);
		row(list, "新品发布会通知").performClick();
		// read: its mark goes, it moves below the unread ones and the tab counts one less
		assertTrue(model(list, "新品发布会通知").mIsRead);
		assertEquals(View.INVISIBLE, row(list, "新品发布会通知").findViewById(R.id.message_list_item_module_unread).getVisibility());
		// With N unread before, the read one sits right after the N-1 still unread, at index N-1;
		// for example, 5 unread puts it at index 4.
		assertEquals(unread - 1, titles(list).indexOf("新品发布会通知"));
		waitFor(() -> String.valueOf(unread - 1).equals(badge(main, 3)));

		final Activity content = next(list);
		// Lets the content screen finish loading its fields before they are read.
		ShadowLooper.idleMainLooper();
		MessageModel shown = model(list, "新品发布会通知");
		assertEquals(shown.mMsgTime, text(content, R.id.message_content_textView_message_sendtime));
		assertEquals("本周五下午两点在公司大会议室举行新品发布会，请各位准时参加。", text(content, R.id.message_content_textView_messsge_content));
		final ViewGroup images = (ViewGroup) content.findViewById(R.id.message_content_linearLayout_container);
		assertEquals(1, images.getChildCount());
		// The one image view gets its drawable asynchronously, so the test polls for it.
		waitFor(() -> ((ImageView) images.getChildAt(0)).getDrawable() != null);
	}

	@Test
	public void deleteOne() throws Exception {
		// Started here, not only in openAsCompanyMember, so the message exists on the server
		// before the login's first sync.
		startBackend();
		final String title = "通知" + System.nanoTime();
		BackendServer.postCompanyMessage(COMPANY, title, "这条要删除");
		MainWindowActivity main = openAsCompanyMember();
		final MessageListActivity list = openMessagesTab(main);
		waitFor(() -> titles(list).contains(title));
		// a quick double tap opens the message twice
		row(list, title).performClick();
		// The intent of the first launch is kept to hand the second screen's result back to the
		// list later.
		Intent opened = ((ShadowActivity) Shadow.extract(main)).peekNextStartedActivity();
		MessageContentActivity first = (MessageContentActivity) next(list);
		row(list, title).performClick();
		MessageContentActivity second = (MessageContentActivity) next(list);
		// Both content screens now hold the same message.
		ShadowLooper.idleMainLooper();

		setOnline(main, false);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		second.mTitleRightButton.performClick();
		assertEquals(main.getString(R.string.messgae_network_error_can_not_delete), toast());
		// Offline, delete only shows a toast; the latest alert dialog stays the same one, so no
		// confirmation was asked.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		setOnline(main, true);

		second.mTitleRightButton.performClick();
		answer(main.getString(R.string.message_delete_notify), DialogInterface.BUTTON_POSITIVE);
		assertTrue(second.isFinishing());
		// The result is delivered by hand, and the list drops the row on receiving it.
		shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(second).getResultIntent());
		assertFalse(titles(list).contains(title));

		// the first screen deletes it again: it is gone
		first.mTitleRightButton.performClick();
		answer(main.getString(R.string.message_delete_notify), DialogInterface.BUTTON_POSITIVE);
		// The server no longer has the message, so the second delete shows a failure dialog, and
		// the screen stays open.
		assertEquals(main.getString(R.string.message_delete_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(first.isFinishing());

		// the server doesn't send it again
		list.mTitleRightButton.performClick();
		// The refresh shows a progress dialog; once it hides, the sync is over and the list can be
		// checked.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertFalse(titles(list).contains(title));
	}

	@Test
	public void deleteMany() throws Exception {
		long n = System.nanoTime();
		final String a = "通知A" + n, b = "通知B" + n, c = "通知C" + n;
		for (String title : new String[] { a, b, c }) {
			BackendServer.postCompanyMessage(COMPANY, title, "批量删除");
		}
		MainWindowActivity main = openAsCompanyMember();
		final MessageListActivity list = openMessagesTab(main);
		waitFor(() -> titles(list).contains(c));
		// The edit icon opens the multi-select edit list for the same messages.
		list.findViewById(R.id.activity_messagelist_myImageView_edit).performClick();
		Intent opened = ((ShadowActivity) Shadow.extract(main)).peekNextStartedActivity();
		MessageEditListActivity edit = (MessageEditListActivity) next(list);
		Button delete = (Button) edit.findViewById(R.id.message_edit_activity_button_delete);
		assertFalse(delete.isEnabled());

		// delete is enabled only while something is checked
		check(edit, a);
		assertTrue(delete.isEnabled());
		// Tapping the same check box again unchecks it.
		check(edit, a);
		assertFalse(delete.isEnabled());
		check(edit, a);
		check(edit, b);
		delete.performClick();
		answer(main.getString(R.string.message_edit_delete_mul), DialogInterface.BUTTON_POSITIVE);
		// Confirming the multi-delete removes both rows from the edit list at once and leaves
		// nothing checked.
		assertFalse(titles(edit).contains(a) || titles(edit).contains(b));
		assertFalse(delete.isEnabled());
		check(edit, c);
		assertTrue(delete.isEnabled());
		check(edit, c);
		assertFalse(delete.isEnabled());

		// select all, then cancel: nothing stays checked
		edit.mTitleLeftButton.performClick();
		// The left title button selects all after a prompt; answering with the negative button
		// clears every check instead.
		answer(main.getString(R.string.message_edit_delete_all), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(delete.isEnabled());
		assertFalse(((CheckBox) row(edit, c).findViewById(R.id.message_edit_list_item_module_checkBox_edit)).isChecked());

		// cancel goes back to the list, which no longer holds them, nor gets them again
		edit.findViewById(R.id.message_edit_activity_button_cancle).performClick();
		assertTrue(edit.isFinishing());
		// The edit screen's result code and intent are passed back by hand, and the list then
		// drops the deleted rows.
		shadowOf(list).receiveResult(opened, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(titles(list).contains(c));
		assertFalse(titles(list).contains(a) || titles(list).contains(b));
		list.mTitleRightButton.performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertFalse(titles(list).contains(a) || titles(list).contains(b));
	}

	private MainWindowActivity openAsCompanyMember() throws Exception {
		startBackend();
		// A fresh mobile per call so registration never meets an existing account.
		mMobile = newMobile("139");
		register(mMobile, "123456", "孙丽", COMPANY);
		MainWindowActivity main = openMainWindow(mMobile, "123456");
		return main;
	}

	private static MessageListActivity openMessagesTab(MainWindowActivity main) {
		main.getTabHost().getTabWidget().getChildAt(3).performClick();
		// The tab's activity is looked up by the tag that the main window's local activity manager
		// uses for the messages tab.
		return (MessageListActivity) main.getLocalActivityManager().getActivity(main.getString(R.string.message));
	}

	/** The titles of the message rows, top down (blank rows left out). */
	private static List<String> titles(Activity list) {
		return titles(listView(list));
	}

	private static List<String> titles(ListView lv) {
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			MessageModel m = (MessageModel) lv.getAdapter().getItem(i);
			// Rows with message id 0 are blank filler rows and carry no title.
			if (m.mMsgID != 0) {
				found.add(m.mMsgTitle);
			}
		}
		return found;
	}

	/** The list view that the message list or the edit list shows. */
	private static ListView listView(Activity activity) {
		// The two screens wrap their list view in different containers; the list view is the
		// container's first child.
		int container = activity instanceof MessageEditListActivity ? R.id.message_edit_activity_linearLayout_list_container
				: R.id.message_activity_linearLayout_list_container;
		return (ListView) ((ViewGroup) activity.findViewById(container)).getChildAt(0);
	}

	/** The row that shows a message of that title, scrolled into view. */
	private static View row(Activity activity, String title) {
		ListView lv = listView(activity);
		int titleView = activity instanceof MessageEditListActivity
				? R.id.message_edit_list_item_module_textView_message_first_line_type
				: R.id.message_list_item_module_second_line_textView;
		// Scrolling to the title's adapter position and idling the looper makes that row a
		// laid-out child, so the visible children can be searched.
		lv.setSelection(titles(lv).indexOf(title));
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (title.equals(((TextView) lv.getChildAt(i).findViewById(titleView)).getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		// Reached when no visible row shows that title.
		throw new AssertionError("no row " + title);
	}

	private static MessageModel model(Activity list, String title) {
		// Turns the title's position among titled rows into an adapter position, assuming blank
		// rows don't come before it.
		return (MessageModel) listView(list).getAdapter().getItem(titles(list).indexOf(title));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void setOnline(Activity activity, boolean online) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online means an active, connected Wi-Fi network; offline means no active network at all.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Taps the check box of that message's row. */
	private static void check(Activity edit, String title) {
		row(edit, title).findViewById(R.id.message_edit_list_item_module_checkBox_edit).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Answers the alert dialog that asks this. */
	private static void answer(String question, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails fast if the latest dialog isn't the expected question, before any button is
		// pressed.
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Idling runs the button's handler and anything it posts, so callers can check the result
		// at once.
		ShadowLooper.idleMainLooper();
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// The toast text is read from the app's custom toast layout; null when no toast has been
		// shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.module_toast_content)).getText().toString();
	}

	/** The count a tab shows, or null. */
	private static String badge(MainWindowActivity main, int tab) {
		TextView count = (TextView) main.getTabViewByIndex(tab).findViewById(R.drawable.message);
		// Null when the tab view has no count view.
		return count == null ? null : count.getText().toString();
	}
}
