/*
 * Builds a contact's search key from the name, the mobile numbers and the company name of a
 * CardModel, for the quick search cache.
 */
package com.ralbera.cardboo.ui.search;

import com.ralbera.cardboo.database.model.CardModel;

public class ContactQuickSearchTable extends BaseQuickSearchTable
{
	@Override
	protected String buildSearchKey(Object node) 
	{
		String  str = null;
		do // replace GOTO, begin
		{
			 if ( node == null )
			 {
				 break; // replace goto
			 }
			 
			 // The base class is used raw-typed, so nodes arrive as Object; anything other than a
			 // CardModel throws ClassCastException here.
			 CardModel contact = (CardModel) node;
			 StringBuffer szNickName = new StringBuffer();
			 if ( szNickName == null )
			 {
				 break; // replace goto
			 }
			 
			 if ( contact.mName != null )
			 {
				 String tmp = doBuildString(contact.mName);
				 if ( tmp != null )
				 {
					 szNickName.append(tmp);
				 }
			 }
			 
			 if ( contact.mMoblieList != null && contact.mMoblieList.size() > 0 )
			 {
				 // Numbers are appended as stored, each followed by a space, so "123" and "456"
				 // give "123 456 ".
				 for (String mobile : contact.mMoblieList)
				 {
					 szNickName.append(mobile);
					 szNickName.append(" ");
				 }
			 }
			 
			 if ( contact.mCompanyName != null  && contact.mCompanyName.trim().length() > 0 )
			 {
				 String company_en_str = doBuildString( contact.mCompanyName );
				 if ( company_en_str != null )
				 {
					 szNickName.append(company_en_str);
				 }
			 }

			 str = szNickName.toString();
		}
		while ( false ); // replace GOTO, end
		return str;
	}

}
