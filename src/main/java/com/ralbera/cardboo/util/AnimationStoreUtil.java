/*
 * Loads the app's animation resources through AnimationUtils, one static method per resource. Each
 * method returns null instead when no Context is given. Each call inflates a new Animation, so a
 * caller can change or run its result without affecting results from other calls.
 */
package com.ralbera.cardboo.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralbera.cardboo.R;

public class AnimationStoreUtil {

	/**
	 * Loads R.anim.shake; callers must handle a null result.
	 */
	public static Animation Shake( Context context )
	{
		if (context == null)
		{
			return null;
		}
		
		Animation shake = 
				AnimationUtils.loadAnimation(context, 
						R.anim.shake);
		return shake;
		
	}
	
	 /**
	  * The four push methods differ only in the resource they load.
	  */
	 public static Animation pushLeftIn(Context context)
	 {
		if (context == null)
		{
			return null;
		}

		Animation push = 
				AnimationUtils.loadAnimation(context, 
						R.anim.push_left_in);
		return push;
	}

	 public static Animation pushLeftOut(Context context)
	 {
		if (context == null)
		{
			return null;
		}

		Animation push = 
				AnimationUtils.loadAnimation(context, 
						R.anim.push_left_out);
		return push;
	}

	 public static Animation pushRightIn(Context context)
	 {
		if (context == null)
		{
			return null;
		}

		Animation push = 
				AnimationUtils.loadAnimation(context, 
						R.anim.push_right_in);
		return push;
	}

	 public static Animation pushRightOut(Context context)
	 {
		if (context == null)
		{
			return null;
		}

		Animation push = 
				AnimationUtils.loadAnimation(context, 
						R.anim.push_right_out);
		return push;
	}
}
