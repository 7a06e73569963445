/*
 * Launches the app on a first run and checks the guide screen: four page dots with the first
 * highlighted, paging to the second page moves the highlight to the second dot, and the guide's
 * button starts the log-in screen.
 */
package com.ralbera.cardboo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.host.HostTestBase;

public class CardbooGuideActivityTest extends HostTestBase {

	@Test
	public void firstRunShowsTheGuideWhosePagingMovesTheDotAndWhoseButtonOpensLogIn() throws Exception {
		Activity guide = launch();
		assertEquals(CardbooGuideActivity.class, guide.getClass());
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.activity_guide_linearLayout_bottom);
		assertEquals(4, dots.getChildCount());
		assertEquals(R.drawable.point_hightlight, drawableOf(dots, 0));

		ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_card_start_guide_viewpager);
		pager.setCurrentItem(1, false);
		// The dot drawables are swapped by the pager's page-change handling, so the main looper is
		// idled before the dots are read.
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.point_normal, drawableOf(dots, 0));
		assertEquals(R.drawable.point_hightlight, drawableOf(dots, 1));

		guide.findViewById(R.id.module_guide_image_view_button).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads the resource a dot's drawable was created from, so the assertions compare resource ids
	 * instead of drawable objects.
	 */
	private static int drawableOf(LinearLayout dots, int index) {
		return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
	}
}
