package com.ralbera.cardboo.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's tab set-up: Robolectric's own TabHost, TabSpec, ActivityGroup and TabActivity
 * shadows fake the tabs (intent tabs never start) and its getParent() gives null for children.
 * These replace them, so that the real framework code runs and child activities see their tab host.
 */
public final class HostShadows {

	private HostShadows() {
	}

	/** Lets the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Lets the real TabHost.TabSpec run. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** getParent() answers the activity's real parent, the tab host for a tab's child. */
	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * The context each registered receiver was registered on, where Robolectric's own record can't
	 * tell it: a root activity here shares the application's context.
	 */
	static final Map<BroadcastReceiver, Context> OWNERS = new IdentityHashMap<BroadcastReceiver, Context>();

	/**
	 * A registered receiver gets the context it was registered on, as Android hands it (the activity
	 * for an activity's receiver); Robolectric hands it the sender's.
	 */
	@Implements(BroadcastReceiver.class)
	public static class RegisteredContextReceiver extends ShadowBroadcastReceiver {
		@RealObject
		private BroadcastReceiver realReceiver;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			Context owner = OWNERS.get(realReceiver);
			if (owner == null) {
				for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
					if (w.broadcastReceiver == realReceiver) {
						// a tab's child activity has a context of its own, whose outer context is the activity
						owner = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
					}
				}
			}
			super.onReceive(owner != null ? owner : context, intent, abort);
		}
	}

	/** Gives the receivers registered since the last call, on the application's context, to this owner. */
	static void claimReceivers(Context owner) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			Context outer = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
			if (!OWNERS.containsKey(w.broadcastReceiver) && outer == RuntimeEnvironment.getApplication()) {
				OWNERS.put(w.broadcastReceiver, owner);
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}
}
