/*
 * Binds CardModel entries to rows inflated from a list-item layout, filling in the logo, new
 * badge, name, title, company and a selection checkbox. getChildView inflates fresh rows and
 * updateChildView rebinds recycled ones, and both go through initView, which also wires click and
 * long-press handling. Depending on the shared params, a click goes to the callback, opens a quick
 * action popup, or toggles a selection kept in both mSelectList and each card's mIsSelected. A
 * logo comes from the local cache when a cached file exists; otherwise it is downloaded and
 * applied to whichever row still carries that URL as its tag.
 */
package com.ralbera.cardboo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.http.CacheImpl;
import com.ralbera.cardboo.http.HttpNormalImage;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.quickaction.ActionItem;
import com.ralbera.cardboo.ui.quickaction.QuickAction;
import com.ralbera.middleware.cache.ImageCache;
import com.ralbera.middleware.http.InterfaceCache;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.FileUtil;
import com.ralbera.middleware.util.SystemUtil;

import java.util.ArrayList;

public class ContactCardListAdapter extends BaseCardListAdapter<CardModel> {

    protected LayoutInflater mInflater = null;

    // 图片显示左右空接
    private final int KHH_FIX_IAMGE_WIDTH = 9;

    public ContactCardListAdapter(Context context, BaseCardListAdapterParams params) {
        super(context, params);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    protected View getChildView(CardModel card) {

        // 创建一个RelativeLayout列表容器对象
        View view = null;

        // 先判断适配器是否内为空
        if (mInflater != null && card != null) {
            // 获取模块的视图对象
            view = mInflater.inflate(getViewResId(), null);

            // 如果获取到了视图对象，则初始化项目
            if (view != null) {
                initView(view, card);

            } else {
                // When inflation yields nothing, or when the inflater or the card is null, the
                // base class's mView is returned instead.
                view = mView;
            }

        } else {// 如果适配器为空
            view = mView;
        }
        // 返回视图对象
        return view;

    }

    private int getViewResId() {
        return R.layout.module_card_list_item;
    }

    private int getLogoImageViewResId() {
        return R.id.module_card_list_item_myImageView_logo;
    }

    private int getNewIconImageViewResId() {
        return R.id.module_card_list_item_myImageView_new;
    }

    private int getNameTextViewResId() {
        return R.id.module_card_list_item_textView_name;
    }

    private int getCompanyTextViewResId() {
        return R.id.module_card_list_item_textView_company;
    }

    private int getTitleTextViewResId() {
        return R.id.module_card_list_item_textView_title;
    }

    private int getCheckBoxViewResId() {
        return R.id.module_card_list_item_checkBox;
    }

    protected void initView(View view, CardModel card) {
        // Cards with an mID of 0 are not bound at all, so a row passed to updateChildView keeps
        // whatever the previous card set on it.
        if (view == null || card == null || card.mID == 0) {
            return;
        }

        // 为单个视图项目添加回调函数
        initItemOnClickListener(view, card);

        // 为单个视图添加长按回调函数
        initItemOnLongPressListener(view, card);

        // 初始化logo图像
        initLogo(view, card);

        // 初始化新卡图标
        initNewIcon(view, card);

        // 初始化名字
        initName(view, card);

        // 初始化头衔
        initTitle(view, card);

        // 初始化公司
        initCompany(view, card);

        // In checkbox mode initItemOnClickListener sets nothing, and initCheckBox installs the row
        // click that toggles selection instead.
        initCheckBox(view, card);
    }

    /**
     * 初始化各个视图项目的单击事件回调函数
     */
    private void initItemOnClickListener(final View view, final CardModel card) {
        // Skipped in checkbox mode, where initCheckBox owns the row click.
        if (view == null || null == card || mParams == null || mParams.isShowCheckBox) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mParams != null && mParams.mCallback != null) {

                    // A card with mID -1 opens the quick action popup when that popup is enabled;
                    // every other card, or -1 with the popup disabled, goes to onListSingleClick.
                    if (-1 == card.mID && mParams.isShowQuickAction) {
                        showQuickAction(view, card);
                    } else {
                        mParams.mCallback.onListSingleClick(view, card);
                    }

                }
            }
        });
    }

    /**
     * 为各个视图项目添加长按回调函数
     */
    private void initItemOnLongPressListener(final View view, final CardModel card) {
        if (view == null || mParams == null || mParams.mCallback == null) {
            return;
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean flag = false;
                // Returns true only after showing the popup, which consumes the long press;
                // otherwise the callback is told and false leaves the event unconsumed.
                if (mParams.isShowQuickAction) {
                    showQuickAction(view, card);
                    flag = true;
                } else {
                    if (mParams != null && mParams.mCallback != null) {
                        mParams.mCallback.onListLongPress(view, card);
                    }
                }
                return flag;
            }
        });
    }

    /**
     * 负责初始化logo内容的函数
     * 
     * @param view
     * @param card
     */
    protected void initLogo(final View view, final CardModel card) {
        if (view == null || card == null) {
            return;
        }
        MyImageView logo = (MyImageView) view.findViewById(getLogoImageViewResId());
        if (logo == null) {
            return;
        }
        // The placeholder logo is set first so that a recycled row does not keep the previous
        // card's image while the real one loads; the URL tag is what downloadImage later uses to
        // find this view.
        logo.setImageResource(R.drawable.logopic);
        logo.setTag(card.mLogoURL);
        logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mParams.isShowQuickAction) {
                    showQuickAction(view, card);
                }
            }
        });

        // On SDK levels below 8 the placeholder stays, and no cached or downloaded logo is
        // applied.
        if (SystemUtil.getSdkLevel() < 8) {
            return;
        }
        boolean isFinish = checkImageIsDownLoadFinish(logo, card.mLogoURL);
        if (!isFinish) {
            downloadImage(card.mLogoURL);
        }
    }

    private void downloadImage(String url) {

        HttpNormalImage imageDownload = HttpNormalImage.getInstance(mContext);

        if (imageDownload != null) {
            imageDownload.get(url, imageDownload.new CallBack() {

                @Override
                public void downloadOk(String url, String path) {
                    // The download finishes later, so the view is found again by its tag; if the
                    // row has since been rebound to another card, no view carries this URL and
                    // nothing is drawn.
                    if (mListView == null) {
                        return;
                    }

                    MyImageView logo = (MyImageView) mListView.findViewWithTag(url);

                    if (logo != null) {
                        setBitmapFromCache(logo, path);
                    }

                }
            }, null);
        }

    }

    protected void setBitmapFromCache(MyImageView logo, String resourcePath) {
        ImageCache imageCache = ImageCache.getInstance();
        if (imageCache != null) {
            ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
            // The cached file is requested at the logo's layout-param width and height, and the
            // view is left unchanged if no bitmap comes back.
            Bitmap bitmap = imageCache.getImageFromCache(resourcePath, layoutParams.width, layoutParams.height);
            if (bitmap != null) {
                logo.setImageBitmap(bitmap);
            }
        }
    }

    private boolean checkImageIsDownLoadFinish(MyImageView image, String url) {
        // Counts as finished only when the cache maps the URL to a path whose file still exists,
        // and in that case the bitmap is applied here as a side effect, so initLogo downloads only
        // on false; a null or blank URL or a missing context also gives false.
        if (url == null || url.trim().length() <= 0 || mContext == null) {
            return false;
        }

        // 获取缓存接口
        InterfaceCache cacheImpl = CacheImpl.getInstance(mContext);
        if (cacheImpl == null) {
            return false;
        }

        // 获取缓存中的信息
        String path = cacheImpl.get(url);
        if (path == null || !FileUtil.isFileExist(path)) {
            return false;
        }

        setBitmapFromCache(image, path);
        return true;
    }

    /**
     * 初始化new卡图标
     * 
     * @param view
     * @param card
     */
    protected void initNewIcon(View view, CardModel card) {
        if (view == null || card == null) {
            return;
        }

        MyImageView newIcon = (MyImageView) view.findViewById(getNewIconImageViewResId());
        if (newIcon == null) {
            return;
        }

        if (card.mIsNewCard) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化name
     * 
     * @param view
     * @param card
     */
    protected void initName(View view, CardModel card) {
        if (view == null || card == null) {
            return;
        }

        TextView textView = (TextView) view.findViewById(getNameTextViewResId());
        if (textView == null) {
            return;
        }
        textView.setTextColor(android.graphics.Color.BLACK);
        textView.setText(card.mName);
    }

    /**
     * 初始化title
     * 
     * @param view
     * @param card
     */
    protected void initTitle(View view, CardModel card) {
        if (view == null || card == null) {
            return;
        }

        TextView textView = (TextView) view.findViewById(getTitleTextViewResId());
        if (textView == null) {
            return;
        }
        textView.setTextColor(android.graphics.Color.BLACK);
        textView.setText(card.mTitle);
    }

    /**
     * 初始化公司的内容
     * 
     * @param view
     * @param card
     */
    protected void initCompany(View view, CardModel card) {
        if (view == null || card == null) {
            return;
        }
        TextView company = (TextView) view.findViewById(getCompanyTextViewResId());

        if (company == null) {
            return;
        }

        // The company line is hidden entirely when the name is null or empty, rather than left as
        // a blank line.
        company.setTextColor(mContext.getResources().getColor(R.color.color_small_text));
        if (card.mCompanyName != null && card.mCompanyName.length() > 0) {
            company.setVisibility(View.VISIBLE);

            company.setText(card.mCompanyName);
        } else {

            company.setVisibility(View.GONE);
        }
    }

    private void initCheckBox(View view, final CardModel card) {
        if (view == null || card == null || mParams == null) {
            return;
        }

        final CheckBox checkBox = (CheckBox) view.findViewById(getCheckBoxViewResId());

        if (checkBox == null) {
            return;
        }

        // Outside checkbox mode the box is hidden and no selection listeners are set.
        if (!mParams.isShowCheckBox) {
            checkBox.setVisibility(View.GONE);
            return;
        }
        checkBox.setVisibility(View.VISIBLE);

        // 设置初始状态
        if (card.mIsSelected) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // 设置监听器
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By the time this runs the box has already toggled itself; the card's flag is
                // flipped to match, and the callback receives the new state.
                checkSelectCard(!card.mIsSelected, card);

                if (mParams != null && mParams.mCallback != null) {
                    mParams.mCallback.onCheckedChanged(card.mIsSelected, card);
                }
            }

        });
        // 点击整个项目时同步切换选中状态
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click elsewhere on the row toggles the box by hand and then takes the same
                // path as a direct click; for example, an unselected card becomes checked, is
                // added to mSelectList and is reported as true.
                checkBox.setChecked(!card.mIsSelected);
                checkSelectCard(!card.mIsSelected, card);

                if (mParams != null && mParams.mCallback != null) {
                    mParams.mCallback.onCheckedChanged(card.mIsSelected, card);
                }
            }
        });
    }

    protected void checkSelectCard(boolean isChecked, CardModel info) {
        if (info == null) {
            return;
        }
        if (mSelectList == null) {
            mSelectList = new ArrayList<CardModel>();
            if (mSelectList == null) {
                return;
            }
        }

        // Keeps mIsSelected and list membership in step: adding a card already in the list, or
        // removing one that is not in it, changes nothing, including the card's flag.
        if (isChecked) {

            if (!mSelectList.contains(info)) {
                info.mIsSelected = isChecked;
                mSelectList.add(info);
            }
        } else {

            if (mSelectList.contains(info)) {
                mSelectList.remove(info);
                info.mIsSelected = isChecked;
            }
        }
    }

    @Override
    protected View updateChildView(View view, CardModel card) {
        // A recycled row is rebound in place through the same initView used for fresh rows.
        initView(view, card);
        return view;
    }

    @Override
    protected void initQuickAction() {

        mQuickAction = new QuickAction(mContext);

        if (mQuickAction == null) {
            return;
        }

        // The popup starts after a left offset converted from dp to pixels, taken from params, or
        // 72 dp when there are no params.
        if (mParams != null) {
            // 设置快捷菜单显示的起始位置的偏移量
            mQuickAction.setPadding(CommonUtil.dip2px(mContext, mParams.mQuickActionMarginLeft), 0, 0, 0);
        } else {
            mQuickAction.setPadding(CommonUtil.dip2px(mContext, 72.0F), 0, 0, 0);
        }

        ActionItem addrecord = new ActionItem(12, null, mContext
                .getResources().getDrawable(R.drawable.ic_quick_addvisit));

        ActionItem dial = new ActionItem(13, null, mContext.getResources().getDrawable(
                R.drawable.ic_quick_call));

        ActionItem message = new ActionItem(14, null, mContext.getResources().getDrawable(
                R.drawable.ic_quick_message));

        ActionItem email = new ActionItem(15, null, mContext.getResources().getDrawable(
                R.drawable.ic_quick_email));

        ActionItem LBS = new ActionItem(16, null, mContext.getResources().getDrawable(
                R.drawable.ic_quick_location));

        if (null == LBS || null == addrecord || null == dial || null == message || null == email) {
            return;
        }

        // All five items share one width, so together they fill the display width beyond the
        // offset.
        LinearLayout.LayoutParams params = getDefaultLayoutParams();

        mQuickAction.addActionItem(dial, params);
        mQuickAction.addActionItem(message, params);
        mQuickAction.addActionItem(email, params);
        mQuickAction.addActionItem(LBS, params);
        mQuickAction.addActionItem(addrecord, params);
    }

    private LinearLayout.LayoutParams getDefaultLayoutParams() {
        if (mContext == null) {
            return null;
        }
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        if (display == null) {
            return null;
        }
        int width = 0;
        if (mParams != null) {
            // mContext must be an Activity for the display lookup. Example: a 720-pixel display
            // with a 144-pixel offset gives (720 - 144 - 9) / 5 = 113 pixels per item, with
            // integer division dropping the remainder.
            width = (display.getWidth() - CommonUtil.dip2px(mContext, mParams.mQuickActionMarginLeft) - KHH_FIX_IAMGE_WIDTH) / 5;
        } else {
            width = (display.getWidth() - CommonUtil.dip2px(mContext, 72.0F) - KHH_FIX_IAMGE_WIDTH) / 5;
        }
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        return mParams;
    }

    @Override
    protected void prepareShowItems(CardModel card) {
        if (mQuickAction == null) {
            return;
        }
        if (card == null || mUserPreferences == null) {
            return;
        }
        long userCompanyID = mUserPreferences.getUserCompanyID();

        // && binds tighter than ||, so ids 12, 16 and 17 are hidden when the card's company equals
        // the user's (and the user's is not -1), or whenever the card's mID is -1; all three are
        // shown otherwise.
        if (userCompanyID == card.mCardCompanyID && -1 != userCompanyID || -1 == card.mID) {
            mQuickAction.setActionVisible(12, false);
            mQuickAction.setActionVisible(16, false);
            mQuickAction.setActionVisible(17, false);
        } else {
            mQuickAction.setActionVisible(12, true);
            mQuickAction.setActionVisible(16, true);
            mQuickAction.setActionVisible(17, true);
        }
    }

}
