/*
 * Stores contact groups and card-to-group memberships in a local SQLite store, through the query,
 * rawQuery, update, delete and execSQL helpers it inherits. Group rows live in GroupTable, and
 * memberships live in CardGroupTable, keyed by card id, group id and card type. Name lookups,
 * group lists and the per-card group string are limited to the user id that UserPreferences
 * reports for the last logged-in real user. One shared instance is built from the application
 * context by getInstance. Batch add and remove wrap their per-card calls in one transaction, and
 * deleting a group also deletes its memberships.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardGroupModel;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.database.table.CardGroupTable;
import com.ralbera.cardboo.database.table.GroupTable;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.List;

public class GroupDBManager extends CardbookBaseDBManager {
	
	/**
	 * Created lazily by getInstance; the constructor is public, so callers can still make separate
	 * instances.
	 */
	private static GroupDBManager				mInstance			= null;
	private UserPreferences 				mUserPreferences 	= null;
	private GroupTable 						mGroupTable 		= null;
	private CardGroupTable 					mCardGroupTable 	= null;

	public GroupDBManager(Context mContext) {
		super(mContext);
		
		mUserPreferences = UserPreferences.getInstance(mContext);
		mGroupTable = GroupTable.getInstance();
		mCardGroupTable = CardGroupTable.getInstance();
	}
	
	public static GroupDBManager getInstance(Context mContext) {
		// With no instance yet and a null context, this returns null. The application context is
		// kept so the singleton does not hold a shorter-lived context.
		if(mInstance == null && mContext != null) {
			mInstance = new GroupDBManager(mContext.getApplicationContext());
		}
		return mInstance;
	}

	public void addGroup(GroupModel mGroupModel) {
		if(mGroupModel != null && mGroupTable != null) {
			// isExist matches on id OR name across every user's rows, so a new id with a name
			// already in the table is skipped without notice. An id of zero or below always counts
			// as new.
			if(!isExist(mGroupModel.mID, mGroupModel.mName)) {
				execSQL(mGroupTable.generateSQL(mGroupModel));
			}
		}
	}
	
	public boolean isExist(int mGroupID, String mGroupName) {
		boolean ret = false;
		
		// Non-positive ids return false without querying, even when the name is already stored.
		if(mGroupID <=0) {
			return ret;
		}
		
		String[] mArgs = new String[]{Integer.toString(mGroupID), mGroupName};
		// The handler turns the cursor into a single Boolean that is true when any row matched,
		// and only the first list element is read.
		List<Boolean> mRetList = query(mGroupTable, 
				null, 
				"group_id = ? OR group_name = ?", 
				mArgs, 
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor mCursor) {
						if(mCursor != null && mCursor.getCount() > 0) {
							return (T) Boolean.valueOf(true);
						} else {
							return (T) Boolean.valueOf(false);
						}
					}
				});
		
		if(null != mRetList && mRetList.size() > 0)  {
			ret = mRetList.get(0);
		}
		return ret;
	}

	public boolean isExist(String mGroupName) {
		boolean ret = false;
		if(mGroupName != null && mGroupName.length() > 0) {
			// Names equal to one of the fixed group labels, compared without case against the
			// resolved string resources, count as existing without a database lookup.
			for(int i = 0 ;i < mFixedGroupNameResID.length; i++) {
				if((mGroupName.compareToIgnoreCase(mContext.getString(mFixedGroupNameResID[i]))) == 0) {
					ret = true;
					return ret;
				}
			}
			
			String[] mArgs = new String[]{String.valueOf(mUserPreferences.GetLastLoginRealUserId()), mGroupName};
			List<Boolean> mRetList = query(mGroupTable, 
					null, 
					"user_id = ? AND group_name = ?", 
					mArgs, 
					new BaseDbManager.QueryHandler() {
						@Override
						public <T> T handle(Cursor mCursor) {
							if(mCursor != null && mCursor.getCount() > 0) {
								return (T) Boolean.valueOf(true);
							} else {
								return (T) Boolean.valueOf(false);
							}
						}
					});
			
			if(null != mRetList && mRetList.size() > 0)  {
				ret = mRetList.get(0);
			}
		}
		
		return ret;
	}
	
	/**
	 * Every column from getInsertValue overwrites the row matched by group_id. syncGroup reads the
	 * result as a count of affected rows and treats 0 as no match.
	 */
	public int updateGroup (GroupModel mGroupModel) {
		int ret = -1;
		
		String whereClause = "group_id = ?";
        String[] whereArgs = new String[] { Integer.toString(mGroupModel.mID) };
		ContentValues mCV = mGroupTable.getInsertValue(mGroupModel);
		ret = update(mGroupTable, mCV, whereClause, whereArgs);
		
		return ret;
	}
	
	public void deleteGroup(int mGroupID) {
		// Only -1 is rejected; other negative ids still run both deletes. The group row is removed
		// first, then its memberships.
		if(-1 != mGroupID && mGroupTable != null) {
			String whereClause = "group_id = ?";
	        String[] whereArgs = new String[] { Integer.toString(mGroupID) };
	        delete(mGroupTable, whereClause, whereArgs);
	        deleteCardGroup(mGroupID);
		}
	}

	public void deleteCardGroup(final int mGroupID) {
		if(-1 != mGroupID && mCardGroupTable != null) {
			String whereClause = "group_id = ?";
	        String[] whereArgs = new String[] { Integer.toString(mGroupID) };
	        delete(mCardGroupTable, whereClause, whereArgs);
		}
	}
	
	public void addCardToGroup(int mCardID, int mGroupID, int mCardType) {
		// The existence check stops duplicate membership rows. It reports false for group ids of
		// zero or below, so those rows are inserted without a check.
		if( -1 != mCardID && -1 != mGroupID ) {
			if(!isCardExistInGroup(mCardID, mGroupID, mCardType)) {
				execSQL(mCardGroupTable.generateSQL(mCardID, mGroupID, mCardType));
			}
		}
	}
	
	public void addCardToGroupEX(List<CardModel> mCardList, int mGroupID) {
		if(mCardList != null && mCardList.size() > 0 && -1 != mGroupID) {
			// If any add throws, setTransactionSuccessful is skipped before endTransaction, so the
			// batch is not marked successful. The exception is only printed, and the caller gets
			// no signal.
			beginTransaction();
			try {
				for(CardModel mCardItem:mCardList) {
					addCardToGroup(mCardItem.mID, mGroupID, mCardItem.mCardType);
				}
				
				setTransactionSuccessful();
			} catch (Exception mException) {
				mException.printStackTrace();
			}finally{
				endTransaction();
			}
		}
	}
	
	/**
	 * A membership matches only when card id, group id and card type are all equal; the same card
	 * under another type is a separate row.
	 */
	public boolean isCardExistInGroup(int mCardID, int mGroupID, int mCardType) {
		boolean ret = false;
		
		if(mGroupID <=0) {
			return ret;
		}
		
		String[] mArgs = new String[]{Integer.toString(mCardID), Integer.toString(mGroupID), Integer.toString(mCardType)};
		List<Boolean> mRetList = query(mCardGroupTable, 
				null, 
				"card_id = ? AND group_id = ? AND group_card_type = ?", 
				mArgs, 
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor mCursor) {
						if(mCursor != null && mCursor.getCount() > 0) {
							return (T) Boolean.valueOf(true);
						} else {
							return (T) Boolean.valueOf(false);
						}
					}
				});
		
		if(null != mRetList && mRetList.size() > 0)  {
			ret = mRetList.get(0);
		}
		
		return ret;
	}
	
	public void deleteCardFromGroup(int mCardID, int mGroupID, int mCardType) {
		if(-1 != mCardID && -1 != mGroupID && mCardGroupTable != null) {
			String whereClause = "card_id = ? AND group_id = ? AND group_card_type = ?";
	        String[] whereArgs = new String[] { Integer.toString(mCardID), Integer.toString(mGroupID), Integer.toString(mCardType)};
	        delete(mCardGroupTable, whereClause, whereArgs);
		}
	}	
	
	public void deleteCardFromGroupEX(List<CardModel> mCardList, int mGroupID) {
		if(mCardList != null && mCardList.size() > 0 && -1 != mGroupID) {
			// Follows the same transaction pattern as addCardToGroupEX. A throw leaves the batch
			// unmarked and is only printed.
			beginTransaction();
			try {
				for(CardModel mCardItem:mCardList) {
					deleteCardFromGroup(mCardItem.mID, mGroupID, mCardItem.mCardType);
				}
				
				setTransactionSuccessful();
			} catch (Exception mException) {
				mException.printStackTrace();
			}finally{
				endTransaction();
			}
		}
	}
	
	/**
	 * Returns null, not an empty list, when the current user has no groups, so callers must check
	 * for null.
	 */
	public List<String> getGroupNameList() {
		List<String> mRetList = null;
		if(mUserPreferences != null) {
			String[] mArgs = new String[]{Integer.toString(mUserPreferences.GetLastLoginRealUserId())};
			List<String> mRetListTemp = query(mGroupTable, null, "user_id = ?", mArgs, new BaseDbManager.QueryHandler() {
				@Override
				public <T> T handle(Cursor mCursor) {
					return (T) toGroupName(mCursor);
				}
			});
			
			if(mRetListTemp != null && mRetListTemp.size() > 0) {
				mRetList = mRetListTemp;
			}
		}
		
		return mRetList;
	}
	
	/**
	 * Reads only the group_name column of the cursor's current row; the cursor's position is left
	 * as it is.
	 */
	protected String toGroupName(Cursor mCursor) {
        return mCursor == null ? null : BaseDbHelper.getStringValue(mCursor, "group_name");
    }
	
	/**
	 * Like getGroupNameList, this yields null when the user has no groups; otherwise each row maps
	 * to a full GroupModel.
	 */
	public List<GroupModel> getGroupModelList() {
		List<GroupModel> mRetList = null;
		
		if(mUserPreferences != null) {
			String[] mArgs = new String[]{Integer.toString(mUserPreferences.GetLastLoginRealUserId())};
			List<GroupModel> mRetListTemp = query(mGroupTable, null, "user_id = ?", mArgs, new BaseDbManager.QueryHandler() {
				@Override
				public <T> T handle(Cursor mCursor) {
					return (T) toGroupModel(mCursor);
				}
			});

			if(mRetListTemp != null && mRetListTemp.size() > 0) {
				mRetList = mRetListTemp;
			}
		}
		
		return mRetList;
	}
	
	protected GroupModel toGroupModel(Cursor mCursor) {
		
		if(mCursor == null) {
			return null;
		}
		
		GroupModel mNewModelItem = new GroupModel();
		
		if(mNewModelItem != null) {
			mNewModelItem.mID 		 	= BaseDbHelper.getIntegerValue(mCursor, "group_id");
			mNewModelItem.mName 	 	= BaseDbHelper.getStringValue(mCursor, "group_name");
			mNewModelItem.mCompanyID = BaseDbHelper.getIntegerValue(mCursor, "company_id");
			mNewModelItem.mUserID    = BaseDbHelper.getIntegerValue(mCursor, "user_id");
			mNewModelItem.mType 	 = BaseDbHelper.getIntegerValue(mCursor, "group_type");
		}
		
		return mNewModelItem;
	}
	
	/**
	 * Each group is updated if its id is already known, otherwise inserted.
	 */
	public boolean syncGroup(List<GroupModel> mGroupList) {
		// The result is always true, whatever the list holds or the writes do.
		boolean ret = true;
		if(mGroupList != null && mGroupList.size() > 0) {
			for(GroupModel mItem:mGroupList) {
				// If the match came from the name alone, the update by id changes 0 rows and the
				// group is inserted directly. For example, a local row {id 5, "Friends"} and an
				// incoming {id 9, "Friends"} lead to a new row 9, giving two "Friends" rows.
				if(isExist(mItem.mID, mItem.mName)) {
					if(updateGroup(mItem) == 0) {
						execSQL(mGroupTable.generateSQL(mItem));
					}
				}else{
					addGroup(mItem);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Null entries are skipped, and existing memberships are never removed, so this only adds. It
	 * runs without a transaction.
	 */
	public void syncCardGroups(List<CardGroupModel> mCardGroupList) {
		if(mCardGroupList != null && mCardGroupList.size() > 0) {
			for(CardGroupModel mCardGroup : mCardGroupList) {
				if(mCardGroup != null) {
					addCardToGroup(mCardGroup.mCardID, mCardGroup.mGroupID, mCardGroup.mCardType);
				}
			}
		}
	}
	
	public String getCardGroupsByCardID(final int mCardID) {
		String ret = null;
		if(mUserPreferences != null && mGroupTable != null 
				&& mCardGroupTable != null && mCardID > 0) {
			
			StringBuilder mSBuilder = new StringBuilder();
			if(mSBuilder != null) {
				// The SQL joins groups to memberships on group_id and filters by the current user
				// id and the card id. Both numbers are ints appended straight into the SQL text.
				mSBuilder.append("SELECT DISTINCT M.").append("group_name")
						.append(" FROM ").append(mGroupTable.getTblName())
						.append(" M ,").append(mCardGroupTable.getTblName())
						.append(" N ").append(" WHERE M.").append("group_id")
						.append(" = N.").append("group_id")
						.append(" AND M.").append("user_id")
						.append(" = ").append(mUserPreferences.GetLastLoginRealUserId())
						.append(" AND N.").append("card_id")
						.append(" = ").append(mCardID);
				
				String mSQL = mSBuilder.toString();
				
				List<String> mRetList = rawQuery(mSQL, null, new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor mCursor) {
						if(mCursor == null) {
							return null;
						}
						return (T) BaseDbHelper.getStringValue(mCursor, "group_name");
					}
				});
				
				// Blank names are dropped and the trailing comma is removed. For example, ["Work",
				// " ", "Family"] becomes "Work,Family". If every name is blank the result is an
				// empty string; with no rows at all it stays null.
				if(mRetList != null && mRetList.size() > 0) {
					StringBuilder mSBuilderRet = new StringBuilder();
					if(mSBuilderRet != null) {
						for(String mGroupItem:mRetList) { // 因为已经在查询的时候用DISTINCT去重了，所以不需要自己再去重了
							if(mGroupItem != null && mGroupItem.trim().length() > 0) {
								mSBuilderRet.append(mGroupItem).append(",");
							}
						}
						if(mSBuilderRet.length() > 0)
							mSBuilderRet.deleteCharAt(mSBuilderRet.length() - 1);
						ret = mSBuilderRet.toString();
					}
				}
			}
		}
		
		return ret;
	}
	
	/*
	 * 本地的分组名字
	 */
	public final int[] mFixedGroupNameResID = {
					R.string.fix_group_all,
					R.string.fix_group_colleague,
					R.string.fix_group_ungroup,
					R.string.fix_group_local,
	};
	
}
