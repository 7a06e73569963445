/*
 * Keeps the user's card groups in step between the server and the local database, and builds the
 * group lists shown on screen. Each create, rename, delete or membership change calls the matching
 * server API first. The local database is touched only when the server reports success, so a
 * failed request leaves local data as it was. Fixed groups carry no server ID, and their display
 * names come from resource IDs held by the group database manager. User groups come from the
 * database, and syncGroups loads both groups and card–group links from the server.
 */
package com.ralbera.cardboo.data;

import android.content.Context;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.manager.CardDBManager;
import com.ralbera.cardboo.database.manager.ContactCardDBManager;
import com.ralbera.cardboo.database.manager.GroupDBManager;
import com.ralbera.cardboo.database.manager.SelfBuiltCardDBManager;
import com.ralbera.cardboo.database.manager.UserDBManager;
import com.ralbera.cardboo.database.model.CardGroupModel;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.http.api.group.AdjustGroupAPI;
import com.ralbera.cardboo.http.api.group.CreateGroupAPI;
import com.ralbera.cardboo.http.api.group.DeleteGroupAPI;
import com.ralbera.cardboo.http.api.group.GetAllCardGroupAPI;
import com.ralbera.cardboo.http.api.group.GetGroupAPI;
import com.ralbera.cardboo.http.api.group.ModifyGroupAPI;
import com.ralbera.cardboo.util.ContactsUtil;
import com.ralbera.cardboo.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class GroupDataControl {
	
	private static GroupDataControl			mInstance = null;
	
	private Context							mContext = null;
	private UserPreferences					mUserPreferences = null;
	
	private GroupDBManager					mGroupDBManager = null;
	private CardDBManager					mCardDBManager = null;
	private ContactCardDBManager			mContactCardDBManager = null;
	private SelfBuiltCardDBManager			mSelfBuiltCardDBManager = null;
	private UserDBManager					mUserDBManager = null;

	private CreateGroupAPI				mCreateGroupAPI = null;
	private ModifyGroupAPI				mModifyGroupAPI = null;
	private DeleteGroupAPI				mDeleteGroupAPI = null;
	private AdjustGroupAPI				mAdjustGroupAPI = null;
	private GetGroupAPI					mGetGroupAPI = null;
	private GetAllCardGroupAPI			mGetAllCardGroupAPI = null;

	//固定的分组名
	private String[]						mFixedGroupName = null;
	
	/**
	 * With a null context every collaborator stays null and the fixed names are never built.
	 * initFixGroup runs last because it reads mGroupDBManager, mUserDBManager and
	 * mUserPreferences, which are assigned above it.
	 */
	protected GroupDataControl(Context context) {

		if(null != context){
			
			mContext = context;
			mUserPreferences = UserPreferences.getInstance(mContext);
			
			mGroupDBManager = GroupDBManager.getInstance(mContext);
			mCardDBManager = CardDBManager.getInstance(context);
			mContactCardDBManager = ContactCardDBManager.getInstance_2(context);
			mSelfBuiltCardDBManager = SelfBuiltCardDBManager.getInstance_2(context);
			mUserDBManager = UserDBManager.getInstance(context);
			
			mCreateGroupAPI = CreateGroupAPI.getInstance(context);
			mModifyGroupAPI = ModifyGroupAPI.getInstance(context);
			mDeleteGroupAPI = DeleteGroupAPI.getInstance(context);
			mAdjustGroupAPI = AdjustGroupAPI.getInstance(context);
			mGetGroupAPI = GetGroupAPI.getInstance(context);
			mGetAllCardGroupAPI = GetAllCardGroupAPI.getInstance(context);

			
			initFixGroup();

		}
	}
	
	public static GroupDataControl getInstance(Context context){
		
		if(	null == mInstance && null != context ){
			
			mInstance = new GroupDataControl(context.getApplicationContext());
		}
		
		return mInstance;
	}
	
	/**
	 * <p>函数功能：初始化固定分组所显示的名字</p>
	 *  
	 * @param:
	 * @return:
	 * @exception：
	 */
	private void initFixGroup(){
		// The names keep the order of mFixedGroupNameResID. When local contacts are hidden the
		// length drops by one, which cuts the last entry, so the local-contacts name has to stay
		// last in that array. For example, four resource IDs with local contacts hidden give a
		// three-element array, and getCardByGroup then never checks a fourth name.
		if(null != mGroupDBManager.mFixedGroupNameResID && null != mContext){
			int length = mGroupDBManager.mFixedGroupNameResID.length;
			if(!isShowLocalContacts()){
				length--;
			}
			mFixedGroupName = new String[length];
			
			for(int i=0;i<length;i++){
				mFixedGroupName[i] = mContext.getString(mGroupDBManager.mFixedGroupNameResID[i]);
			}
		}
	}
	
	private boolean isShowLocalContacts(){
		
		if(null ==  mUserDBManager || null == mUserPreferences){
			return false;
		}
		
		// The setting is stored per user and keyed by the last real login user ID.
		return mUserDBManager.getIsShowLocalContacts(mUserPreferences.GetLastLoginRealUserId());
	}
	
	/**
	 * <p>函数功能:该接口用于获取所有的分组列表，包括固定分组(全部分组/同事/未分组/本地联系人)，以及其它用户自定义分组</p>
	 *  
	 * @param: bVisitSelect 是否从拜访选择界面调用
	 * @param: initFixGroup 是否重新初始化固定分组名
	 * @return: 分组列表/null
	 * @exception：
	 */
	public List<GroupModel> getAllGroups(boolean bVisitSelect, boolean initFixGroup){
		
		if(null == mUserPreferences){
			return null;
		}
		
		// Pass true after the show-local-contacts setting has changed, so the fixed names are
		// rebuilt before the list is made.
		if(initFixGroup){
			initFixGroup();
		}
		
		List<GroupModel> allGroups = new ArrayList<GroupModel>();
		if(null == allGroups){
			return null;
		}
		
		// A company ID of zero or less means the user belongs to no company.
		long companyID = mUserPreferences.getUserCompanyID();
		
		//不属于任何企业时不显示同事分组；从拜访选择界面调用时不显示同事和本地联系人分组
		for(String groupName : mFixedGroupName){
			
			GroupModel tempGroup = new GroupModel();
			if(null == tempGroup){
				continue;
			}
			
			tempGroup.mName = groupName;
			tempGroup.mUserID = mUserPreferences.GetLastLoginRealUserId();
			// No ID is set on fixed groups. getCardByGroup routes a group by name only when its ID
			// is -1.
			tempGroup.mType = 0;
			
			// The colleague group is kept only when companyID is above zero. The colleague and
			// local groups are then also dropped when bVisitSelect is true. For example, with
			// companyID 0 and bVisitSelect false, the all, ungrouped and local groups stay. With
			// companyID 5 and bVisitSelect true, only all and ungrouped stay.
			if(0 < companyID || (!groupName.equals(mContext.getString(R.string.fix_group_colleague)))){	
				if(!(groupName.equals(mContext.getString(R.string.fix_group_colleague)) 
						|| groupName.equals(mContext.getString(R.string.fix_group_local))) || !bVisitSelect ){
					allGroups.add(tempGroup);
				}
			}
		}
		
		// User groups are appended after the fixed ones, so the fixed groups come first in the
		// list.
		List<GroupModel> userGroups = getGroupModelList();
		if(null != userGroups && userGroups.size() > 0){
			allGroups.addAll(userGroups);
		}
		
		return allGroups;
	}
	
	/**
	 * @param：无
	 * 
	 * @return: {@link #null}/ ArrayList<GroupModel> 用户自定义分组列表
	 * 
	 * @exception：
	 */
	public List<GroupModel> getGroupModelList() {

		List<GroupModel> groupModels = null;
		
		if (null == mGroupDBManager) {
			return groupModels;
		}
		
		groupModels = mGroupDBManager.getGroupModelList();
		
		return groupModels;
	}
	
	/**
	 * <p>该函数用于获取用户除去(全部，本地联系人，新)所有 自定义的用户分组名称</p>
	 * 
	 * @param：无
	 * 
	 * @return：{@link #null}/ ArrayList<String> 除固定分组外的分组列表
	 * 
	 * @exception：
	 */
	public List<String> getGroupNameList(){

		List<String> groupNames = null;
    	
    	if (null == mGroupDBManager){
    		
    		return groupNames;
    	}

    	groupNames = mGroupDBManager.getGroupNameList();
    	
    	return groupNames;
	}
	
	/**
	 * <p>创建分组</p>
	 *  
	 * @param: groupName 分组名称
	 * @return: void
	 * @exception：
	 */
	public void createGroup(String groupName){
		
		if( null == groupName || 0 >= groupName.length() || null == mCreateGroupAPI
				|| null == mGroupDBManager || null == mUserPreferences ){
			return;
		}
		
		// An existing name is rejected with a short toast before any server call is made.
		boolean bIsExist = mGroupDBManager.isExist(groupName);
		if(bIsExist){
			Toast.makeText(mContext, R.string.group_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A result of -1 means the server did not create the group. Otherwise the server's ID
		// becomes the local row's ID, so later rename, delete and membership calls use the same ID
		// on both sides.
		int iGroupID = mCreateGroupAPI.createGroup(groupName);
		if(-1 == iGroupID){
			return;
		}
		
		GroupModel groupModel = new GroupModel();
		if(null == groupModel){
			return;
		}
		
		groupModel.mID = iGroupID;
		groupModel.mName = groupName;
		groupModel.mUserID = mUserPreferences.GetLastLoginRealUserId();
		mGroupDBManager.addGroup(groupModel);	
	}
	
	/**
	 * <p>删除分组 </p>
	 *  
	 * @param: groupID 分组ID
	 * @return: void
	 * @exception：
	 */
	public void deleteGroup(int groupID){
		
		// A group ID of -1 is treated as no group. The local row is removed only after the server
		// confirms the delete.
		if(-1 == groupID || null == mDeleteGroupAPI || null == mGroupDBManager){
			return;
		}
		
		boolean bRet = mDeleteGroupAPI.deleteGroup(groupID);
		if(!bRet){
			return;
		}
		
		mGroupDBManager.deleteGroup(groupID);
	
	}	
	
	/**
	 * <p>重命名分组   </p>
	 *  
	 * @param: groupModel 需要修改的分组信息对象
	 * @return: void
	 * @exception：
	 */
	public void renameGroup(GroupModel groupModel){
		
		if(null == groupModel || null == mModifyGroupAPI || null == mGroupDBManager){
			return;
		}
	
		// The local row is updated only after the server accepts the new name. A rejected rename
		// leaves the old name locally.
		boolean bRet = mModifyGroupAPI.modifyGroup(groupModel.mID, groupModel.mName);
		if(!bRet){
			return;
		}
		
		mGroupDBManager.updateGroup(groupModel);
		
	}

	/**
	 * <p>添加名片到分组  </p>
	 * 
	 * @param: cardID 名片ID
	 * @param: groupID 分组ID
	 * @param：cardType 名片类型
	 * @return: void
	 * @exception：
	 */
	public void addCardToGroup(int cardID, int groupID, int cardType){
		
		if(-1 == cardID 
				|| -1 == groupID 
				|| null == mGroupDBManager
				|| null == mAdjustGroupAPI){
			return;
		}
		
		// A single card is sent as "cardID;cardType" with the numeric type. For example, card 12
		// of type 1 gives "12;1", whereas the batch methods encode the type as a word through
		// generateAdjustString.
		boolean bRet = mAdjustGroupAPI.addCardToGroup(groupID, String.valueOf(cardID) + ";" + String.valueOf(cardType));
		if(!bRet){
			return;
		}
		
		mGroupDBManager.addCardToGroup(cardID, groupID, cardType);
	}
	
	/**
	 * <p>添加多个名片信息到指定分组 </p>
	 * 
	 * @param: cardModels 名片列表
	 * @param: groupID 分组ID
	 * 
	 * @return: void
	 * 
	 * @exception：
	 */
	public void addCardToGroupEX(List<CardModel> cardModels, int groupID){
		
		if(null == cardModels || 0 >= cardModels.size() 
				|| -1 == groupID 
				|| null == mGroupDBManager
				|| null == mAdjustGroupAPI){
			return;
		}
	
		// Cards whose type is neither 1 nor 2 are left out of the string. A list made only of such
		// cards gives an empty string, and the method returns before contacting the server.
		String adjustString = generateAdjustString(cardModels);
		if(null == adjustString || 0 >= adjustString.length()){
			return;
		}
		
		boolean bRet = mAdjustGroupAPI.addCardToGroup(groupID, adjustString);
		if(!bRet){
			return;
		}
		
		// Local links are written only after the server has accepted the batch.
		mGroupDBManager.addCardToGroupEX(cardModels, groupID);
	}
	
	/**
	 * <p>生成增加/移除组的字符串，形式
	 * ID1;linkman|ID2;me
	 * </p>
	 * 
	 * @param cardModels
	 * 
	 * @return
	 */
	private String generateAdjustString( List<CardModel> cardModels){
		
		if(null == cardModels || 0 >= cardModels.size() ){
			return null;
		}
		
		StringBuffer stringBuffer = new StringBuffer();
		if(null == stringBuffer){
			return null;
		}
		
		for(int i=0;i<cardModels.size();i++){
			CardModel tempModel = cardModels.get(i);
			
			// Type 1 is written as linkman and type 2 as me, and any other type is skipped. For
			// example, cards (5, type 1), (9, type 3) and (7, type 2) give "5;linkman|7;me".
			if(1 != tempModel.mCardType 
					&& 2 != tempModel.mCardType){
				continue;
			}
			
			// The bar is added only once something is already in the buffer, so skipped cards
			// leave no leading or doubled separator.
			if(0 < stringBuffer.length()){
				stringBuffer.append("|");
			}
			
			stringBuffer.append(tempModel.mID);
			stringBuffer.append(";");
			if(1 == tempModel.mCardType){
				stringBuffer.append("linkman");
			}else{
				stringBuffer.append("me");
			}
		}
		
		return stringBuffer.toString();
	}	
	
	/**
	 * <p>移除分组中的名片 </p>
	 *  
	 * @param: cardID 名片ID
	 * @param: groupID 分组ID
	 * @param：cardType 名片类型 1：他人名片 2:自建名片
	 * @return: void
	 * @exception：
	 */
	public void removeCardFromGroup(int cardID, int groupID, int cardType){
				
		if(null == mGroupDBManager){
			return;
		}
	
		// Uses the same "cardID;cardType" form as addCardToGroup. The local link is removed only
		// after the server confirms.
		boolean bRet = mAdjustGroupAPI.deleteCardFromGroup(groupID, String.valueOf(cardID) + ";" + String.valueOf(cardType));
		if(!bRet){
			return;
		}
		
		mGroupDBManager.deleteCardFromGroup(cardID, groupID, cardType);
	}
	
	/**
	 * <p>从分组中删除列表中的名片 </p>
	 * 
	 * @param：cardModels 名片列表
	 * 
	 * @param：groupID 分组ID
	 * 
	 * @return：无
	 * 
	 * @exception：
	 * 
	 */
	public void removeCardFromGrouppEX(List<CardModel> cardModels, int groupID){
		
		if(null == cardModels || 0 >= cardModels.size() 
				|| -1 == groupID 
				|| null == mGroupDBManager
				|| null == mAdjustGroupAPI){
			return;
		}
		
		String adjustString = generateAdjustString(cardModels);
		if(null == adjustString || 0 >= adjustString.length()){
			return;
		}
		
		// The server gets the batch string, and the local database then removes the links for the
		// given list.
		boolean bRet = mAdjustGroupAPI.deleteCardFromGroup(groupID, adjustString);
		if(!bRet){
			return;
		}
		
		mGroupDBManager.deleteCardFromGroupEX(cardModels, groupID);
		
	}

	/**
	 * <p>函数功能：根据GroupModel获取分组信息</p>
	 *  
	 * @param: GroupModel
	 * @return: ArrayList<CardModel> 名片列表
	 * @exception：
	 */
	public List<CardModel> getCardByGroup(GroupModel groupModel){
		
		if(null == groupModel){
			return null;
		}
		
		// A real ID marks a user group, whose cards are read from the database. Only fixed groups
		// with ID -1 are routed by a case-insensitive name match against mFixedGroupName, in the
		// order all, colleague, ungrouped, local. The fourth name is checked only when the array
		// holds more than three names, that is, when local contacts are shown.
		if(-1 != groupModel.mID){
			return getCardByGroupID(groupModel.mID);
		}
		
		if(groupModel.mName.compareToIgnoreCase(mFixedGroupName[0]) == 0){
			return getAllCards();
		}else if(groupModel.mName.compareToIgnoreCase(mFixedGroupName[1]) == 0){
			return getColleagueCard();
		}else if(groupModel.mName.compareToIgnoreCase(mFixedGroupName[2]) == 0){
			return getNogroupCard();
		}else if(mFixedGroupName.length > 3 && groupModel.mName.compareToIgnoreCase(mFixedGroupName[3]) == 0){
			return getLocalContactCard();
		}
		
		// A fixed-group name that matches none of the entries gives null.
		return null;
	}
	
	/**
	 * 
	 * <p>函数功能：通过groupID获取分组信息</p>
	 *  
	 * @param: groupID 分组ID
	 * @return: ArrayList<CardModel> 名片列表
	 * @exception：
	 */
	public List<CardModel> getCardByGroupID(int groupID){
		
		if(null == mCardDBManager){
			return null;
		}
		
		return  mCardDBManager.getCardByGroupID(groupID);
	}
	
	/**
	 * <p>函数功能：获取在没有分组的名片列表   </p>
	 * 
	 * @param: 无
	 * @return: {@link #null}/ArrayList<CardModel> 未分组的名片列表
	 * @exception：
	 */
	public List<CardModel> getNogroupCard(){
		
		if(null == mCardDBManager){
			
			return null;
		}
		
		return mCardDBManager.getNogroupCard();
	}
	
	/**
	 * <p>函数功能：获取所有的名片列表 </p>
	 *  
	 * @param: 无 
	 * @return: ArrayList<CardModel> 所有的名片列表
	 * @exception：
	 */
	public List<CardModel> getAllCards(){
		
		List<CardModel> contactCardModels = null;
		
		if(null == mContactCardDBManager || null == mSelfBuiltCardDBManager){
			return contactCardModels;
		}

		// Contact cards come first and self-built cards are appended to them. If the contact list
		// is null, the self-built list alone is returned, and that may also be null.
		contactCardModels = mContactCardDBManager.getAllCardsEX();
		
		if(null != contactCardModels){
			List<CardModel> otherCardModels = mSelfBuiltCardDBManager.getAllCardsEX();
	        if(null != otherCardModels){
	        	contactCardModels.addAll(otherCardModels);
	        }
		}else{
			contactCardModels = mSelfBuiltCardDBManager.getAllCardsEX();
		}
		
		return contactCardModels;
	}
	
	/**
	 * **描述：查询新联系人(未添加到分组过的联系人)
	 * @return
	 */
	public List<CardModel> getNewCard(){

		if(null == mContactCardDBManager){
			return null;
		}
		
		return mContactCardDBManager.getAllNewCards();
	}
	
	/**
	 * **描述：查询同事
	 * @return
	 */
	public List<CardModel> getColleagueCard(){
		
		if(null == mContactCardDBManager){
			return null;
		}
		
		return mContactCardDBManager.getColleagues();
	}
	
	/**
	 * **描述：查询有价值的客户
	 * @return
	 */
	public List<CardModel> getValuableCard(){
		
		if(null == mCardDBManager){
			return null;
		}
		
		return mCardDBManager.getValuableCard();
	}
	
	/**
	 * **描述：查询去过的客户
	 * @return
	 */
	public List<CardModel> getVisitCard(){
		
		if(null == mCardDBManager){
			return null;
		}
		
		return mCardDBManager.getVisitCard();
	}
	
	/**
	 * <p>函数功能：获取不在当前组的联系人，返回值 CardModelList </p>
	 * 
	 * @param：groupID 分组ID
	 * @param：bColleague 是否包含同事
	 * @return：不在当前组的名片列表/null
	 * @exception：
	 */
	public List<CardModel>getNotInCurGroupCard(int groupID,boolean bColleague){
		
		if(null == mCardDBManager){
			return null;
		}
		
		return mCardDBManager.getNotInCurGroupCard(groupID, bColleague);
	}
	
	/**
	 * <p>函数功能：获取本地联系人 </p>  
	 * 
	 * @param: 无
	 * @return: {@link #null}/ArrayList<CardModel> 本地联系人列表
	 * @exception：
	 */
	private List<CardModel> getLocalContactCard(){
		
		if(null == mContext){
			return null;
		}

		// Local contacts are read from the device through ContactsUtil, not from the app database.
		return ContactsUtil.getContacts(mContext);
	}
	
	
	
	/**
	 * <p>与服务器同步分组，用于初始化数据</p>
	 *  
	 * @param: 无
	 * @return: {@link #true} 成功/{@link #false }失败
	 * @exception：
	 */
	public boolean syncGroups(){
		
		if(null == mGetGroupAPI 
				|| null == mGroupDBManager
				|| null == mGetAllCardGroupAPI){
			return false;
		}
		
		List<GroupModel> groupModels = mGetGroupAPI.getGroups(-1, -1);
		
		//没有分组数据时无需同步
		if(null == groupModels || 0 >= groupModels.size()){
			// An empty server list counts as success and leaves the local groups and card links
			// untouched.
			return true;
		}
		
		//保存分组信息到数据库
		boolean bRet= mGroupDBManager.syncGroup(groupModels);
		if(!bRet){
			return false;
		}
		
		//获取名片分组关联关系
		List<CardGroupModel> cardGroupModels = mGetAllCardGroupAPI.getAllCardIDsInGroups();
		
		if(null != cardGroupModels && 0 < cardGroupModels.size()){
			// The result of syncCardGroups is not checked, so true means the groups were stored
			// whatever happened to the links.
			mGroupDBManager.syncCardGroups(cardGroupModels);
		}
				
		return true;
	}
	
	/**
	 * @param cardID 
	 * 
	 * @return
	 * 
	 * @exception：
	 */
	public String getCardGroupsByCardID(int cardID){
		
		// Card IDs of zero or less give null without a query. The format of the returned string is
		// set by the group database manager.
		if(null == mGroupDBManager || 0 >= cardID ){
			return null;
		}
		
		return mGroupDBManager.getCardGroupsByCardID(cardID);
	}

}
