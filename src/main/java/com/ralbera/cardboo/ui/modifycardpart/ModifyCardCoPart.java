/*
 * Builds the company section of a card edit screen inside the inflated module_tel_part layout.
 * init fills a content LinearLayout with one row per company field, each followed by a separator
 * line. The row objects are kept in mEditItems, for saving, and in mEditItemTextList, for
 * checking. Every child view is tagged with its field constant or the line constant, and
 * canAddEdit reads these tags to allow at most one row per field. That limit also decides which
 * labels the add-more dialog offers. getValues clears the card's company fields and lets each row
 * write back, and init must run before it.
 */
package com.ralbera.cardboo.ui.modifycardpart;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.cardboo.ui.edit.EditItemAddress;
import com.ralbera.cardboo.ui.edit.EditItemAddressWithSpinner;
import com.ralbera.cardboo.ui.edit.EditItemCoEmail;
import com.ralbera.cardboo.ui.edit.EditItemCompanyName;
import com.ralbera.cardboo.ui.edit.EditItemDepartment;
import com.ralbera.cardboo.ui.edit.EditItemZipCode;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;
import com.ralbera.middleware.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ModifyCardCoPart extends LinearLayout implements ModifyCardPartInterface{

    /**
     * Field tags set on row views and compared only by equality in getItem and canAddEdit:
     * department 0, email 1, name 2, address 3, zip 4.
     */
    private static final int KHH_MODIFY_CARD_CO_PART_ADDRESS = 3;

    private static final int KHH_MODIFY_CARD_CO_PART_ZIP = KHH_MODIFY_CARD_CO_PART_ADDRESS + 1;

    protected static final int KHH_MODIFY_CARD_CO_PART_EMAIL = 1;

    protected static final int KHH_MODIFY_CARD_CO_PART_DEPARTMENT = 0;

    private static final int KHH_MODIFY_CARD_CO_PART_NAME = KHH_MODIFY_CARD_CO_PART_EMAIL + 1;
    
    /**
     * Every separator gets this tag, so the tag reads in canAddEdit never fail on a separator and
     * never match a field.
     */
    private static final int KHH_MODIFY_CARD_CO_PART_LINE = 99;

    private static final String mDefaultBlank = "";

    /**
     * Every row that saves into the card, including the spinner address row; getValues walks this
     * list.
     */
    private List<BaseEditItemInterface> mEditItems = null;

    /**
     * Rows validated by check; the spinner address row is not in this list and is checked through
     * mAddressEdit.
     */
    private List<BaseEditItemTextWithPrefix> mEditItemTextList = null;

    private EditItemAddressWithSpinner mAddressEdit = null;;

    private LayoutInflater mLayoutInflater = null;

    private LinearLayout mLinearLayout = null;

    private LinearLayout mAddLayout = null;

    private Context mContext = null;

    /**
     * Labels the add-more dialog offers. The dialog's chosen index maps straight into this list,
     * which shrinks when an email row is added and grows when one is removed.
     */
    private List<String> mCloudAddItems = null;

    /**
     * Read at build time and again inside click handlers.
     */
    private boolean mEnable = true;

    private final int[] KHH_CO_PART_ADD_ITEM_RESID = {
        R.string.co_email
    };

    public ModifyCardCoPart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, the layout is attached as its children, giving the content and
        // add-more views that findViewById looks up later.
        mLayoutInflater.inflate(R.layout.module_tel_part, this);
    }

    /**
     * initArray fills the option list before initAddmore sets add-more visibility. initLayout then
     * adds rows, and an email row among them may retire the email option and hide add-more again.
     */
    public void init(boolean isEnable, boolean isShowBg, CardModel card) {
        mEnable = isEnable;
        
        mEditItems = new ArrayList<BaseEditItemInterface>();
        mEditItemTextList = new ArrayList<BaseEditItemTextWithPrefix>();

        initArray();
        initAddmore();
        initLayout(card);
        
        if (isShowBg) {
        	setContainerBackGroud();
        }
    }

    /**
     * Swaps in full-width, wrap-height params with 9 dp side margins, converted to pixels for the
     * device density.
     */
    private void setContainerBackGroud() {
    	setBackgroundResource(R.drawable.round_rect_white_bg);
    	LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (null != params) {
			params.leftMargin = CommonUtil.dip2px(mContext, 9);
			params.rightMargin = CommonUtil.dip2px(mContext, 9);
			setLayoutParams(params);
		}
    }

    /**
     * Appends the labels; a second init on the same view appends them again.
     */
    private void initArray() {
        if (null == mCloudAddItems) {
            mCloudAddItems = new ArrayList<String>();
        }

        if (null != mCloudAddItems) {
            for (int i  = 0; i < KHH_CO_PART_ADD_ITEM_RESID.length; i++) {
                mCloudAddItems.add(getResources().getString(KHH_CO_PART_ADD_ITEM_RESID[i]));
            }
        }
    }

    private void initLayout(CardModel card) {
        if(null == mLinearLayout) {
            mLinearLayout = (LinearLayout)findViewById(R.id.module_tel_part_content);
            if (null == mLinearLayout)
                return;
        }

        // Clearing first matters, because canAddEdit would still see old rows and refuse to add
        // the new ones.
        mLinearLayout.removeAllViews();
        
        if (mEnable) {
        	/**
             * 可编辑时，显示输入框。
             *   - 公司名。
             *   - 公司地址（地址可修改）。
             *   - 邮政编码。
             */
        	addItem(false, KHH_MODIFY_CARD_CO_PART_NAME, ((card.mCompanyName == null)? "" : card.mCompanyName));
            // Null fields become empty text, so all three rows appear even for an empty card. The
            // address uses the spinner row, which is kept in mAddressEdit.
            addEditAddressItem(false, KHH_MODIFY_CARD_CO_PART_ADDRESS, card);
            addItem(false, KHH_MODIFY_CARD_CO_PART_ZIP, ((card.mZipCode == null)? "" : card.mZipCode));
            
		} else {
			/**
	         * 名片信息，可能存在以下信息
	         *   - 0-1  　公司名。
	         *   - 0-1 　公司地址（地址不可修改）。
	         *   - 0-1　　邮政编码。
	         */
	        if (card.mCompanyName != null && card.mCompanyName.trim().length() > 0) {
	            // Read-only rows appear only for fields with non-blank text. Name and address are
	            // built from the card model, and zip from its string.
	            addItem(false, KHH_MODIFY_CARD_CO_PART_NAME, card);
	        }
	        if (card.mDetailAddress != null && card.mDetailAddress.trim().length() > 0) {
	            addItem(false, KHH_MODIFY_CARD_CO_PART_ADDRESS, card);
	        }
	        if (card.mZipCode != null && card.mZipCode.trim().length() > 0) {
	            addItem(false, KHH_MODIFY_CARD_CO_PART_ZIP, card.mZipCode);
	        }
		}
        
        // Email
        if (card.mCoEmailList != null) {
            // Only the first non-null email becomes a row, because canAddEdit refuses a second
            // email row. For example, the list [a, b] gives one row, a.
            for (String co_email : card.mCoEmailList) {
                if (co_email != null) {
                    addItem(true, KHH_MODIFY_CARD_CO_PART_EMAIL, co_email);
                }
            }
        }

        // Drops the trailing separator in read-only mode. Children name, line, zip, line become
        // name, line, zip.
        if (false == mEnable) {
            if (null != mLinearLayout && mLinearLayout.getChildCount() >= 2)
                mLinearLayout.removeViewAt(mLinearLayout.getChildCount() - 1);
        }
    }

    private void initAddmore() {
        mAddLayout = (LinearLayout)findViewById(R.id.module_tel_part_add_more);
        if (null != mAddLayout) {
            // Add-more shows and gets a click listener only when editable. The listener checks
            // mEnable again, so setEditFocusable(false) later also blocks the dialog.
            setAddLayoutVisible(mEnable);
            if (mEnable) {
                mAddLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEnable) {
                            showDialog();                            
                        }
                    }
                });
            }
        }
    }

    protected void showDialog() {
        DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (null != mCloudAddItems && mCloudAddItems.size() > 0) {
                    // which indexes the items array copied from mCloudAddItems, so it picks the
                    // same label. Matching is by label text, so the department branch applies only
                    // when that label is in the list.
                    String item = mCloudAddItems.get(which);
                    if ((null != item)) {
                        if (item.equalsIgnoreCase(getResources().getString(R.string.co_email))) {
                            addItem(true, KHH_MODIFY_CARD_CO_PART_EMAIL, mDefaultBlank);
                        } else if (item.equalsIgnoreCase(getResources().getString(R.string.department))) {
                            addItem(true, KHH_MODIFY_CARD_CO_PART_DEPARTMENT, mDefaultBlank);
                        }
                    }
                }
            }
        };

        showSingleSelectDialog(itemClickListener);
    }

    private void showSingleSelectDialog(final DialogInterface.OnClickListener itemClickListener) {
        if (null != itemClickListener && null != mContext && null != mCloudAddItems 
                && mCloudAddItems.size() > 0) {
            String items[] = new String[mCloudAddItems.size()];

            if (null == items || items.length <= 0) {
                return;
            }

            // The array already has the list's size, so toArray fills it in place.
            mCloudAddItems.toArray(items);
            AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
            if (null != params) {
                params.mTitleResId = R.string.add_more;
                params.mItems = items;
                params.mItemClickListener = itemClickListener;
                params.mSingleCheckedItemIndex = -1;
                params.mNegativeButtonResId = android.R.string.cancel;
                params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                };

                params.mOnCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                };
                AlertDialogUtil.singleChoseAlert(this.mContext, params);
            }
        }
    }

    /**
     * Any tag outside the five field tags, such as the line tag, gives null, and the callers then
     * stop.
     */
    private BaseEditItemTextWithPrefix getItem(int tag) {
        BaseEditItemTextWithPrefix item = null;
        switch (tag) {
        case KHH_MODIFY_CARD_CO_PART_DEPARTMENT:
            item = new EditItemDepartment(mContext);
            break;
        case KHH_MODIFY_CARD_CO_PART_EMAIL:
            item = new EditItemCoEmail(mContext);
            break;
        case KHH_MODIFY_CARD_CO_PART_NAME:
            item = new EditItemCompanyName(mContext);
            break;
        case KHH_MODIFY_CARD_CO_PART_ADDRESS:
            item = new EditItemAddress(mContext);
            break;
        case KHH_MODIFY_CARD_CO_PART_ZIP:
            item = new EditItemZipCode(mContext);
            break;
        default:
        }
        return item;
    }

    /**
     * Removes the row, then whatever now sits at its old index, which is its separator. For
     * example, with email at 6 and a line at 7, removing email moves the line to 6 and it is
     * removed. If the row was last, nothing more is removed. While add-more is hidden, a separator
     * is appended to put back the one that hiding removed.
     */
    protected void removeEdit(View view) {
        if (null != mLinearLayout) {
            int index = mLinearLayout.indexOfChild(view);

            mLinearLayout.removeView(view);

            if (index <= mLinearLayout.getChildCount() - 1) {
                mLinearLayout.removeViewAt(index);

                if (null != mAddLayout && false == (mAddLayout.getVisibility() == View.VISIBLE)) {
                    addLine(-1);
                }
            }

            invalidate();
        }
    }

    /**
     * Adds the spinner address row only when no address-tagged row exists yet.
     */
    protected void addEditAddressItem(boolean isShowDeleteButton, int tag, CardModel model) {
        if (null == mLinearLayout || null == mContext || null == model) {
            return;
        }
        if (false == canAddEdit(tag)) {
            return;
        }

        addModifyAddressEdit(tag, model);
    }

    protected void addItem(boolean isShowDeleteButton, final int tag, CardModel card) {
        if (null == mLinearLayout || null == mContext) {
            return;
        }

        if (false == canAddEdit(tag)) {
            return;
        }

        final BaseEditItemTextWithPrefix item = getItem(tag);
        if (null == item) {
            return;
        }

        final View view = item.create(card);
        if (null == view) {
            return;
        }

        // Deleting removes the view and its separator and drops the row from both lists, so it is
        // neither saved nor checked. It also offers the field again in add-more.
        if (isShowDeleteButton && mEnable) {
            /**
             * 部门，公司邮件
             */
            item.setImageViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeEdit(view);
                    mEditItems.remove(item);
                    mEditItemTextList.remove(item);
                    int tag = (Integer) view.getTag();
                    restoreItemToAddItems(tag);
                }
            });
        }

        item.setEditEnabled(mEnable);

        // Address rows are made multi-line so long addresses wrap.
        if (KHH_MODIFY_CARD_CO_PART_ADDRESS == tag) {
            item.getEditText().setSingleLine(false);
            item.resizeEditText(-2);
        }

        item.resizeTextview(CommonUtil.dip2px(mContext, 37), -1);

        if (mEnable) {
        	item.requestFocus();
		}

        // Must be set before addView, since canAddEdit unboxes every child's tag and an untagged
        // child would throw.
        view.setTag(tag);

        // Rows are added only after init has created the lists. Each row gets a trailing
        // separator, and the email option is then retired if this was an email row.
        if (null != mEditItems) {
            mLinearLayout.addView(view);
            mEditItems.add(item);
            mEditItemTextList.add(item);

            addLine(-1);
            checkIsNeedRemoveResid(tag);
        }
    }

    /**
     * Works like the card version, but the row is created without a model and filled with the
     * given text. Zip rows accept only numeric input.
     */
    protected void addItem(boolean isShowDeleteButton, final int tag, String string) {
        if (null == mLinearLayout || null == mContext) {
            return;
        }

        if (false == canAddEdit(tag)) {
            return;
        }

        final BaseEditItemTextWithPrefix item = getItem(tag);
        if (null == item) {
            return;
        }

        final View view = item.create(null);
        if (null == view) {
            return;
        }

        if (KHH_MODIFY_CARD_CO_PART_ZIP == tag) {
            item.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        
        if (isShowDeleteButton && mEnable) {
            /**
             * 部门，公司邮件
             */
            item.setImageViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeEdit(view);
                    mEditItems.remove(item);
                    mEditItemTextList.remove(item);
                    int tag = (Integer) view.getTag();
                    restoreItemToAddItems(tag);
                }
            });
        }

        item.resizeTextview(CommonUtil.dip2px(mContext, 37), -1);

        item.setText(string);

        item.setEditEnabled(mEnable);

        if(mEnable){
        	item.requestFocus();
        }
        
        view.setTag(tag);

        if (null != mEditItems) {
            mLinearLayout.addView(view);
            mEditItems.add(item);
            mEditItemTextList.add(item);

            addLine(-1);
            checkIsNeedRemoveResid(tag);
        }
    }

    /**
     * The row goes into mEditItems but not mEditItemTextList, so getValues saves it while check
     * validates it through mAddressEdit. It gets no delete action and no focus request.
     */
    private void addModifyAddressEdit(int tag, CardModel model) {
        if (null == mLinearLayout || null == mContext || null == mEditItems) {
            return;
        }
        
        mAddressEdit = new EditItemAddressWithSpinner(mContext);
        if (mAddressEdit == null) {
            return;   
        }
                
        final View view = mAddressEdit.create(model);
        if (null == view) {
            return;
        }

        mAddressEdit.resizeTextview(CommonUtil.dip2px(mContext, 37), -1);

        view.setTag(tag);
        
        mLinearLayout.addView(view);
        
        addLine(-1);
        
        mEditItems.add(mAddressEdit);
    }

    /**
     * Only the email tag maps to a label; any other tag leaves restoreResId at 0 and changes
     * nothing. contains keeps the label from being listed twice, and add-more is shown again.
     */
    protected void restoreItemToAddItems(int tag) {
        if (null == mCloudAddItems) {
            return;
        }

        int restoreResId = 0;
        switch (tag) {
        case KHH_MODIFY_CARD_CO_PART_EMAIL:
            restoreResId = R.string.co_email;
            break;
        default:
        }

        if (restoreResId > 0) {
            String restoreItem = getResources().getString(restoreResId);

            if (null != restoreItem) {
                if (!mCloudAddItems.contains(restoreItem)) {
                    mCloudAddItems.add(restoreItem);
                }

                if (mCloudAddItems.size() > 0) {
                    setAddLayoutVisible(true);
                }
            }
        }
    }

    /**
     * Once an email row exists, canAddEdit refuses email, so its label leaves the options. An
     * empty list then hides add-more, which also removes the separator just appended after that
     * row.
     */
    private void checkIsNeedRemoveResid(int tag) {
        if (KHH_MODIFY_CARD_CO_PART_EMAIL == tag) {
            if (null != mCloudAddItems) {
                boolean isCanAdd = canAddEdit(KHH_MODIFY_CARD_CO_PART_EMAIL);
                if (!isCanAdd) {
                    mCloudAddItems.remove(getResources().getString(R.string.co_email));

                    if (mCloudAddItems.size() <= 0) {
                        setAddLayoutVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when no child carries the tag, since number starts at 1 and the first
     * match already returns false. With children tagged 2, 99, 3, 99, tag 1 gives true and tag 3
     * gives false. Without the content layout the result is false.
     */
    private boolean canAddEdit(int which) {
        if (null != mLinearLayout) {
            int count = mLinearLayout.getChildCount();
            int number = 1;
            for (int i = 0; i < count; i++) {
                int tag = (Integer) mLinearLayout.getChildAt(i).getTag();
                if (which == tag) {
                    if (number >= 1) {
                        return false;
                    } else {
                        number++;
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * A negative index appends, and any other index inserts at that position; every call here
     * passes -1.
     */
    private void addLine(int index) {
        if (null != mLinearLayout) {
            View lineView = UiWidgetUtil.getLineView(mContext, 1);
            if (lineView != null) {
            	lineView.setTag(KHH_MODIFY_CARD_CO_PART_LINE);
                if (index < 0) {
                    mLinearLayout.addView(lineView);
                } else {
                    mLinearLayout.addView(lineView, index);
                }
            }
        }
    }

    /**
     * Nulls the company fields before the rows save, so a field that no row writes ends up null
     * instead of keeping the card's old value.
     */
    private void cleanDate(CardModel card) {
        if (null != card) {
            card.mZipCode = null;
            card.mDetailAddress = null;
            card.mCompanyName = null;
            card.mCoEmailList = null;
        }
    }

    /**
     * Toggles focus on each row's base edit text; separators have no such view, so the lookup
     * gives null and they are skipped. Delete actions and add-more visibility set at build time
     * stay as they were.
     */
    public void setEditFocusable(boolean enabled) {
    	if (null != mLinearLayout) {
    		mEnable = enabled;
    		int count = mLinearLayout.getChildCount();
            EditText eText;
            for (int i = 0; i < count; i++){
                if (null != (eText = (EditText) mLinearLayout.getChildAt(i).findViewById(R.id.edit_text_base_edittext))){
                    eText.setFocusable(enabled);
                    eText.setFocusableInTouchMode(enabled);
                }
            }
    	}
    }

    /**
     * Acts only when the visibility really changes. Hiding also removes the content's last child
     * when there are at least two, which is the separator after the last row; showing does not add
     * it back.
     */
    private void setAddLayoutVisible(boolean isVisible) {
        if (null != mAddLayout) {
            boolean oldState = mAddLayout.getVisibility() == View.VISIBLE;
            if (oldState != isVisible) {
                if (isVisible) {
                    mAddLayout.setVisibility(View.VISIBLE);
                } else {
                    mAddLayout.setVisibility(View.GONE);

                    if (null != mLinearLayout && mLinearLayout.getChildCount() > 1) {
                        mLinearLayout.removeViewAt(mLinearLayout.getChildCount() - 1);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null card; otherwise it clears and fills the same card in place and
     * returns it. mEditItems exists only after init.
     */
    @Override
    public CardModel getValues(CardModel card) {
    	if (null == card) {
    		return null;
		}
    	
        cleanDate(card);
        for (BaseEditItemInterface edit : mEditItems) {
        	if (null != edit) {
        		edit.save(card);
        	}
        }
        
        return card;
    }

    /**
     * Stops at the first text row that fails, then validates the spinner address row if one was
     * built.
     */
    @Override
    public boolean check() {
    	if (mEditItemTextList != null && mEditItemTextList.size() >= 0) {
            for (BaseEditItemTextWithPrefix baseEditItem : mEditItemTextList) {
                if (!baseEditItem.check()) {
                    return false;
                }
            }
        }
        
    	if (null != mAddressEdit && !mAddressEdit.check()) {
			return false;
		}
    	
        return true;
    }

}
