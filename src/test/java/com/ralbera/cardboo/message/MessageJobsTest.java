package com.ralbera.cardboo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.activity.MessageListActivity;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.host.HostTestBase;

import backend.BackendServer;

/** The message jobs, from the app's start, as a member of the try-out account's company (seed.json). */
public class MessageJobsTest extends HostTestBase {

	private static final String COMPANY = "示例科技有限公司";

	private String mMobile;

	@Test
	public void syncAndList() throws Exception {
		MainWindowActivity main = openAsCompanyMember();
		final MessageListActivity list = openMessagesTab(main);
		// the sync at start brought the company's messages
		waitFor(() -> titles(list).contains("新品发布会通知"));

		final String title = "通知" + System.nanoTime();
		BackendServer.postCompanyMessage(COMPANY, title, "今天下午开会");
		BackendServer.sendCard("13800000001", mMobile);
		list.mTitleRightButton.performClick();
		waitFor(() -> !titles(list).isEmpty() && title.equals(titles(list).get(0)));
		System.out.println(screen(main));
		// the card sent with them is a new card of the card book
		assertEquals("1", badge(main, 0));
		assertEquals(String.valueOf(titles(list).size()), badge(main, 3));

		// the timed sync
		final String later = "通知" + System.nanoTime();
		BackendServer.postCompanyMessage(COMPANY, later, "明天放假");
		((Runnable) ReflectionHelpers.getField(main, "mTimeTask")).run();
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(later, titles(list).get(0));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		System.out.println(n.extras);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		MainWindowActivity again = (MainWindowActivity) Robolectric.buildActivity(MainWindowActivity.class, open).setup().get();
		assertEquals(3, again.getTabHost().getCurrentTab());
		assertTrue(again.getCurrentActivity() instanceof MessageListActivity);
	}

	private MainWindowActivity openAsCompanyMember() throws Exception {
		startBackend();
		mMobile = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		BackendServer.registerUser(mMobile, "123456", "孙丽", COMPANY);
		return openMainWindow(mMobile, "123456");
	}

	private static MessageListActivity openMessagesTab(MainWindowActivity main) {
		main.getTabHost().getTabWidget().getChildAt(3).performClick();
		return (MessageListActivity) main.getLocalActivityManager().getActivity(main.getString(R.string.message));
	}

	/** The titles of the message rows, top down (blank rows left out). */
	private static List<String> titles(Activity list) {
		ListView lv = (ListView) ((android.view.ViewGroup) list.findViewById(
				R.id.message_activity_linearLayout_list_container)).getChildAt(0);
		List<String> found = new ArrayList<String>();
		for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
			MessageModel m = (MessageModel) lv.getAdapter().getItem(i);
			if (m.mMsgID != 0) {
				found.add(m.mMsgTitle);
			}
		}
		return found;
	}

	/** The count a tab shows, or null. */
	private static String badge(MainWindowActivity main, int tab) {
		TextView count = (TextView) main.getTabViewByIndex(tab).findViewById(R.drawable.message);
		return count == null ? null : count.getText().toString();
	}
}
