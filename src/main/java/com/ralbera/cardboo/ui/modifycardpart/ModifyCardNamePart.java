/*
 * Builds a fixed card-editing block of three edit rows, for name, title and department, inside the
 * content container of the inflated module_tel_part layout, and hides that layout's add-more row.
 * The constructor inflates the layout, and init must then be called, since it creates the item
 * lists and fills the container. getValues clears the card's name, title and department and lets
 * each row write its value back. check asks each row to validate itself.
 */
package com.ralbera.cardboo.ui.modifycardpart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.cardboo.ui.edit.EditItemDepartment;
import com.ralbera.cardboo.ui.edit.EditItemNameWhitPrefix;
import com.ralbera.cardboo.ui.edit.EditItemTitleWithPrefix;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;
import com.ralbera.middleware.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 名片属性名称信息控件<br>
 */
public class ModifyCardNamePart extends LinearLayout implements ModifyCardPartInterface{

	/** 常量*/
	private static final int KHH_MODIFY_CARD_TEL_PART_NAME = 0;
	/**
	 * Row tags: together with the name tag 0 they are the keys getItem switches on, and 99 marks
	 * separator lines so a line tag never equals a row tag.
	 */
	private static final int KHH_MODIFY_CARD_TEL_PART_TITLE = 1;
	private static final int KHH_MODIFY_CARD_TEL_PART_DEPARTMENT = 2;
	private static final int KHH_MODIFY_CARD_TEL_PART_LINE = 99;
	
	/**
	 * Rows in creation order; getValues walks this list, so only rows added here save into the
	 * card.
	 */
	private List<BaseEditItemInterface> mEditItems = null;
	private List<BaseEditItemTextWithPrefix> mEditItemTextList = null;	//编辑框管理的集合，分开集合，避免check影响其他功能实现
	LayoutInflater mLayoutInflater = null;
	private LinearLayout mLinearLayout = null;
	private Context mContext = null;						
	/**
	 * Applied to each row in addItem, and updated by setEditFocusable along with focusability.
	 */
	private boolean mEnable = true;						//是否可编辑

	/**
	 * 构造函数
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public ModifyCardNamePart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;	
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children directly here, so
        // findViewById in init can reach the content and add-more containers.
        mLayoutInflater.inflate(R.layout.module_tel_part, this);
	}		
	
	public void init(boolean isEnable, boolean isShowBg, CardModel card) {
		mEnable = isEnable;
		mEditItems = new ArrayList<BaseEditItemInterface>();
		mEditItemTextList= new ArrayList<BaseEditItemTextWithPrefix>();
		// initLayout relies on the lists created just above, because addItem does nothing while
		// mEditItems is null.
		initLayout(card);			
		initAddmore();		
		if(isShowBg) {
			setContainerBackGroud();
		}
	}
	
	/**
	 * 设置容器背景
	 */
	private void setContainerBackGroud() {
		setBackgroundResource(R.drawable.round_rect_white_bg);
		// The block fills the parent's width and is inset by 9 dp on each side, converted to
		// pixels for the current density.
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams .WRAP_CONTENT);
		if(layoutParams != null) {
			layoutParams.leftMargin = CommonUtil.dip2px(mContext, 9f);
			layoutParams.rightMargin = CommonUtil.dip2px(mContext, 9f);
			setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * 设置增加项是否可见
	 */
	private void initAddmore() {
		LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.module_tel_part_add_more); 
		if(vLinearLayout != null) {
			vLinearLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化布局
	 */
	private void initLayout(CardModel card) {
		mLinearLayout = (LinearLayout)findViewById(R.id.module_tel_part_content); 
		if(mLinearLayout != null) {
			// Name and title are each followed by a separator line; department, the last row,
			// passes noLine so no line trails the block.
			addItem(false, KHH_MODIFY_CARD_TEL_PART_NAME, card);
			addItem(false, KHH_MODIFY_CARD_TEL_PART_TITLE, card);
			addItem(true, KHH_MODIFY_CARD_TEL_PART_DEPARTMENT, card);
		}
	}
	
	/**
	 * 动态添加元素
	 */
	protected void addItem(boolean noLine, final int tag, final CardModel card) {
		// Nothing is added if the content container was not found or init has not yet created the
		// lists.
		if(mLinearLayout != null && mEditItems != null) {
			final BaseEditItemTextWithPrefix item = getItem(tag);
			if(item != null) {
				final View view = item.create(card);
				if(view != null) {
					view.setTag(tag);
					item.setEditEnabled(mEnable);				
					// Sets the prefix label to 37 dp wide and full height, so all three rows use
					// the same label width.
					item.resizeTextview(CommonUtil.dip2px(mContext, 37f), LayoutParams.MATCH_PARENT);				
					mLinearLayout.addView(view);
					// The row goes into both lists: mEditItems is used for saving and
					// mEditItemTextList for validation.
					mEditItems.add(item);
					mEditItemTextList.add(item);
					if(!noLine) {
						addLine();
					}
				}
			}
		}
	}
	
	/**
	 * 在末尾添加分隔线
	 */
	private void addLine() {
		if(mLinearLayout != null) {
			View line = UiWidgetUtil.getLineView(mContext, 1);
			if(line != null) {
				// Lines get tag 99, distinct from every row tag 0 to 2.
				line.setTag(KHH_MODIFY_CARD_TEL_PART_LINE);
				mLinearLayout.addView(line);
			}
		}
	}
	
	/**
	 * 根据tag得到对应的Item对象
	 */
	private BaseEditItemTextWithPrefix getItem(int tag) {
		BaseEditItemTextWithPrefix item = null;
		switch(tag) {
		case KHH_MODIFY_CARD_TEL_PART_NAME:
			item = new EditItemNameWhitPrefix(mContext);			
			break;
		case KHH_MODIFY_CARD_TEL_PART_TITLE:
			item = new EditItemTitleWithPrefix(mContext);
			break;
		case KHH_MODIFY_CARD_TEL_PART_DEPARTMENT:
			item = new EditItemDepartment(mContext);
			break;
		// Any other tag yields null, and addItem then adds nothing.
		default:
			break;
		}
		
		return item;
	}
	
	public CardModel getValues(CardModel card) {
		if(card==null){
			return null;
		}else{
			// Clearing first means a field that no row saves ends up null instead of keeping its
			// old value; for a null card nothing is changed and null is returned.
			cleanDate(card);
			// Requires init to have run, since mEditItems is only created there.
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
			card.mName = null;
			card.mTitle = null;
			card.mDepartment = null;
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
				// Each child is searched for the shared edit text id; children where none is found
				// are skipped.
				final EditText editText = (EditText)mLinearLayout
						.getChildAt(i).findViewById(R.id.edit_text_base_edittext);
				if(editText != null) {
					editText.setFocusable(enabled);
					editText.setFocusableInTouchMode(enabled);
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
