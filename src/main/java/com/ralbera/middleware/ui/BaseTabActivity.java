/*
 * Builds a tab screen in which each tab hosts a child activity, with its indicator styled by
 * selection. Once the subclass's onCreate has set the layout, onPostCreate adds the tabs and
 * restores the last selected tab. From then on, every switch runs updateTabsState,
 * setLastestSelectedTabIndex and OnTabChanged. Indicators are built in code as a RelativeLayout
 * with an optional icon over a title, and the subclass only supplies resource ids per index and
 * selection state.
 */
package com.ralbera.middleware.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * BaseTabActivity class
 * 
 * description:以子界面（Intent）为标签页的基础activity。
 * 子类在 onCreate 中 setContentView（布局含 tabhost、tabs、tabcontent），
 * 标签页在 onCreate 结束后（onPostCreate）由 addTabs 添加。
 */
public abstract class BaseTabActivity extends TabActivity {

	/** 主线程的Handler，子线程的结果通过它回到界面 */
	protected Handler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	}

	/**
	 * 子类的 onCreate 已设置好布局与字段，此时添加标签页，选中上次的标签页
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initTabs();
	}

	private void initTabs() {
		TabHost tabHost = getTabHost();
		TabWidget tabWidget = tabHost.getTabWidget();

		int stripRes = getTabStripLineRes();
		// The strip is set only for a positive resource id, so -1 leaves the widget's default.
		if (tabWidget != null && stripRes > 0) {
			tabWidget.setStripEnabled(true);
			tabWidget.setLeftStripDrawable(stripRes);
			tabWidget.setRightStripDrawable(stripRes);
		}

		// If addTabs adds no tab, the saved index fails the bounds check below, and
		// updateTabsState runs over an empty widget and does nothing.
		addTabs();

		// 先读出上次的标签页，再监听切换（添加标签页时的切换不记录）
		int lastIndex = getLastestSelectedTabIndex();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The index is read from the host because tabId is the tab's title, not its
				// position.
				int index = getTabHost().getCurrentTab();
				updateTabsState(index);
				setLastestSelectedTabIndex(index);
				OnTabChanged(index);
			}
		});

		// Selecting the saved tab fires the listener, which styles the tabs and calls back. The
		// else branch styles them directly because no switch happens, for example when lastIndex
		// is -1, out of range, or already current.
		if (tabWidget != null && lastIndex >= 0 && lastIndex < tabWidget.getTabCount()
				&& lastIndex != tabHost.getCurrentTab()) {
			tabHost.setCurrentTab(lastIndex);
		} else {
			updateTabsState(tabHost.getCurrentTab());
		}
	}

	/**
	 * 添加一个标签页，标签为 getString(titleResId)（可用它从 getLocalActivityManager() 取子界面）
	 * 
	 * @param titleResId 标题的资源id
	 * @param iconResId 图标的资源id，-1 为无图标
	 * @param intent 子界面
	 */
	protected void addTab(int titleResId, int iconResId, Intent intent) {
		// The title is also the tab's tag, which is the tabId the change listener receives.
		String title = getString(titleResId);
		TabHost.TabSpec spec = getTabHost().newTabSpec(title);
		spec.setIndicator(createIndicator(title, iconResId));
		spec.setContent(intent);
		getTabHost().addTab(spec);
	}

	/**
	 * 标签：RelativeLayout，含图标 android.R.id.icon 与标题 android.R.id.title
	 */
	private View createIndicator(String title, int iconResId) {
		RelativeLayout indicator = new RelativeLayout(this);
		// 4 dp rounded to whole pixels: at density 1.5, 4 * 1.5 + 0.5 = 6.5, which truncates to 6
		// px.
		int padding = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
		indicator.setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(this);
		icon.setId(android.R.id.icon);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Without an icon the ImageView is kept but GONE, so updateTabsState can still find it by
		// id and show it later.
		if (iconResId > 0) {
			icon.setImageResource(iconResId);
		} else {
			icon.setVisibility(View.GONE);
		}
		indicator.addView(icon, iconParams);

		TextView titleView = new TextView(this);
		titleView.setId(android.R.id.title);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (iconResId > 0) {
			titleParams.addRule(RelativeLayout.BELOW, android.R.id.icon);
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		indicator.addView(titleView, titleParams);
		return indicator;
	}

	/**
	 * 按选中状态设置各标签的背景与图标（子类返回 -1 时不改）
	 */
	private void updateTabsState(int selectedIndex) {
		TabWidget tabWidget = getTabWidget();
		if (tabWidget == null) {
			return;
		}
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			View tab = tabWidget.getChildTabViewAt(i);
			if (tab == null) {
				continue;
			}
			boolean isSelected = (i == selectedIndex);
			int background = getTabBackground(i, isSelected);
			// Ids that are not positive leave the current background or icon unchanged, so -1
			// means no change.
			if (background > 0) {
				tab.setBackgroundResource(background);
			}
			int iconRes = getTabIconRes(i, isSelected);
			if (iconRes > 0) {
				ImageView icon = (ImageView) tab.findViewById(android.R.id.icon);
				if (icon != null) {
					icon.setImageResource(iconRes);
					icon.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 切换到第 index 个标签页
	 */
	public void switchToTab(int index) {
		getTabHost().setCurrentTab(index);
	}

	/**
	 * 第 index 个标签的视图
	 * 
	 * @return 标签视图，index 越界时为 null
	 */
	public RelativeLayout getTabViewByIndex(int index) {
		TabWidget tabWidget = getTabWidget();
		if (tabWidget == null || index < 0 || index >= tabWidget.getTabCount()) {
			return null;
		}
		// The cast holds for tabs added through addTab, whose indicators are RelativeLayouts from
		// createIndicator.
		return (RelativeLayout) tabWidget.getChildTabViewAt(index);
	}

	/**
	 * 添加标签页（用 addTab）
	 */
	protected abstract void addTabs();

	/**
	 * 标签栏下方的线的资源id，-1 为不设置
	 */
	public abstract int getTabStripLineRes();

	/**
	 * 第 index 个标签在选中/未选中时的图标资源id，-1 为保持 addTab 时的图标
	 */
	protected abstract int getTabIconRes(int index, boolean isSelected);

	/**
	 * 第 index 个标签在选中/未选中时的背景资源id，-1 为不设置
	 */
	protected abstract int getTabBackground(int index, boolean isSelected);

	/**
	 * 打开时要选中的标签页，-1 为不指定（第一个标签页）
	 */
	protected abstract int getLastestSelectedTabIndex();

	/**
	 * 记录选中的标签页
	 */
	protected abstract void setLastestSelectedTabIndex(int index);

	/**
	 * 切换了标签页
	 */
	protected abstract void OnTabChanged(int index);
}
