/*
 * Shadows that Robolectric loads in place of its own for tabs, activity groups and broadcast
 * receivers, so that the framework's own TabHost and LocalActivityManager code runs under the
 * tests. ParentActivity reads the activity's mParent field. RealActivityGroup and RealTabActivity
 * extend it, so the same getParent holds for activity groups and tab activities. OwnerReceiver
 * relies on ACTIVITIES, which HostTestBase fills from lifecycle callbacks: each delivered
 * broadcast searches those activities for the one holding the receiver and passes it on as the
 * context.
 */
package com.ralbera.cardboo.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Android host's tab set-up: Robolectric's own TabHost, TabSpec, ActivityGroup and TabActivity
 * shadows fake the tabs (intent tabs never start) and its getParent() gives null for children.
 * These replace them, so that the real framework code runs and child activities see their tab host.
 */
public final class HostShadows {

	/**
	 * No instances; the class only groups the shadows.
	 */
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
		/**
		 * Reads the field itself rather than any state the shadow keeps, so whatever the framework
		 * stored on the activity is what callers get.
		 */
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** The activities alive now, kept by HostTestBase. */
	static final List<Activity> ACTIVITIES = new ArrayList<Activity>();

	/**
	 * A receiver that an activity registered gets that activity as its context, as Android hands it;
	 * Robolectric hands it the application's context, which its root activities share. The owner is
	 * the live activity that keeps the receiver in a field.
	 */
	@Implements(BroadcastReceiver.class)
	public static class OwnerReceiver extends ShadowBroadcastReceiver {
		@RealObject
		private BroadcastReceiver realReceiver;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			super.onReceive(owner(context), intent, abort);
		}

		/**
		 * Walks each live activity's class chain up to Activity, not including it. Every instance
		 * field whose type can hold the receiver is compared by identity, and the first match
		 * wins, so the list order decides when two activities hold the same receiver. With no
		 * match, the context passed in is kept.
		 */
		private Context owner(Context context) {
			for (Activity activity : ACTIVITIES) {
				for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
					for (Field field : c.getDeclaredFields()) {
						if (!Modifier.isStatic(field.getModifiers()) && field.getType().isInstance(realReceiver)
								&& ReflectionHelpers.getField(activity, field.getName()) == realReceiver) {
							return activity;
						}
					}
				}
			}
			return context;
		}
	}

	/**
	 * Extending ParentActivity makes getParent read mParent for activity groups and, through
	 * RealTabActivity, for tab activities too.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}
}
