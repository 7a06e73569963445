/*
 * Builds the phone, mobile, fax and email block of a card editor, showing each stored value as its
 * own edit row followed by a separator line. init fills the type labels, sets up the add-more row,
 * then rebuilds rows from the card. In editable mode the add-more row opens a single-choice dialog
 * whose picks call addItem, while delete buttons call removeEdit and restoreItemToAddItems. The
 * label list, the children's integer tags and the add-more visibility are kept in step: a type
 * leaves the dialog once canAddEdit reports it full, and returns when one of its rows is deleted.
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
import com.ralbera.cardboo.ui.edit.EditItemEmail;
import com.ralbera.cardboo.ui.edit.EditItemFax;
import com.ralbera.cardboo.ui.edit.EditItemMobile;
import com.ralbera.cardboo.ui.edit.EditItemTelephone;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;
import com.ralbera.middleware.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 名片属性电话、传真、邮箱信息控件<br>
 */
public class ModifyCardTelPart extends LinearLayout implements ModifyCardPartInterface{

	/** 常量*/
	private static final int KHH_MODIFY_CARD_TEL_PART_TEL = 0;
	/**
	 * Type tags 0 to 3 follow the order of KHH_TEL_PART_ADD_ITEM_RESID and are stored as view
	 * tags; 99 marks lines, and canAddEdit casts every child's tag back to Integer, so each child
	 * added must carry one.
	 */
	private static final int KHH_MODIFY_CARD_TEL_PART_MOBILE = 1;
	private static final int KHH_MODIFY_CARD_TEL_PART_FAX = 2;
	private static final int KHH_MODIFY_CARD_TEL_PART_EMAIL = 3;
	private static final int KHH_MODIFY_CARD_TEL_PART_LINE = 99;
	private static final String mDefaultBlank = "";
	
	/**
	 * Holds the same rows as mEditItemTextList; getValues saves from this one, and a deleted row
	 * is removed from both.
	 */
	private List<BaseEditItemInterface> mEditItems = null;
	private List<BaseEditItemTextWithPrefix> mEditItemTextList = null;	//编辑框管理的集合，分开集合，避免check影响其他功能实现
	LayoutInflater mLayoutInflater = null;
	private LinearLayout mLinearLayout = null;
	private Context mContext = null;	
	private boolean mEnable = true;						//是否可编辑
	/**
	 * Its order is the dialog's item order, so the which index of a click selects straight from
	 * this list.
	 */
	private List<String> mCloudAddItems = null;			//可以添加的电话、手机、传真、邮箱集合
	private final int[] KHH_TEL_PART_ADD_ITEM_RESID = new int[]{R.string.telephone, R.string.mobile, R.string.fax, R.string.email};	//需要添加的电话、邮箱、传真的资源ID数组

	/**
	 * 构造函数
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public ModifyCardTelPart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;	
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutInflater.inflate(R.layout.module_tel_part, this);
	}
	
	/**
	 * 初始化
	 */
	public void init(boolean isEnable, boolean isShowBg, CardModel card) {
		mEnable = isEnable;
		mEditItems = new ArrayList<BaseEditItemInterface>();
		mEditItemTextList= new ArrayList<BaseEditItemTextWithPrefix>();
		// initAddItems must run first, because rows added during initLayout call
		// checkIsNeedRemoveResid, which removes labels from this list; initAddmore must precede
		// initLayout too, since it sets mAddLayout, which setAddLayoutVisible reads.
		initAddItems();
		initAddmore();
		initLayout(card);			
		if(isShowBg) {
			setContainerBackGroud();
		}
	}
	
	/**
	 * 设置容器背景
	 */
	private void setContainerBackGroud() {
		setBackgroundResource(R.drawable.round_rect_white_bg);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams .WRAP_CONTENT);
		if(layoutParams != null) {
			layoutParams.leftMargin = CommonUtil.dip2px(mContext, 9f);
			layoutParams.rightMargin = CommonUtil.dip2px(mContext, 9f);
			setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * 初始化可以增加内容的集合
	 */
	private void initAddItems() {
		// Labels are read in the array's order, so the first dialog entry starts as the telephone
		// label.
		if(!(KHH_TEL_PART_ADD_ITEM_RESID==null || KHH_TEL_PART_ADD_ITEM_RESID.length<=0)){
			mCloudAddItems = new ArrayList<String>();
			if(mCloudAddItems!=null){
				for(int i=0;i<KHH_TEL_PART_ADD_ITEM_RESID.length;i++){
					mCloudAddItems.add(getResources().getString(KHH_TEL_PART_ADD_ITEM_RESID[i]));
				}
			}
		}
	}
	
	/**
	 * 初始化布局
	 */
	private void initLayout(CardModel card) {
		// The container is looked up once and reused, and clearing it lets the rows be rebuilt
		// from the card without keeping earlier children.
		if(mLinearLayout==null){
			mLinearLayout = (LinearLayout)findViewById(R.id.module_tel_part_content); 
			if(mLinearLayout==null){
				return;
			}
		}
		mLinearLayout.removeAllViews(); 
		// Each type's first stored value gets a row without a delete button; a type with no values
		// still gets an empty row in editable mode but none in read-only mode.
		if(card.mTelephoneList!=null && card.mTelephoneList.size()>0){
			addItem(false, KHH_MODIFY_CARD_TEL_PART_TEL,card.mTelephoneList.get(0));
		}else{
			if(mEnable){
				addItem(false, KHH_MODIFY_CARD_TEL_PART_TEL, mDefaultBlank);
			}
		}
		
		if(card.mMoblieList!=null && card.mMoblieList.size()>0){
			addItem(false, KHH_MODIFY_CARD_TEL_PART_MOBILE,card.mMoblieList.get(0));
		}else{
			if(mEnable){
				addItem(false, KHH_MODIFY_CARD_TEL_PART_MOBILE, mDefaultBlank);
			}
		}
		
		if(card.mFaxList!=null && card.mFaxList.size()>0){
			addItem(false, KHH_MODIFY_CARD_TEL_PART_FAX,card.mFaxList.get(0));
		}else{
			if(mEnable){
				addItem(false, KHH_MODIFY_CARD_TEL_PART_FAX, mDefaultBlank);
			}			
		}
		
		if(card.mEmailList!=null && card.mEmailList.size()>0){
			addItem(false, KHH_MODIFY_CARD_TEL_PART_EMAIL,card.mEmailList.get(0));
		}else{
			if(mEnable){
				addItem(false, KHH_MODIFY_CARD_TEL_PART_EMAIL, mDefaultBlank);
			}	
		}
		
		// Further values are appended after the four first rows, each with a delete button, so
		// rows of one type are not grouped together.
		if(card!=null){
			if(card.mTelephoneList!=null){
				setValues(card.mTelephoneList,KHH_MODIFY_CARD_TEL_PART_TEL);
			}
			
			if(card.mMoblieList!=null){
				setValues(card.mMoblieList, KHH_MODIFY_CARD_TEL_PART_MOBILE);
			}
			
			if(card.mFaxList!=null){
				setValues(card.mFaxList, KHH_MODIFY_CARD_TEL_PART_FAX);
			}
			
			if(card.mEmailList!=null){
				setValues(card.mEmailList, KHH_MODIFY_CARD_TEL_PART_EMAIL);
			}
			
			// Every row is followed by a line, so the last child is the trailing line; in
			// read-only mode the add-more row is hidden and that line is dropped. Example: one
			// phone and one email give row, line, row, line, and this leaves row, line, row.
			if(!mEnable && mLinearLayout!=null && mLinearLayout.getChildCount()>=2){
				mLinearLayout.removeViewAt(mLinearLayout.getChildCount() - 1);
			}
			
		}
	}
	
	/**
	 * 动态添加Line，index小于0表示最末尾
	 * @param index
	 */
	private void addLine(int index) {
		if(mLinearLayout != null) {
			View line = UiWidgetUtil.getLineView(mContext, 1);
			if(line != null) {
				line.setTag(KHH_MODIFY_CARD_TEL_PART_LINE);
				// A negative index appends the line; otherwise it is inserted at that position.
				if(index<0){
					mLinearLayout.addView(line);
				}else{
					mLinearLayout.addView(line,index);
				}  
			}
		}
	}
	
	/**
	 * 初始化默认增加内容
	 */
	private void initAddmore() {
		mAddLayout = (LinearLayout) findViewById(R.id.module_tel_part_add_more); 
		if(mAddLayout != null) {
			// Shows the add-more row only in editable mode; on the first init the container is
			// still null here, so hiding it cannot remove any child yet.
			setAddLayoutVisible(mEnable);
			if(mEnable) {
				mAddLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Checked again at click time, since setEditFocusable can change mEnable
						// after the listener is set.
						if(mEnable) {
							showDialog();
						}
					}
				});
			}
		}
	}
	
	/**
	 * 显示对话框，选择添加
	 */
	protected void showDialog() {
		DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if(dialog != null) {
            		dialog.dismiss();
            	}
            	// The clicked index selects a label from the same list the dialog items were
            	// copied from, and the label is matched back to its type ignoring case; the new
            	// row gets a delete button and starts empty.
            	if(mCloudAddItems!=null && mCloudAddItems.size()>0){
                	final String item = mCloudAddItems.get(which);
                	if(item!=null){
                		if(item.equalsIgnoreCase(getResources().getString(R.string.telephone))){
                			addItem(true, KHH_MODIFY_CARD_TEL_PART_TEL, mDefaultBlank);
                		}else if(item.equalsIgnoreCase(getResources().getString(R.string.mobile))){
                			addItem(true, KHH_MODIFY_CARD_TEL_PART_MOBILE, mDefaultBlank);
                		}else if(item.equalsIgnoreCase(getResources().getString(R.string.fax))){
                			addItem(true, KHH_MODIFY_CARD_TEL_PART_FAX, mDefaultBlank);
                		}else if(item.equalsIgnoreCase(getResources().getString(R.string.email))){
                			addItem(true, KHH_MODIFY_CARD_TEL_PART_EMAIL, mDefaultBlank);
                		}
                	}
            	}
            }
        };
        showSingleSelectDialog(itemClickListener);
	}
	
	/**
	 * 删除指定view
	 */
	protected void removeEdit(View view) {
		if(mLinearLayout != null) {
			//删除该Item和Line
			int index = mLinearLayout.indexOfChild(view);
			mLinearLayout.removeView(view);		//先删除Item		
			if(index <= mLinearLayout.getChildCount()-1) {
				mLinearLayout.removeViewAt(index);	//再删除Line
				// With the add-more row hidden there was no trailing line, so one is appended;
				// restoreItemToAddItems, called next by the delete handler, then shows the
				// add-more row again.
				boolean visible = (mAddLayout==null || mAddLayout.getVisibility()==View.VISIBLE)?true:false;
				if(!visible){
					addLine(-1);
				}
			}
			invalidate();
		}
	}
	
	/**
	 * 动态添加元素
	 */
	protected void addItem(boolean isShowDeleteButton, final int tag, final String string) {	
		// Refuses the row when canAddEdit reports this type is full.
		boolean isCanAddEdit = canAddEdit(tag);
		if(isCanAddEdit){
			final BaseEditItemTextWithPrefix item = getItem(tag);
			if(item != null){
				// The row is created without a card and filled through setText below.
				final View view = item.create(null);
				if(view != null){	
					// Every type except email gets the phone keyboard input type.
					if(KHH_MODIFY_CARD_TEL_PART_EMAIL!=tag){
						item.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
					}
					if(isShowDeleteButton && mEnable) {
						item.setImageViewClickListener(new OnClickListener() {									
							@Override
							public void onClick(View v) {
								// Order matters: the view leaves the layout, then the item leaves
								// both lists so getValues no longer saves it, and only then is its
								// type offered again in the dialog.
								removeEdit(view);								
								mEditItems.remove(item);
								mEditItemTextList.remove(item);
								
								final int intTag = (Integer)view.getTag();
								restoreItemToAddItems(intTag);
							}
						});
					}
					
					if(mLinearLayout != null) {
						item.setText(string);
						item.resizeTextview(CommonUtil.dip2px(mContext, 37f), LayoutParams.MATCH_PARENT);
						item.setEditEnabled(mEnable);
						if(mEnable) {
							// Focus moves to the newest row, so a row picked from the dialog is
							// ready for typing.
							item.requestFocus();
						}
						 view.setTag(tag);
						if(mEditItems!=null) {
							mLinearLayout.addView(view);
							mEditItems.add(item);
							mEditItemTextList.add(item);
							// Every row, including the last, is followed by a line; initLayout or
							// setAddLayoutVisible drop that trailing line when the add-more row is
							// hidden.
							addLine(-1);
							// Runs after the row is in the layout, so canAddEdit counts it when
							// deciding whether this type is now full.
							checkIsNeedRemoveResid(tag);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 处理删除某一项时，将其恢复到可选属性集合中
	 */
	protected void restoreItemToAddItems(final int tag) {
		// Only tags 0 to 3 map to a label; a restored label is appended, so it moves to the bottom
		// of the dialog, and a label already present is not added twice.
		if(mCloudAddItems!=null && tag>=0 && tag<=3){
			int restoreResId = 0;
			switch(tag){
			case KHH_MODIFY_CARD_TEL_PART_TEL:
				restoreResId = R.string.telephone;
				break;
			case KHH_MODIFY_CARD_TEL_PART_MOBILE:
				restoreResId = R.string.mobile;
				break;
			case KHH_MODIFY_CARD_TEL_PART_FAX:
				restoreResId = R.string.fax;
				break;
			case KHH_MODIFY_CARD_TEL_PART_EMAIL:
				restoreResId = R.string.email;
				break;
			}
			
			if(restoreResId>0){
				String restoreItem = getResources().getString(restoreResId);
				if(restoreItem!=null){
					if(!mCloudAddItems.contains(restoreItem)){
						mCloudAddItems.add(restoreItem);
					}
					if(mCloudAddItems.size()>0){
						setAddLayoutVisible(true);		//恢复后可选属性不为0，因此显示Add Layout
					}
				}
			}
		}
	}
	
	/**
	 * 当增加某项子项时，需要检查是否还能再添加
	 */
	private void checkIsNeedRemoveResid(final int tag) {
		// Uses the same count as addItem: once the new row makes its type full, the label leaves
		// the dialog list, and with no labels left the add-more row is hidden.
		if(mCloudAddItems!=null && tag>=0 && tag<=3){
			boolean isCanAdd = canAddEdit(tag);
			if(!isCanAdd){
				int resId = 0;
				switch(tag){
				case KHH_MODIFY_CARD_TEL_PART_TEL:
					resId = R.string.telephone;
					break;
				case KHH_MODIFY_CARD_TEL_PART_MOBILE:
					resId = R.string.mobile;
					break;
				case KHH_MODIFY_CARD_TEL_PART_FAX:
					resId = R.string.fax;
					break;
				case KHH_MODIFY_CARD_TEL_PART_EMAIL:
					resId = R.string.email;
					break;
				}
				
				if(resId>0){
					mCloudAddItems.remove(getResources().getString(resId));
					if(mCloudAddItems.size()<=0){
						setAddLayoutVisible(false);
					}
				}
			}
		}
	}
	
	/**
	 * 根据tag得到对应的Item对象
	 */
	private BaseEditItemTextWithPrefix getItem(int tag) {
		BaseEditItemTextWithPrefix item = null;
		switch(tag) {
		case KHH_MODIFY_CARD_TEL_PART_TEL:
			item = new EditItemTelephone(mContext);			
			break;
		case KHH_MODIFY_CARD_TEL_PART_MOBILE:
			item = new EditItemMobile(mContext);
			break;
		case KHH_MODIFY_CARD_TEL_PART_FAX:
			item = new EditItemFax(mContext);
			break;
		case KHH_MODIFY_CARD_TEL_PART_EMAIL:
			item = new EditItemEmail(mContext);
			break;
		default:
			break;
		}
		
		return item;
	}
	
	/**
	 * 展示单选对话框
	 */
	private void showSingleSelectDialog(DialogInterface.OnClickListener itemClickListener) {
		if(itemClickListener != null && mContext != null && mCloudAddItems!=null) {					
			// Dialog items copy the labels in their current order; with no labels left no dialog
			// is shown, and no item starts checked.
			final String[] items = new String[mCloudAddItems.size()];
			if(items!=null && items.length>0){
				mCloudAddItems.toArray(items);		
				AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		        //Title
		        params.mTitleResId = R.string.add_more;
		        //Content
		        params.mItems = items;		        
		        //Listener
		        params.mItemClickListener = itemClickListener;
		        params.mSingleCheckedItemIndex = -1;		        
		        //Negative
		        params.mNegativeButtonResId = android.R.string.cancel;		
		        params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	if(dialog != null) {
		            		dialog.dismiss();
		            	}
		            }
		        };
		        
		        params.mOnCancelListener = new DialogInterface.OnCancelListener() {
		        	         
		        	@Override
		        	public void onCancel(DialogInterface dialog) {
		        		if(dialog != null) {
		            		dialog.dismiss();
		            	}
		        	}
		        };
		        
		        AlertDialogUtil.singleChoseAlert(mContext, params);
			}	
		}
	}
	
	/**
	 * 根据当前的布局中编辑子项数量，判读是否能添加项
	 */
	private boolean canAddEdit(int which) {
		if(mLinearLayout == null) {
			return false;
		}
		boolean canAdd = true;
		int count = mLinearLayout.getChildCount();			
		// With six children or fewer any type may be added; beyond that, rows with this tag are
		// counted, the first three pass and a fourth refuses. Example: eight children holding four
		// phone rows and four lines give false for the phone tag, while three phone rows among
		// eight children give true.
		if(count > 6) {			
			int j = 1;
			for(int i = 0; i < count; i++) {
				int tag = (Integer)(mLinearLayout.getChildAt(i).getTag());
				if(which == tag) {
					if(j < 4) {
						canAdd = true;
						j++;
					}
					else {
						canAdd = false;
						break;
					}
				}
			}
		}
		else {
			canAdd = true;
		}	
		
		return canAdd;
	}
	
	public CardModel getValues(CardModel card) {
		if(card==null){
			return null;
		}else{
			// Clearing the four lists first means each ends up holding only what the current rows
			// save; with a null card nothing is changed and null is returned.
			cleanDate(card);
			for(BaseEditItemInterface item:mEditItems){
				if(item!=null){
					item.save(card);
				}
			}
			return card;
		}
	}
	
	private void cleanDate(CardModel card){
		if(card!=null){
			card.mTelephoneList = null;
			card.mMoblieList = null;
			card.mFaxList = null;
			card.mEmailList = null;
		}
	}

	
	/**
	 * 设置电话、传真、邮箱的数据
	 */
	private void setValues(List<String> itemValues, int type) {
		// Index 0 already has its row from initLayout, so only indices 1 to 4 are requested, each
		// with a delete button and each still subject to canAddEdit. Example: seven phones request
		// rows for entries 1 to 4 and ignore 5 and 6.
		if(itemValues!=null && itemValues.size()>1){
			int length = itemValues.size();
			for(int i=1;i<length;i++){
				if(i<=4){
					addItem(true, type, itemValues.get(i));
				}else{
					break;
				}
			}
		}
	}
	
	/**
	 * 设置所有输入框是否可编辑
	 * @param enabled
	 */
	public void setEditFocusable(boolean enabled) {
		if(mLinearLayout != null) {
			this.mEnable = enabled;				
			int child = mLinearLayout.getChildCount();
			for(int i = 0; i < child; i++) {
				// Children where the shared edit text id is not found are skipped.
				final EditText editText = (EditText)mLinearLayout
						.getChildAt(i).findViewById(R.id.edit_text_base_edittext);
				if(editText != null) {
					editText.setFocusable(enabled);
					editText.setFocusableInTouchMode(enabled);
				}
			}
		}
	}
	
	/**
	 * The add-more row: set in initAddmore and read by setAddLayoutVisible and removeEdit.
	 */
	private LinearLayout mAddLayout = null;

	/**
	 * 设置是否显示增加项
	 * @param isVisible
	 */
	private void setAddLayoutVisible(boolean isVisible) {
		if(mAddLayout!=null){
			boolean oldState = mAddLayout.getVisibility()==View.VISIBLE?true:false;
			// Acts only on a real change, so hiding twice does not remove a second child.
			if(oldState!=isVisible){
				if(isVisible){
					mAddLayout.setVisibility(View.VISIBLE);
				}else{
					mAddLayout.setVisibility(View.GONE);
					// While the add-more row is hidden, the trailing line after the last row is
					// removed, matching the read-only layout built by initLayout.
					if(mLinearLayout!=null && mLinearLayout.getChildCount()>1){
						mLinearLayout.removeViewAt(mLinearLayout.getChildCount() - 1);
					}
				}
			}
		}
	}

	@Override
	public boolean check() {
		
		// Stops at the first row whose own check fails; before init creates the list, the block
		// counts as valid.
		if(mEditItemTextList!=null && mEditItemTextList.size() >= 0){
			for(BaseEditItemTextWithPrefix baseEditItem:mEditItemTextList){
				if(!baseEditItem.check()){
					return false;
				}
			}
		}else{
			return true;
		}
		
		return true;
	}	
}
