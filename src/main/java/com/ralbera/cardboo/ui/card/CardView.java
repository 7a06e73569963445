/*
 * Draws a card from a CardModel as a background image plus one child per template attribute. The
 * children are placed by the shared ICardItem handler using scale factors. The factors map the
 * fixed 450x270 design size (270x450 for vertical cards) onto the layout size minus padding.
 * setCard builds the views and adds them. updateCard reuses the tagged background, removes
 * children whose tags no longer match the template, and then asks the handler to update the rest.
 */
package com.ralbera.cardboo.ui.card;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.TemplateAttrModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.card.item.CardItem;
import com.ralbera.cardboo.ui.card.item.ICardItem;

import java.util.LinkedList;
import java.util.List;

public class CardView extends RelativeLayout {
	/**
	 * Template design units; each scale factor is the layout size divided by one of these. For
	 * example, a 900 px wide layout gives mScaleX 2.0.
	 */
	private final int KHH_TEMPLATE_FIX_WIDTH = 450; // 模板设计时的默认宽
	private final int KHH_TEMPLATE_FIX_HEIHGT = 270; // 模板设计时的默认高
	private final static String JHH_CARD_VIEW_TAG_TEMPLAE = "tag_template"; //名片模板标签

	private CardModel mCard = null;
	private Context mContext = null;
	private boolean mIsVerticalCard = false;

	private double mScaleX = 1.0; // 宽度方向的缩放比例
	private double mScaleY = 1.0; // 高度方向的缩放比例
	/**
	 * Set to the swapped design size in countScale when the card is vertical.
	 */
	private int mRealWidth = KHH_TEMPLATE_FIX_WIDTH; // 名片真实宽度
	private int mRealHeight = KHH_TEMPLATE_FIX_HEIHGT; // 名片真实高度

	/**
	 * Hold MATCH_PARENT (-1) until the view's layout params are read; countScale replaces -1 with
	 * the display size and then subtracts padding in place.
	 */
	private int mLayoutWidth = LayoutParams.MATCH_PARENT;   //布局宽度
	private int mLayoutHeight = LayoutParams.MATCH_PARENT;   //布局高度

	/**
	 * Handed to MyImageView.setImageURI while the background loads; only the five-argument setCard
	 * sets it.
	 */
	private View mProgressBar = null;

	public CardView(Context context) {
		super(context);
		this.mContext = context;
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * @Title: setCard
	 * @Description: 设置名片信息
	 * @param card
	 *            : 名片对象
	 * @param isNeedLinkfy
	 *            : 当前的item内容是否需要通话和邮箱功能 true: 需要 false: 不需要
	 * @return void
	 */
	public void setCard(CardModel card, boolean isNeedLinkfy,
			boolean isNeedTimer, boolean isVertical) {
		if (card == null) {
			return;
		}

		this.mCard = card;
		this.mIsVerticalCard = isVertical;

		// loadBackground adds a new background view on every call, so refreshing a card that is
		// already built goes through updateCard instead.
		loadCard(isNeedLinkfy, isNeedTimer);
	}

	/**
	 * @Title: setCard
	 * @Description: 设置名片信息
	 * @param progressBar: 上层进度条
	 * @param card
	 *            : 名片对象
	 * @param isNeedLinkfy
	 *            : 当前的item内容是否需要通话和邮箱功能 true: 需要 false: 不需要
	 * @return void
	 */
	public void setCard(View progressBar, CardModel card,
			boolean isNeedLinkfy, boolean isNeedTimer, boolean isVertical) {
		if (card == null) {
			return;
		}

		this.mCard = card;
		this.mProgressBar = progressBar;
		this.mIsVerticalCard = isVertical;

		loadCard(isNeedLinkfy, isNeedTimer);
	}

	/**
	 * @Title: updateCard
	 * @Description: 更新名片信息
	 * @param card
	 *            : 名片对象
	 * @param isNeedLinkfy
	 *            : 当前的item内容是否需要通话和邮箱功能 true: 需要 false: 不需要
	 * @return void
	 */
	public void updateCard(CardModel card, boolean isNeedLinkfy) {
		if (card == null) {
			return;
		}

		this.mCard = card;

		loadUpdatedCard(isNeedLinkfy);
	}

	/**
	 * The layout size is read first because countScale depends on it. The background is added
	 * before the items, so children added later draw above it.
	 */
	private void loadCard(boolean isNeedLinkfy, boolean isNeedTimer) {
		if (mCard == null) {
			return;
		}

		//设置布局参数
		if (getLayoutParams() != null)
		{
			mLayoutWidth = getLayoutParams().width;
			mLayoutHeight = getLayoutParams().height;
		}
		
		//加载布局背景
		loadBackground(isNeedTimer);

		countScale();

		loadItemList(isNeedLinkfy);
	}

	private void loadUpdatedCard(boolean isNeedLinkfy) {
		if (mCard == null) {
			return;
		}

		// Re-reading the params undoes the padding that the previous countScale subtracted, so it
		// is not subtracted twice. updateCard expects layout params to be set already.
		mLayoutWidth = getLayoutParams().width;
		mLayoutHeight = getLayoutParams().height;

		// 加载布局背景
		loadUpdatedBackground();

		countScale();

		loadUpdatedItemList(isNeedLinkfy);
	}

	private void loadBackground(boolean isNeedTimer) {
		// 创建背景并添加背景
		MyImageView bgView = new MyImageView(mContext);
		if (bgView == null) {
			return;
		}

		// 设置背景标签，便于更新背景
		bgView.setTag(JHH_CARD_VIEW_TAG_TEMPLAE);
		setBackgroundImage(bgView, isNeedTimer);

		addView(bgView);
	}

	/**
	 * @Title: loadUpdatedBackground
	 * @Description: 加载模板背景
	 * @return void
	 */
	public void loadUpdatedBackground() {
		// Finds the background created by loadBackground through its tag; it does nothing if the
		// card was never loaded.
		MyImageView bgView = (MyImageView) findViewWithTag(JHH_CARD_VIEW_TAG_TEMPLAE);
		if (bgView == null) {
			return;
		}

		setBackgroundImage(bgView, false);
	}
	
	/**
	 * Same as loadUpdatedBackground() but through the three-argument overload; the timer is off in
	 * both.
	 */
	public void loadUpdatedBackground(boolean isShowNetTips) {
		MyImageView bgView = (MyImageView) findViewWithTag(JHH_CARD_VIEW_TAG_TEMPLAE);
		if (bgView == null) {
			return;
		}

		setBackgroundImage(bgView, false, isShowNetTips);
	}

	/**
	 * 添加背景图片
	 * 
	 * @param bgView
	 *            ：背景视图
	 * @param isNeedTimer
	 *            : true :需要timer false:不需要timer
	 * @return void
	 */
	private void setBackgroundImage(MyImageView bgView, boolean isNeedTimer) {
		// With no template or an empty URL, the method returns early and the current image stays.
		if (bgView == null || mCard == null || mCard.mTemplate == null
				|| mCard.mTemplate.mBackgroundURL == null
				|| mCard.mTemplate.mBackgroundURL.length() <= 0) {
			return;
		}

		// 加载背景图片
		bgView.setScaleType(ImageView.ScaleType.FIT_XY);
		// On both load paths this runs before countScale, so the size comes straight from the
		// layout params, without padding removed.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mLayoutWidth, mLayoutHeight);
		bgView.setLayoutParams(params);
		
		Uri uri = Uri.parse(mCard.mTemplate.mBackgroundURL);
		
		bgView.setNeedStartTimer(isNeedTimer);
		bgView.setImageURI(uri, mProgressBar);
	}

	private void setBackgroundImage(MyImageView bgView, boolean isNeedTimer, boolean isShowNetTips) {
		if (bgView == null || mCard == null || mCard.mTemplate == null
				|| mCard.mTemplate.mBackgroundURL == null
				|| mCard.mTemplate.mBackgroundURL.length() <= 0) {
			return;
		}

		// 加载背景图片
		bgView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mLayoutWidth, mLayoutHeight);
		bgView.setLayoutParams(params);
		
		Uri uri = Uri.parse(mCard.mTemplate.mBackgroundURL);
		
		bgView.setNeedStartTimer(isNeedTimer);
		bgView.setImageURI(uri, mProgressBar);
	}
	
	/**
	 * @Title: countScale
	 * @Description: 计算缩放比例
	 * @return void
	 */
	private void countScale() {
		// -1 is MATCH_PARENT and is replaced by the display size, which needs mContext to be an
		// Activity. WRAP_CONTENT (-2) is not replaced; it turns negative after padding, so that
		// scale keeps its previous value.
		if (-1 == mLayoutHeight || -1 == mLayoutWidth) {
			Display display = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay();

			if (display != null) {
				if (-1 == mLayoutHeight) {
					mLayoutHeight = display.getHeight();
				}

				if (-1 == mLayoutWidth) {
					mLayoutWidth = display.getWidth();
				}
			}
		}

		// 修正宽度与高度
		mLayoutWidth = mLayoutWidth - getPaddingLeft() - getPaddingRight();
		mLayoutHeight = mLayoutHeight - getPaddingBottom() - getPaddingTop();

        // 如果是竖卡，则交换宽高
        if ( mIsVerticalCard ) {
        	// A vertical card uses a 270 wide by 450 high design, so a 540 px wide layout gives
        	// mScaleX 2.0.
        	mRealHeight = KHH_TEMPLATE_FIX_WIDTH;
        	mRealWidth = KHH_TEMPLATE_FIX_HEIHGT;
        }

		if ( mLayoutWidth > 0 && mRealWidth > 0)
		{
			// For example, a 900 px wide layout with no padding gives 900 / 450 = 2.0.
			mScaleX = (mLayoutWidth * 1.0) / mRealWidth;
		}

		if (mLayoutHeight > 0 && mRealHeight > 0)
		{
			//如果 size * 0.86 在 319 到 320 之间，名片高度缩小10%
			if ( (((MainWindowActivity.size) * 0.86) <= 320) && (((MainWindowActivity.size) * 0.86) >= 319) )
			{
				mScaleY = (mLayoutHeight * 0.9) / mRealHeight;
			}
			else
			{
				mScaleY = (mLayoutHeight * 1.0) / mRealHeight;
			}
		}
	}

	/**
	 * @Title: loadItemList
	 * @Description: 加载子视图
	 * @param blAddLinkify
	 *            : 是否需要添加call和email功能
	 * @return void
	 */
	private void loadItemList(boolean blAddLinkify) {
		// 遍历添加子视图
		if (mCard == null || mCard.mTemplate == null
				|| mCard.mTemplate.mAttrList == null
				|| mCard.mTemplate.mAttrList.size() <= 0) {
			return;
		}

		ICardItem itemHandler = CardItem.getInstance();
		if (itemHandler == null)
		{
			return;
		}

		// 往当前名片模板添加子视图
		for (TemplateAttrModel item : mCard.mTemplate.mAttrList) {
			// Attributes are handled in mAttrList order, each with the same card and scale
			// factors.
			itemHandler.addChildView(this, mCard, item, mScaleX, mScaleY,
					blAddLinkify);
		}
	}

	private void loadUpdatedItemList(boolean blAddLinkify) {
		if (mCard == null || mCard.mTemplate == null
				|| mCard.mTemplate.mAttrList == null
				|| mCard.mTemplate.mAttrList.size() <= 0) {
			return;
		}

		// Pruning runs first, so the handler only updates children whose tags match the current
		// template.
		removeUnUsedTemplateItem();

		ICardItem itemHandler = CardItem.getInstance();
		if (itemHandler == null)
		{
			return;
		}

		// 更新当前名片模板的子视图
		for (TemplateAttrModel item : mCard.mTemplate.mAttrList) {
			itemHandler.updateChildView(this, mCard, item, mScaleX, mScaleY,
					blAddLinkify);
		}
	}

	/**
	 * @Method: removeUnUsedTemplateItem
	 * @Description: 移除无用的模板视图
	 * @return void
	 */
	private void removeUnUsedTemplateItem() {
		List<String> tagNameList;
		tagNameList = new LinkedList<String>();
		if (tagNameList == null) {
			return;
		}

		// 将需要匹配的ID加入到队列中
		tagNameList.add(JHH_CARD_VIEW_TAG_TEMPLAE);
		for (TemplateAttrModel item : mCard.mTemplate.mAttrList) {
			// Each attribute name is the tag its child view is expected to carry; the comparison
			// ignores case.
			tagNameList.add(item.mName);
		}

		// 对视图中的子元素进行循环查找
		boolean isExist = false;
		int childNum = getChildCount();
		for (int index = 0; index < childNum; index++) {
			View view = getChildAt(index);
			if (view == null) {
				continue;
			}

			String tag = (String) view.getTag();
			if (tag == null) {
				removeView(view);
				// 移除后后续子视图前移，需重新检查当前位置
				index--;
				// The loop bound shrinks with each removal, so the loop stops at the new child
				// count.
				childNum--;
			} else {
				isExist = false;
				for (String compareTag : tagNameList) {
					if (compareTag == null) {
						continue;
					}

					// 与视图中的元素进行循环查找
					if (compareTag.equalsIgnoreCase(tag) == true) {
						// A matched name is taken off the list, so each name keeps at most one
						// child. For example, with two children tagged "name" and one "name"
						// attribute, the first is kept and the second removed. Removing during the
						// loop works because the loop breaks right away.
						tagNameList.remove(compareTag);
						isExist = true;
						break;
					}
				}

				if (isExist == false) {
					removeView(view);
					// 移除后后续子视图前移，需重新检查当前位置
					index--;
					childNum--;
				}
			}
		}
	}

	/**
	 * @Title: getTemplateRefresh
	 * @Description: 获取背景刷新标志
	 * @return boolean： #true:刷新# #false:不刷新#
	 */
	public boolean getTemplateRefresh()
	{
		// The refresh flag comes from the background view; without a background the result is
		// false.
		MyImageView bgView = (MyImageView) findViewWithTag(JHH_CARD_VIEW_TAG_TEMPLAE);
		if (bgView == null)
		{
			return false;
		}
		
		return bgView.getRefreshedFlag();
	}
}
