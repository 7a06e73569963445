package com.ralbera.cardboo.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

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

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}
}
