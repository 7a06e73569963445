/*
 * Builds and manages the card-editing section for optional contact and business fields (MSN, QQ,
 * website, Weibo, WangWang, business scope and a bank name/account pair), with at most one row per
 * type. init fills the section from a CardModel and prepares the add-more menu. addItem creates
 * each row, tags its view with the row's type code and follows it with a separator line, and each
 * row's delete icon removes rows and puts their labels back in the menu. mCloudAddItems, the two
 * row lists and the content layout's children are kept in step, so a label stays in the menu only
 * while its row is absent. getValues clears the card's fields and lets each remaining row write
 * back; init must run first because it creates the lists getValues walks.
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
import com.ralbera.cardboo.ui.edit.EditItemBank;
import com.ralbera.cardboo.ui.edit.EditItemBankAccount;
import com.ralbera.cardboo.ui.edit.EditItemBusinessScope;
import com.ralbera.cardboo.ui.edit.EditItemMSN;
import com.ralbera.cardboo.ui.edit.EditItemQQ;
import com.ralbera.cardboo.ui.edit.EditItemWangWang;
import com.ralbera.cardboo.ui.edit.EditItemWebsite;
import com.ralbera.cardboo.ui.edit.EditItemWeibo;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;
import com.ralbera.middleware.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ModifyCardMorePart extends LinearLayout implements
        ModifyCardPartInterface {

    /**
     * Row type codes. Each row's view is tagged with its code, which canAddEdit uses to allow one
     * row per type and which restoreItemToAddItems and checkIsNeedRemoveResid map back to menu
     * labels within the 0..7 range.
     */
    protected static final int KHH_MODIFY_CARD_TEL_PART_MSN = 0;
    protected static final int KHH_MODIFY_CARD_TEL_PART_QQ = 1;
    protected static final int KHH_MODIFY_CARD_TEL_PART_WEB = 2;
    protected static final int KHH_MODIFY_CARD_TEL_PART_MICROBLOG = 3;
    protected static final int KHH_MODIFY_CARD_TEL_PART_WANGWANG = 4;
    protected static final int KHH_MODIFY_CARD_TEL_PART_BUSINESSSCOPE = 5;
    protected static final int KHH_MODIFY_CARD_TEL_PART_BANKACCOUNT = 6;
    protected static final int KHH_MODIFY_CARD_TEL_PART_BANKNAME = 7;
    /**
     * Tag for separator lines. It lies outside 0..7, so canAddEdit never mistakes a line for a row
     * and the range checks ignore it.
     */
    private static final int KHH_MODIFY_CARD_TEL_PART_LINE = 99;
    /**
     * Starting text for rows added from the menu, and for a missing half of the bank pair in init.
     */
    private static final String mDefaultBlank = "";
    /**
     * Rows in the order they were added; getValues asks each of them to save into the card.
     */
    private List<BaseEditItemInterface> mEditItems = null;
    /**
     * Holds the same rows as mEditItems, typed for check; the two lists are always added to and
     * removed from together.
     */
    private List<BaseEditItemTextWithPrefix> mEditItemTextList = null;
    
    /**
     * The current bank name and account rows, kept so that either row's delete icon can remove
     * both; both are null when no bank rows exist.
     */
    private BaseEditItemTextWithPrefix mEditItemBank = null;
    private BaseEditItemTextWithPrefix mEditItemBankAccount = null;

    private LinearLayout mAddLayout = null;
    private LayoutInflater mLayoutInflater = null;
    private LinearLayout mLinearLayout = null;
    private Context mContext = null;
    /**
     * Whether rows are editable and the add-more control is active; the add control's click
     * listener reads it again on every click.
     */
    private boolean mEnable = true;
    /**
     * Set once the leading separator for read-only mode has been inserted, so later rows don't
     * insert another.
     */
    private boolean hasAddLine = false;

    /**
     * Labels still offered in the add-more dialog; the dialog index is a position in this list.
     * Restored labels are appended at the end, so the order can drift from the resource array.
     */
    private List<String> mCloudAddItems = null;

    /**
     * Initial menu labels. Bank info is a single entry that stands for both bank rows, so seven
     * labels cover eight row types.
     */
    private final int[] KHH_MORE_PART_ADD_ITEM_RESID = new int[] {
            R.string.qq,
            R.string.msn, 
            R.string.web_site, 
            R.string.weibo_account,
            R.string.aliwangwang,
            R.string.business_scope,
            R.string.bank_info
    };

    /**
     * Inflates the section layout into this view itself; init later looks up the content and
     * add-more views inside it.
     */
    public ModifyCardMorePart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutInflater.inflate(R.layout.module_tel_part, this);
    }

    /**
     * Rebuilds the section from card: it resets the row lists, fills the menu, sets up the add
     * control, clears old rows and adds one row per non-empty field in a fixed order. Example: a
     * card with only QQ and a bank account gives a QQ row, a blank bank name row and an account
     * row, and the menu loses qq and bank info.
     */
    public void init(boolean isEnable,boolean isShowBg, CardModel card) {

        mEnable = isEnable;

        mEditItems = new ArrayList<BaseEditItemInterface>();
        mEditItemTextList = new ArrayList<BaseEditItemTextWithPrefix>();

        // The content layout is looked up once and cached; without it the method returns before
        // the menu or the add control is set up.
        if (mLinearLayout == null) {
            mLinearLayout = (LinearLayout) findViewById(R.id.module_tel_part_content);
            if (mLinearLayout == null) {
                return;
            }
        }

        // The menu must be filled before any row is added, because each addItem removes that row's
        // label from it.
        initAddItems();
        initAddmore();

        mLinearLayout.removeAllViews();

        if (card != null) {

            if (card.mMSN != null && card.mMSN.length() > 0) {
                addItem(KHH_MODIFY_CARD_TEL_PART_MSN, card.mMSN);
            }

            if (card.mQQ != null && card.mQQ.length() > 0) {
                addItem(KHH_MODIFY_CARD_TEL_PART_QQ, card.mQQ);
            }

            if (card.mWebPage != null && card.mWebPage.length() > 0) {
                addItem(KHH_MODIFY_CARD_TEL_PART_WEB, card.mWebPage);
            }
            
            if (card.mMicroBlog != null && card.mMicroBlog.length() > 0) {
                addItem(KHH_MODIFY_CARD_TEL_PART_MICROBLOG, card.mMicroBlog);
            }

            if (card.mWangWang != null && card.mWangWang.length() > 0) {
                addItem(KHH_MODIFY_CARD_TEL_PART_WANGWANG, card.mWangWang);
            }
            
            if (card.mBusinessScope != null && card.mBusinessScope.length() > 0) {
                addItem(KHH_MODIFY_CARD_TEL_PART_BUSINESSSCOPE, card.mBusinessScope);
            }

            
            // Bank rows appear when either opening bank or account is non-empty, and both rows are
            // shown together.
            if ((card.mOpeningBank != null && card.mOpeningBank.length() > 0)
                    || (card.mBankAccount != null && card.mBankAccount.length() > 0)) {
                mEditItemBank = addItem(KHH_MODIFY_CARD_TEL_PART_BANKNAME,
                        card.mOpeningBank != null ? card.mOpeningBank : mDefaultBlank);
                mEditItemBankAccount = addItem(KHH_MODIFY_CARD_TEL_PART_BANKACCOUNT,
                        card.mBankAccount != null ? card.mBankAccount : mDefaultBlank);
            }

            // In read-only mode the separator after the last row is dropped. Example: one row
            // gives line, row, line (three children), and the trailing line is removed; with no
            // rows the count is 0 and nothing is removed.
            if (!mEnable && (mLinearLayout != null)) {

                if (mLinearLayout.getChildCount() >= 2) {

                    mLinearLayout.removeViewAt(mLinearLayout.getChildCount() - 1);

                }
            }
            if(isShowBg){
                setContainerBackGroud();
            }
            
        }
    }
    
    /**
     * Applies the rounded white background and replaces the layout params with full width,
     * wrap-content height and 9dp side margins, converted to pixels for the screen density.
     */
    private void setContainerBackGroud() {
        this.setBackgroundResource(R.drawable.round_rect_white_bg);
        android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (layoutParams != null) {
            layoutParams.leftMargin = CommonUtil.dip2px(mContext, 9);
            layoutParams.rightMargin = CommonUtil.dip2px(mContext, 9);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Rebuilds the menu from the resource array in array order, replacing any list left from an
     * earlier init.
     */
    private void initAddItems() {

        if(KHH_MORE_PART_ADD_ITEM_RESID != null
                && KHH_MORE_PART_ADD_ITEM_RESID.length > 0){

            mCloudAddItems = new ArrayList<String>();

            if(mCloudAddItems != null){

                for(int i = 0; i < KHH_MORE_PART_ADD_ITEM_RESID.length; i ++){

                    mCloudAddItems.add(getResources().getString(KHH_MORE_PART_ADD_ITEM_RESID[i]));
                }
            }
        }
    }

    /**
     * Finds the add-more control and sets its visibility from mEnable. The click listener that
     * opens the dialog is attached only when enabled, and it checks mEnable again, so after
     * setEditFocusable(false) its clicks do nothing.
     */
    private void initAddmore(){

        mAddLayout = (LinearLayout) findViewById(R.id.module_tel_part_add_more);

        if(mAddLayout != null){

            setAddLayoutVisible(mEnable);

            if(mEnable){

                mAddLayout.setOnClickListener(new OnClickListener() {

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

    /**
     * Opens the single-choice dialog of remaining labels. The chosen index is looked up in
     * mCloudAddItems, and the label is compared case-insensitively with each resource string to
     * find the row type to add.
     */
    protected void showDialog(){

            DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (dialog != null) {

                        dialog.dismiss();
                    }

                    if (mCloudAddItems != null && mCloudAddItems.size() > 0) {

                        // which is a position in the array that showSingleSelectDialog copied from
                        // mCloudAddItems.
                        String item = (String) mCloudAddItems.get(which);

                        if (item != null) {

                            if (item.equalsIgnoreCase(getResources().getString(R.string.msn))) {

                                addItem(
                                        KHH_MODIFY_CARD_TEL_PART_MSN,
                                        mDefaultBlank);

                            } else if (item
                                    .equalsIgnoreCase(getResources().getString(R.string.qq))) {

                                addItem(
                                        KHH_MODIFY_CARD_TEL_PART_QQ,
                                        mDefaultBlank);

                            } else if (item
                                    .equalsIgnoreCase(getResources().getString(R.string.web_site))) {

                                addItem(
                                        KHH_MODIFY_CARD_TEL_PART_WEB,
                                        mDefaultBlank);

                            }else if(item.equalsIgnoreCase(getResources().getString(R.string.weibo_account))){
                                addItem(KHH_MODIFY_CARD_TEL_PART_MICROBLOG,mDefaultBlank);
                            }
                            else if(item.equalsIgnoreCase(getResources().getString(R.string.aliwangwang))){
                                addItem(KHH_MODIFY_CARD_TEL_PART_WANGWANG,mDefaultBlank);
                            }else if(item.equalsIgnoreCase(getResources().getString(R.string.business_scope))){
                                addItem(KHH_MODIFY_CARD_TEL_PART_BUSINESSSCOPE,mDefaultBlank);
                            }else if(item.equalsIgnoreCase(getResources().getString(R.string.bank_info))){
                                // Bank info adds both rows, name first; only the account row's
                                // addItem (type 6) removes bank info from the menu.
                                mEditItemBank = addItem(KHH_MODIFY_CARD_TEL_PART_BANKNAME, mDefaultBlank);
                                mEditItemBankAccount = addItem(KHH_MODIFY_CARD_TEL_PART_BANKACCOUNT, mDefaultBlank);
                            }
                            
                        }
                    }
                }
            };

            showSingleSelectDialog(itemClickListener);
    }

    /**
     * 
     * remove one row and the line after it
     * 
     * @param view
     *            one row
     */

    protected void removeEdit(View view) {

        if (mLinearLayout != null) {

            // After the row is removed, the separator that followed it moves into the same index.
            // It is removed only if a child exists there, so a row that was last, whose trailing
            // line was already dropped when the add control was hidden, loses nothing more.
            int index = mLinearLayout.indexOfChild(view);

            mLinearLayout.removeView(view);

            if (index <= (mLinearLayout.getChildCount() - 1)) {

                mLinearLayout.removeViewAt(index);

                if (mAddLayout != null) {
                    boolean addLayoutVisible = mAddLayout.getVisibility() == View.VISIBLE ? true
                            : false;
                    // A hidden add control means its separator was removed, so a line is appended
                    // here; the delete listener then calls restoreItemToAddItems, which shows the
                    // control again.
                    if (!addLayoutVisible) {
                        addLine(-1);
                    }
                }

            }

            invalidate();
        }

    }

    // per type just add one
    private boolean canAddEdit(int editType) {
        // Returns false if any child of the content layout is tagged with editType, and also when
        // there is no content layout. Every child must carry an Integer tag, which addItem and
        // addLine set on the views they add.
        if (mLinearLayout != null) {

            int totalCount = mLinearLayout.getChildCount();
            int type = -2;

            for (int i = 0; i < totalCount; i++) {

                type = (Integer) mLinearLayout.getChildAt(i).getTag();

                if (editType == type) {
                    return false;
                }
            }

            return true;

        }

        return false;

    }

    /**
     * 
     * add one row of the given type with the given text.
     * 
     * @param type
     *            ,value
     */

    protected BaseEditItemTextWithPrefix addItem(int type, String value) {

        // Result is the new row, or null when a row of this type already exists, the type code is
        // unknown or the row creates no view.
        BaseEditItemTextWithPrefix retValue = null;

        if (canAddEdit(type) == false) {
            return null;
        }

        // In read-only mode the first row gets a separator inserted at index 0; with init dropping
        // the trailing one, lines then sit above and between rows.
        if (!mEnable && !hasAddLine) {

            addLine(0);

            hasAddLine = true;

        }

        final BaseEditItemTextWithPrefix rowItem = this
                .getItem(type);
        if (rowItem != null) {

            final View view = rowItem.create(null);

            if (view == null) {
                return null;
            }

            // QQ rows take digits only, so the number keyboard is requested.
            if (KHH_MODIFY_CARD_TEL_PART_QQ == type) {
                rowItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            
            // Delete icons get a listener only in editable mode; the listener removes the row or
            // rows and returns the label to the menu.
            if (mEnable) {
                rowItem.setImageViewClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int type = -1;
                        // Either bank row's delete removes both rows and clears both references.
                        // An account row takes this path only while both references are set;
                        // otherwise it is removed alone, like any other row.
                        if(EditItemBank.class.isInstance(rowItem)
                                || (EditItemBankAccount.class.isInstance(rowItem)
                                        && (mEditItemBank != null && mEditItemBankAccount != null))){
                            mEditItems.remove(mEditItemBank);
                            mEditItems.remove(mEditItemBankAccount);
                            mEditItemTextList.remove(mEditItemBank);
                            mEditItemTextList.remove(mEditItemBankAccount);
                            
                            View bankView = mLinearLayout.findViewWithTag(KHH_MODIFY_CARD_TEL_PART_BANKNAME);
                            View bankAccountView = mLinearLayout.findViewWithTag(KHH_MODIFY_CARD_TEL_PART_BANKACCOUNT);
                            
                            if(bankView != null && bankAccountView != null){
                                removeEdit(bankView);
                                removeEdit(bankAccountView);
                                // type becomes the account code 6, which restoreItemToAddItems
                                // maps to the single bank info label; if either bank view is
                                // missing, type stays -1 and no label is restored.
                                type = (Integer) bankAccountView.getTag();
                            }
                            
                            mEditItemBank = null;
                            mEditItemBankAccount = null;
                                    
                        } else {
                            mEditItems.remove(rowItem);
                            mEditItemTextList.remove(rowItem);
                            removeEdit(view);
                            type = (Integer) view.getTag();
                        }
                        
                        
                        restoreItemToAddItems(type);
                    }
                });
            }
            
            if(mLinearLayout != null){

                rowItem.setText(value);
                
                // The row's label part is given a fixed width of 37dp, converted to pixels.
                rowItem.resizeTextview(CommonUtil.dip2px(mContext, 37), LayoutParams.MATCH_PARENT);
                rowItem.setEditEnabled(mEnable);

                if (mEnable) {
                    rowItem.requestFocus();
                }

                // This Integer tag is how canAddEdit, the delete listener's findViewWithTag and
                // the menu methods tell row types apart.
                view.setTag(Integer.valueOf(type));

                // Rows are attached only after init has created the lists; each attached row is
                // followed by an appended separator.
                if (mEditItems != null) {

                    mLinearLayout.addView(view);
                    mEditItems.add(rowItem);
                    mEditItemTextList.add(rowItem);
                    addLine(-1);
                    retValue = rowItem;
                    
                    // Runs after the row is attached, so canAddEdit now reports the type as taken
                    // and its label leaves the menu.
                    checkIsNeedRemoveResid(type);
                }
            }
            
        }

        return retValue;

    }
    
    /**
     * Puts the label for a removed row type back into the menu and shows the add control. The bank
     * name code 7 has no case and leaves resId 0, so only the account code 6 restores the bank
     * info label; the contains check keeps a label from being listed twice.
     */
    protected  void restoreItemToAddItems(int type) {
      //add item to add layout resources
      if(mCloudAddItems != null){
          if(type >= 0 && type <= 7){
              int resId = 0;
              boolean isOpeningBank = false;
              switch(type){
                  case KHH_MODIFY_CARD_TEL_PART_QQ:
                      resId = R.string.qq;
                      break;
                  case KHH_MODIFY_CARD_TEL_PART_MSN:
                      resId = R.string.msn;
                      break;
                  case KHH_MODIFY_CARD_TEL_PART_WEB:
                      resId = R.string.web_site;
                      break;
                  case KHH_MODIFY_CARD_TEL_PART_WANGWANG:
                      resId = R.string.aliwangwang;
                      break;
                  case KHH_MODIFY_CARD_TEL_PART_MICROBLOG:
                      resId = R.string.weibo_account;
                      break;
                  case KHH_MODIFY_CARD_TEL_PART_BUSINESSSCOPE:
                      resId = R.string.business_scope;
                      break;
                  case KHH_MODIFY_CARD_TEL_PART_BANKACCOUNT:
                      resId = R.string.account_opening_bank_account;
                      isOpeningBank = true;
                      break;
              }
              
              if(resId > 0){
                  String item = null;
                  
                  if(isOpeningBank){
                      item = getResources().getString(R.string.bank_info);
                  } else {
                      item = getResources().getString(resId);
                  }
                  
                  if(item != null){
                     
                      if(!mCloudAddItems.contains(item)){
                          mCloudAddItems.add(item);
                      }
                      
                      if(mCloudAddItems.size() > 0){
                          setAddLayoutVisible(true);
                      }
                  }
              }
          }
      }
        
    }

    /**
     * Counterpart of restoreItemToAddItems: once a row of this type exists, its label leaves the
     * menu, and the add control is hidden when the menu empties. Example: adding a bank pair does
     * nothing for the name row (7, no case) and removes bank info when the account row (6)
     * arrives.
     */
    private void checkIsNeedRemoveResid(int type) {
        if(type >= 0 && type <= 7 && mCloudAddItems != null){
            boolean canAdd = canAddEdit(type);
            
            if(canAdd == false){
                
                int resId = 0;
                boolean isOpeningBank = false;
                switch(type){
                    case KHH_MODIFY_CARD_TEL_PART_QQ:
                        resId = R.string.qq;
                        break;
                    case KHH_MODIFY_CARD_TEL_PART_MSN:
                        resId = R.string.msn;
                        break;
                    case KHH_MODIFY_CARD_TEL_PART_WEB:
                        resId = R.string.web_site;
                        break;
                    case KHH_MODIFY_CARD_TEL_PART_WANGWANG:
                        resId = R.string.aliwangwang;
                        break;
                    case KHH_MODIFY_CARD_TEL_PART_MICROBLOG:
                        resId = R.string.weibo_account;
                        break;
                    case KHH_MODIFY_CARD_TEL_PART_BUSINESSSCOPE:
                        resId = R.string.business_scope;
                        break;
                    case KHH_MODIFY_CARD_TEL_PART_BANKACCOUNT:
                        resId = R.string.account_opening_bank_account;
                        isOpeningBank = true;
                        break;
                        
                }
                
                if(resId > 0){
                    if(isOpeningBank){
                        mCloudAddItems.remove(getResources().getString(R.string.bank_info));
                    } else {
                        mCloudAddItems.remove(getResources().getString(resId));
                    }
                    
                    if(mCloudAddItems.size() <= 0){
                        setAddLayoutVisible(false);
                    }
                }
                
            }
        }
    }

    /**
     * 
     * add one row line
     * 
     * @param index
     *            if index is not negative,add line to index;else add line to
     *            end.
     */

    private void addLine(int index) {

        // Each separator is tagged 99. Index 0 places the read-only leading line, and a negative
        // index appends a line after the newest row.
        if (mLinearLayout != null) {

            View line = UiWidgetUtil.getLineView(mContext, 1);

            if (line != null) {

                line.setTag(Integer.valueOf(KHH_MODIFY_CARD_TEL_PART_LINE));

                if (index < 0) {
                    mLinearLayout.addView(line);
                } else {
                    mLinearLayout.addView(line, index);
                }

            }
        }
    }

    /**
     * Creates a new edit row for a type code; an unknown code returns null, which makes addItem
     * return null.
     */
    private BaseEditItemTextWithPrefix getItem(int type) {

        BaseEditItemTextWithPrefix retValue = null;

        switch (type) {

            case KHH_MODIFY_CARD_TEL_PART_MSN:
                retValue = new EditItemMSN(mContext);
                break;

            case KHH_MODIFY_CARD_TEL_PART_QQ:
                retValue = new EditItemQQ(mContext);
                break;
            case KHH_MODIFY_CARD_TEL_PART_WEB:
                retValue = new EditItemWebsite(mContext);
                break;
            case KHH_MODIFY_CARD_TEL_PART_MICROBLOG:
                retValue = new EditItemWeibo(mContext);
                break;
            case KHH_MODIFY_CARD_TEL_PART_WANGWANG:
                retValue = new EditItemWangWang(mContext);
                break;
            case KHH_MODIFY_CARD_TEL_PART_BUSINESSSCOPE:
                retValue = new EditItemBusinessScope(mContext);
                break;
            case KHH_MODIFY_CARD_TEL_PART_BANKACCOUNT:
                retValue = new EditItemBankAccount(mContext);
                break;
            case KHH_MODIFY_CARD_TEL_PART_BANKNAME:
                retValue = new EditItemBank(mContext);
                break;
            default:
                break;

        }

        return retValue;
    }

    /**
     * Copies the current menu into an array for the dialog, with no item preselected and a cancel
     * button that only dismisses it; nothing is shown when the menu is empty.
     */
    private void showSingleSelectDialog(
            DialogInterface.OnClickListener itemClickListener) {

        if (itemClickListener != null && mContext != null
                && mCloudAddItems != null) {

            if (mCloudAddItems != null && mCloudAddItems.size() > 0) {

                String[] items = new String[mCloudAddItems.size()];

                if (items != null && items.length > 0) {

                    mCloudAddItems.toArray(items);

                    AlertDialogUtil.AlertDialogParams alertDialogParams = new AlertDialogUtil.AlertDialogParams();

                    if (alertDialogParams != null) {

                        alertDialogParams.mTitleResId = R.string.add_more;
                        alertDialogParams.mItems = items;
                        alertDialogParams.mItemClickListener = itemClickListener;
                        alertDialogParams.mSingleCheckedItemIndex = -1;
                        alertDialogParams.mNegativeButtonResId = android.R.string.cancel;
                        alertDialogParams.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        };

                        alertDialogParams.mOnCancelListener = new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        };

                        AlertDialogUtil.singleChoseAlert(mContext,
                                alertDialogParams);

                    }
                }

            }

        }
    }

    /**
     * Nulls each of the eight card fields that this section's row types can edit.
     */
    private void cleanData(CardModel card) {
        if (card != null) {
            card.mMSN = null;
            card.mQQ = null;
            card.mWebPage = null;
            card.mMicroBlog = null;
            card.mWangWang = null;
            card.mBusinessScope = null;
            card.mOpeningBank = null;
            card.mBankAccount = null;
        }
    }

    @Override
    public CardModel getValues(CardModel card) {

        if (card == null) {
            return null;
        }
        // Every field this part shows is reset before the rows write back, so a removed row
        // clears its value.
        cleanData(card);
        // Rows save in the order they were added, each writing its own field, so only fields with
        // a remaining row get a value again.
        for (BaseEditItemInterface baseEdit : mEditItems) {
            if (baseEdit != null) {
                baseEdit.save(card);
            }
        }
        return card;
    }

    /**
     * Updates mEnable and the focusability of each row's edit text; separator lines have no such
     * view and are skipped. Only focus changes here: the add control's visibility and the delete
     * listeners attached in addItem stay as they were.
     */
    public void setEditFocusable(boolean enabled) {

        if (mLinearLayout != null) {
            mEnable = enabled;
            EditText eText;
            int i = 0;
            int count = mLinearLayout.getChildCount();

            for (i = 0; i < count; i++) {

                eText = (EditText) mLinearLayout.getChildAt(i).findViewById(
                        R.id.edit_text_base_edittext);

                if (eText != null) {
                    eText.setFocusable(enabled);
                    eText.setFocusableInTouchMode(enabled);

                }
            }
        }
    }

    /**
     * Acts only when the visibility actually changes. Hiding also removes the content layout's
     * last child, the separator after the newest row, when more than one child exists; showing
     * adds nothing back, and removeEdit appends a line before a delete shows the control again.
     */
    private void setAddLayoutVisible(boolean visible) {

        if (mAddLayout != null) {

            boolean oldVisible = mAddLayout.getVisibility() == View.VISIBLE ? true
                    : false;

            if (oldVisible != visible) {

                if (visible) {

                    mAddLayout.setVisibility(View.VISIBLE);

                } else {
                    mAddLayout.setVisibility(GONE);
                    if (mLinearLayout != null) {
                        if (mLinearLayout.getChildCount() > 1) {
                            mLinearLayout.removeViewAt(mLinearLayout
                                    .getChildCount() - 1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean check() {
        boolean flag = true;
        if (mEditItemTextList != null && mEditItemTextList.size() >= 0) {
            for (BaseEditItemTextWithPrefix baseEdit : mEditItemTextList) {
                if (!baseEdit.check()) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

}
