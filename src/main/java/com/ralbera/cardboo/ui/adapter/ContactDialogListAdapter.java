/*
 * Binds CardModel contacts to rows of a selectable contact list that show a checkbox, the name and
 * the first mobile number. mList records which contacts are checked, so a rebound row restores its
 * state from it, and each change is reported to the callback, which has to be a FriendCallBack.
 * Tapping the row's content container toggles the checkbox, so the change goes through the same
 * listener. updateChildView inflates fresh rows for short lists and rebinds recycled ones
 * otherwise.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.callback.CardListCallback;
import com.ralbera.cardboo.ui.callback.FriendCallBack;

import java.util.ArrayList;
import java.util.List;

public class ContactDialogListAdapter extends BaseSystemContactListAdapter<CardModel> {

    protected LayoutInflater mInflater = null;

    /**
     * Checked contacts, matched with equals through contains and remove; this list, not the
     * checkbox, is the record that survives row reuse.
     */
    List<CardModel> mList = new ArrayList<CardModel>();

    public ContactDialogListAdapter(Context context, List<CardModel> cardList, CardListCallback callback) {
        super(context, cardList, callback);
        mInflater = LayoutInflater.from(context);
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
                // Falls back to the base class's mView when inflation fails or when the inflater
                // or the contact is null.
                view = mView;
            }

        } else {// 如果适配器为空
            view = mView;
        }
        // 返回视图对象
        return view;

    }

    protected void initView(View view, CardModel localContactInfo) {
        if (view == null || localContactInfo == null) {
            return;
        }

        // 初始化前checkbox是否选中
        initCheckBox(view, localContactInfo);

        // 初始化姓名
        initName(view, localContactInfo);

        initPhone(view, localContactInfo);

        // 为item添加点击事件
        initItemOnClickListener(view, localContactInfo);
    }

    private void initItemOnClickListener(View view, final CardModel localContactInfo) {
        if (view == null || mCallback == null) {
            return;
        }

        View callView = view.findViewById(getItemResId());
        if (callView != null) {
            callView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The clicked container's parent is taken as the row that holds the
                        // checkbox; a disabled box is left as it is, and any failure in the cast
                        // or lookup is only printed.
                        View item = (View) v.getParent();

                        CheckBox checkbox = (CheckBox) item.findViewById(getCheckBoxViewResId());

                        boolean isChecked = checkbox.isChecked();
                        if (checkbox.isEnabled()) {
                            checkbox.setChecked(!isChecked);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    protected void initPhone(View view, CardModel localContactInfo) {
        if (view == null || localContactInfo == null) {
            return;
        }

        TextView phoneView = (TextView) view.findViewById(getPhoneViewResId());
        if (phoneView == null) {
            return;
        }

        // Only the first mobile number is shown, and the view is hidden when there is none.
        if (localContactInfo.mMoblieList != null && localContactInfo.mMoblieList.size() > 0) {
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText(localContactInfo.mMoblieList.get(0));
        } else {
            phoneView.setVisibility(View.GONE);
        }
    }

    protected void initName(View view, CardModel localContactInfo) {
        if (view == null || localContactInfo == null) {
            return;
        }

        TextView nameView = (TextView) view.findViewById(getNameViewResId());
        if (nameView == null) {
            return;
        }

        nameView.setText(localContactInfo.mName);
    }

    protected void initCheckBox(View view, final CardModel localContactInfo) {
        if (view == null || localContactInfo == null) {
            return;
        }

        CheckBox checkBox = (CheckBox) view.findViewById(getCheckBoxViewResId());

        if (checkBox == null) {
            return;
        }

        // The checked state comes from mList, so it follows the contact rather than the reused
        // view.
        if (mList.contains(localContactInfo)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView == null) {
                    return;
                }
                buttonView.setChecked(isChecked);

                // 如果在屏幕显示，那么更新显示状态
                if (buttonView.isShown()) {

                    // Only a checkbox currently shown on screen updates mList and notifies the
                    // callback; changes on rows that are not shown leave both untouched.
                    if (isChecked) {
                        mList.add(localContactInfo);
                    } else {
                        mList.remove(localContactInfo);
                    }

                    // mCallback must be a FriendCallBack here, or this cast throws
                    // ClassCastException.
                    FriendCallBack callBack = (FriendCallBack) mCallback;
                    callBack.onCheckBoxClick(localContactInfo, isChecked);
                }
            }
        });
    }

    protected int getPhoneViewResId() {
        return R.id.contact_list_contact_phone;
    }

    private int getNameViewResId() {
        return R.id.contact_list_contact_name;
    }

    private int getCheckBoxViewResId() {
        return R.id.contact_list_item_module_checkBox;
    }

    private int getItemResId() {
        return R.id.local_contacts_list_item_module_relativeLayout_content_all_container;
    }

    protected int getViewResId() {
        return R.layout.module_contact_system_list;
    }

    @Override
    protected View updateChildView(View view, final CardModel localContactInfo) {
        // 列表项数不超过一屏可显示的数量时重新创建视图，否则复用视图
        if (mCardList.size() <= (MainWindowActivity.size - 146) / 56 + 1) {
            // Example: with MainWindowActivity.size at 1280, (1280 - 146) / 56 + 1 = 20 + 1 = 21,
            // so a list of up to 21 cards gets a newly inflated row each time, while longer lists
            // rebind the view passed in.
            view = getChildView(localContactInfo);
        } else {
            initView(view, localContactInfo);
        }
        return view;
    }

}
