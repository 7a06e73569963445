/*
 * Contract a contact list uses to report a single click, a long press or a checkbox change, each
 * together with the row's card.
 */
package com.ralbera.cardboo.ui.callback;

import android.view.View;

import com.ralbera.cardboo.database.model.CardModel;

/**
 * @ClassName: ContactListModuleCallBack 
 * @Description: ContactListModule的item点击消息
 */
public interface ContactListModuleCallBack {

	public void onListSingleClick(View view, CardModel cardModel);
	
	public void onListLongPress(View view, CardModel cardModel);
	
	public void onCheckedChanged(boolean isChecked, CardModel cardModel);
}
