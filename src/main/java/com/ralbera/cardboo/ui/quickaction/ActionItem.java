/*
 * Immutable holder for one quick-action entry; QuickAction uses the id as the item view's tag and
 * click payload, and hides the icon or title view when either is null.
 */
package com.ralbera.cardboo.ui.quickaction;

import android.graphics.drawable.Drawable;

/**
 * 快捷菜单中的一项：动作ID、文字（可为null）和图标
 */
public class ActionItem {
	private int mActionId = -1;
	private String mTitle = null;
	private Drawable mIcon = null;

	public ActionItem(int actionId, String title, Drawable icon) {
		mActionId = actionId;
		mTitle = title;
		mIcon = icon;
	}

	public int getActionId() {
		return mActionId;
	}

	public String getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
