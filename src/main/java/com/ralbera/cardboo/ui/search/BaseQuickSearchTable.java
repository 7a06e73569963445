/*
 * Filters a list by testing each element's cached search key against a typed character sequence.
 * search calls isFit for each element. isFit gets the key from getSearchKey, which builds it on
 * first use with the subclass's buildSearchKey and stores it in mQuickSearchTable. It then passes
 * the key and sequence to the inherited isFound. Keys are cached by element equality, so a changed
 * element keeps its old key until updateNode is called.
 */
package com.ralbera.cardboo.ui.search;

import com.ralbera.middleware.ui.BaseSearch;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseQuickSearchTable<T> extends BaseSearch
{
	/**
	 * Maps each element to its search key; entries are added on first lookup and replaced through
	 * updateNode.
	 */
	protected HashMap <T, String> mQuickSearchTable  = null;
	public BaseQuickSearchTable() 
	{
		super ();
		mQuickSearchTable = new HashMap <T, String> ();

	}
	
	@SuppressWarnings("unchecked")
	public List <T> search( List <T> sourceList , String char_sequence )
	{
		List <T> find_result_list = null;
		do // replace GOTO, begin
		{
			if ( sourceList == null )
			{
				break; // replace goto
			}

			if ( char_sequence == null || char_sequence.length() <= 0 )
			{
				find_result_list = sourceList;
				break; // replace goto
			}
			
			find_result_list = new LinkedList <T> ();
			if ( find_result_list == null )
			{
				break; // replace goto
			}

			for ( T node : sourceList )
			{
				if ( isFit( node , char_sequence ) == true )
				{
					find_result_list.add( node );
				}
			}
		}
		while ( false ); // replace GOTO , end
		
		return find_result_list;
	}
	
	/**
	 * A null element never fits; an empty or null sequence fits any element.
	 */
	public boolean isFit( T source_data , String char_sequence )
	{
		boolean ret = false;
		do // replace GOTO, begin
		{
			if ( source_data == null )
			{
				break; // replace goto
			}

			if ( char_sequence == null || char_sequence.length() <= 0 )
			{
				ret = true;
				break; // replace goto
			}
			
			String search_str = getSearchKey( source_data );
			if ( isFound( search_str , char_sequence ) == true )
			{
				ret = true;
				break; // replace goto
			}
		}
		while ( false ); // replace GOTO , end
		
		return ret;
	}
	
	protected String getSearchKey(T node)
	{
		String str = null;
		do // replace GOTO, begin
		{
			if ( mQuickSearchTable == null || node == null )
			{
				break; // replace goto
			}
			
			// The key is built only on a cache miss, so buildSearchKey runs once per distinct
			// element.
			if ( mQuickSearchTable.containsKey( node ) == false )
			{
				buildSearchTblNode( node );
			}
			
			str = mQuickSearchTable.get( node );
		}
		while ( false ); // replace GOTO , end
		
		return str;
	}
	
	protected void buildSearchTblNode(T node) 
	{
		do // replace GOTO, begin
		{
			if ( node == null  )
			{
				break; // replace goto
			}
			
			 String str = buildSearchKey(node);
			 updateNode(node, str);
		}
		while ( false ); // replace GOTO , end
	}
	
	protected void updateNode(T node, String nodeStr)
	{
		do // replace GOTO, begin
		{
			if ( mQuickSearchTable == null || node == null  )
			{
				break; // replace goto
			}
			
			if ( mQuickSearchTable.containsKey( node ) == true )
			{
				mQuickSearchTable.remove( node );
			}
			
			mQuickSearchTable.put( node , nodeStr );
		}
		while ( false ); // replace GOTO , end
	}

	/**
	 * A null result is cached like any other key, so it is not rebuilt on later lookups.
	 */
	protected abstract String buildSearchKey(T node);
}
