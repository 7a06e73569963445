/*
 * Lazily created shared card list that plugs a ContactDialogListAdapter into BaseCardList.
 * getInstance builds the instance on its first call and returns that same one afterward.
 * createAdapter wraps the given cards and callback in the dialog adapter.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.adapter.BaseSystemContactListAdapter;
import com.ralbera.cardboo.ui.adapter.ContactDialogListAdapter;
import com.ralbera.cardboo.ui.callback.CardListCallback;

import java.util.List;

public class ContactDialogList extends BaseCardList
{
	private static ContactDialogList mInstance = null;
	
	public static ContactDialogList getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ContactDialogList();
		}
		return mInstance;
	}
	
	protected ContactDialogList()
	{
		
	}

	@Override
	protected BaseSystemContactListAdapter createAdapter(Context context,
			List<CardModel> cardList, CardListCallback callback)
	{
		return new ContactDialogListAdapter(context, cardList, callback);
	}
}
