/*
 * Builds a horizontal popup menu from inflated item views, places it below or above an anchor, and
 * reports clicks by action id. The constructor inflates the layout and configures the PopupWindow
 * once. addActionItem appends item views to the track and tags each with its id, and
 * setActionVisible later finds items by that tag. show measures the whole root view before
 * choosing a side, so items, visibility and padding should be set before calling it. A click
 * dismisses the popup first and then passes the id to whichever listener is registered at that
 * moment.
 */
package com.ralbera.cardboo.ui.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbera.cardboo.R;

/**
 * 快捷操作菜单：一行动作项组成的弹出窗口，显示在锚点视图的下方（下方放不下时显示在上方），
 * 箭头指向锚点。点击某项时先关闭菜单，再把该项的动作ID交给监听器。
 * The popup spans the screen width; setPadding moves its content to the right of a left margin.
 */
public class QuickAction {

	/**
	 * 动作项点击回调
	 */
	public interface OnActionItemClickListener {
		public void onItemClick(int actionId);
	}

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private PopupWindow mWindow = null;
	private View mRootView = null;
	private ViewGroup mTrack = null;
	private ImageView mArrowUp = null;
	private ImageView mArrowDown = null;
	private OnActionItemClickListener mListener = null;

	public QuickAction(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		mRootView = mInflater.inflate(R.layout.module_quickaction, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 透明背景，点击窗口外部时关闭
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * 设置菜单内容的内边距（左边距即菜单显示的起始位置）
	 */
	public void setPadding(int left, int top, int right, int bottom) {
		if (mRootView != null) {
			mRootView.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * 添加一个动作项，按添加的顺序从左到右排列
	 */
	public void addActionItem(final ActionItem action, LinearLayout.LayoutParams params) {
		if (action == null || mTrack == null) {
			return;
		}
		View container = mInflater.inflate(R.layout.module_quickaction_item, null);
		ImageView icon = (ImageView) container.findViewById(R.id.iv_icon);
		TextView title = (TextView) container.findViewById(R.id.tv_title);

		if (action.getIcon() != null) {
			icon.setImageDrawable(action.getIcon());
		} else {
			icon.setVisibility(View.GONE);
		}
		if (action.getTitle() != null) {
			title.setText(action.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}

		// The boxed id is the key that findViewWithTag uses in setActionVisible; if two items
		// share an id, only the first one found there is toggled.
		container.setTag(Integer.valueOf(action.getActionId()));
		container.setFocusable(true);
		container.setClickable(true);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means a listener that opens another dialog or
				// popup does so after this window is gone; the listener is read at click time, not
				// when the item is added.
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(action.getActionId());
				}
			}
		});

		if (params != null) {
			mTrack.addView(container, params);
		} else {
			mTrack.addView(container);
		}
	}

	/**
	 * 显示或隐藏指定动作ID的项，没有该项时不做任何事
	 */
	public void setActionVisible(int actionId, boolean visible) {
		if (mTrack == null) {
			return;
		}
		View item = mTrack.findViewWithTag(Integer.valueOf(actionId));
		if (item != null) {
			item.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * 在锚点视图下方显示菜单，下方空间不够时显示在上方
	 */
	public void show(View anchor) {
		if (anchor == null || mWindow == null) {
			return;
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		// 两个箭头一样高，只显示一个时量出菜单高度
		mArrowUp.setVisibility(View.VISIBLE);
		mArrowDown.setVisibility(View.GONE);
		// UNSPECIFIED lets the content report its natural height whatever the screen size; that
		// height is used only to choose the side and the y offset.
		mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootHeight = mRootView.getMeasuredHeight();
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		int anchorBottom = location[1] + anchor.getHeight();
		// Example: screen 1920, anchor top 1700 and height 100, menu 300: space below is 120 < 300
		// and 1700 >= 300, so onTop is true and y = 1400; if neither side fits, the menu stays
		// below.
		boolean onTop = (screenHeight - anchorBottom) < rootHeight && location[1] >= rootHeight;
		int y = onTop ? location[1] - rootHeight : anchorBottom;

		// Below the anchor the up arrow points at it, and above it the down arrow does; the x
		// passed is the anchor's horizontal middle on screen.
		showArrow(onTop ? mArrowDown : mArrowUp, onTop ? mArrowUp : mArrowDown,
				location[0] + anchor.getWidth() / 2);

		// x is 0 because the window spans the screen width; horizontal placement comes from the
		// root's left padding and the arrow margin.
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, y);
	}

	public void dismiss() {
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}

	/**
	 * 显示指向锚点水平中心的箭头，隐藏另一个
	 */
	private void showArrow(ImageView shown, ImageView hidden, int centerX) {
		if (hidden != null) {
			hidden.setVisibility(View.GONE);
		}
		if (shown == null) {
			return;
		}
		shown.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = shown.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			int arrowWidth = shown.getDrawable() != null ? shown.getDrawable().getIntrinsicWidth() : 0;
			// The margin is measured inside the root's padding, so the left padding is subtracted;
			// e.g. center 500, padding 40 and an arrow 30 wide give 445, and negative results are
			// clamped to 0.
			int left = centerX - mRootView.getPaddingLeft() - arrowWidth / 2;
			((ViewGroup.MarginLayoutParams) params).leftMargin = left > 0 ? left : 0;
			shown.setLayoutParams(params);
		}
	}
}
