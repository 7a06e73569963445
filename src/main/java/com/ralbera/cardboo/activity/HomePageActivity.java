/*
 * Home screen that shows contact cards by group: a narrow group list drives a card list that has a
 * search bar above it. Selecting a group loads its cards through GroupDataControl into
 * mCurCardGroupList, which both the list module and the search filter read. Long-pressing a
 * non-default group opens a floating context menu for managing members and the group. The search
 * bar's button starts a background sync that pulls cards in batches, then appraisals, visit plans,
 * groups and templates, showing progress through mHandler. Public static flags request refreshes;
 * onPostResume and refreshDisplay consume them and reload only when a flag, a group change or an
 * empty list calls for it.
 */
package com.ralbera.cardboo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.data.VisitPlanDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.ui.KhhContextView;
import com.ralbera.cardboo.ui.SyncAllProgressDialog;
import com.ralbera.cardboo.ui.adapter.BaseCardListAdapter;
import com.ralbera.cardboo.ui.adapter.ContactCardListAdapter;
import com.ralbera.cardboo.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.cardboo.ui.callback.ContactListModuleCallBack;
import com.ralbera.cardboo.ui.callback.ListCallback;
import com.ralbera.cardboo.ui.callback.QuickActionCallback;
import com.ralbera.cardboo.ui.callback.SearchbarModuleCallback;
import com.ralbera.cardboo.ui.callback.SingleTapCallBack;
import com.ralbera.cardboo.ui.inputfilter.EditTextLenghtInputFilter;
import com.ralbera.cardboo.ui.manager.MyCallManager;
import com.ralbera.cardboo.ui.manager.MyEmailManager;
import com.ralbera.cardboo.ui.manager.MySMSManager;
import com.ralbera.cardboo.ui.module.ButtonListModule;
import com.ralbera.cardboo.ui.module.ContactListModule;
import com.ralbera.cardboo.ui.search.ContactQuickSearchTable;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.CommonUtil;

import java.util.List;

/**
 * Builds its views in onCreate through initElement, then refreshes on each resume. Touch events
 * are intercepted so that any new touch closes the group context menu.
 */
public class HomePageActivity extends CardbooBaseActivity {
    /**
     * Request code for the card-creation screen; onActivityResult reloads only the two fixed
     * groups for it.
     */
    private static final int KHH_CARDBOOK_REQUESTCODE_CREATE_CARD = 12;
    /**
     * Request code for the card detail screen; a RESULT_OK return reloads whichever group is
     * currently selected.
     */
    public static final int KHH_CARDBOOK_REQUEST_CODE_CARD_CLIENT_DETAIL = 11;
    /**
     * Because these flags are public and static, code outside this instance can set them. Each is
     * consumed here: the card flag in refreshDisplay(GroupModel), the group flag in onPostResume,
     * and the all-group flag in refreshDisplay().
     */
    public static boolean mIsNeedRefreshCardList = false;
    public static boolean mIsNeedRefreshGroupList = false;
    public static boolean mIsNeedChangeToAllGroup = false;

    /**
     * 联系人
     */
    private ContactListModule mContactListModule = null;
   
    /**
     * 群组列表
     */
    private ButtonListModule mGroupListModule = null;

    /**
     * 群组
     */
    private List<GroupModel> mGroupList = null;
       
    /**
     * Name of the group whose cards are shown. It is set only together with the title text, and
     * refreshDisplay compares it against the tapped group, ignoring case.
     */
    private String mCurrentGroupName = null;

    /**
     * Unfiltered cards of the selected group as last loaded by getCardByGroup. doFilter searches
     * this list and shows it again when the search key is cleared.
     */
    private List<CardModel> mCurCardGroupList = null;

    /**
     * Result of the last non-empty search, or null once the key has been cleared.
     */
    private List<CardModel> mFilteredCardList = null;
    
    /**
     * Floating menu for group management, looked up lazily on the first long press by
     * initContextView.
     */
    private KhhContextView<GroupModel> mKhhContextView = null;
    
    /**
     * Set by perpareKhhContextMenu and read straight after it in the long-press callback, so it
     * always reflects the last group that was pressed.
     */
    private boolean isShowMenu = false;

    /*
     *搜索编辑框
     */
    private EditText mSeardhEditText = null;
    
    /**
     * Shared data-access objects fetched once in onCreate. The card and visit plan instances are
     * also used from the sync worker thread.
     */
    private GroupDataControl mGroupDataControl = null;
    /*
     *联系人卡片快速搜索 
     */
    private ContactQuickSearchTable mContactQuickSearchTable = null;
    
    /*
     * 同步进度条弹框
     */
    private SyncAllProgressDialog mSyncProgressDialog = null;

    /**
     * Supplies the server card count, the batched card sync and the local count of new cards.
     */
    private ReceiveCardDataControl mRecevCardDataControl = null;
    
    private VisitPlanDataControl mVisitPlanDataControl = null;
    
    /*
     * 服务器联系卡片总数量
     */
    private int mContactCardCount = 0;
    
    /*
     * 是否取消下载
     */
    private boolean mIsCancle = false;

    /**
     * Obtains the data controllers before initElement runs, because building the group and card
     * lists queries them right away.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactcards);
        mGroupDataControl = GroupDataControl.getInstance(getApplicationContext());
        mContactQuickSearchTable = new ContactQuickSearchTable();
        mRecevCardDataControl = ReceiveCardDataControl.getInstance(this);
        mVisitPlanDataControl = VisitPlanDataControl.getInstance(getApplicationContext());
        // Builds the UI in one fixed order: the title and its buttons first, then the group list,
        // and then the card list. The card list's first load reads mGroupList, so the group list
        // has to exist before it.
        initElement();
    }
        
    /**
     * After both lists exist, the title is set to the first group's name. This also seeds
     * mCurrentGroupName, which later group clicks compare against.
     */
    private void initElement() {
        initTitle();
        initCameraImageButton();
        initAddGroupImageButton();
        setGroupListWidth();
        initGroupList();
        initContactCardList();
        // 设置默认Title
        if ( (mGroupList != null) && (mGroupList.get(0) != null) && (mGroupList.get(0).mName != null) ) {
            updateTitleName(mGroupList.get(0).mName);
        }
    }
    
    /*
     * 动态设置群组列表的宽度
     */
    private void setGroupListWidth() {
        // 加载群组列表容器
        RelativeLayout groupListContainer = (RelativeLayout)findViewById(getGroupListMainContainerResId());
        if(null != groupListContainer) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    CommonUtil.dip2px(this, 72), LinearLayout.LayoutParams.MATCH_PARENT);
            if (null != params) {
                groupListContainer.setLayoutParams(params);
            }
        }
    }
    
    /**
     * Creates the context menu only once. Each of the four listeners reads the pressed group from
     * the tag on the clicked view, so the menu must already hold that model through updateModel
     * before it is shown.
     */
    private void initContextView() {
        if (null == mKhhContextView) {
            mKhhContextView = (KhhContextView<GroupModel>) findViewById(R.id.activity_contactcard_khh_contextview);
            if (null != mKhhContextView) {
                // 添加群组成员，并可以在此继续添加群组成员
                View.OnClickListener addListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( null != v ) {
                            GroupModel model = (GroupModel) v.getTag();
                            gotoAddGroupMember(model);
                        }
                    }
                };

                // 删除群组
                View.OnClickListener deleteListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if( null != view ) {
                            GroupModel model = (GroupModel) view.getTag();
                            if( null != model ) {
                                prepareDeleteMessage(model);  
                            }                          
                        }
                    }
                };

                // 删除群组成员
                View.OnClickListener deleteMenberListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if( null != view ) {
                            GroupModel model = (GroupModel) view.getTag();
                            if( null != model ) {
                                // Opens the member-removal screen and passes it the group id under
                                // "group_id", the same key that gotoAddGroupMember uses.
                                Intent intent = new Intent(HomePageActivity.this,
                                        DeleteGroupMemberActivity.class);
                                 if(null != intent) {
                                     intent.putExtra("group_id", model.mID); 
                                     startActivity(intent);
                                 }
                            }
                        }
                    }
                };

                // 更新群组名称 
                View.OnClickListener updateListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if( null != view ) {
                            GroupModel model = (GroupModel) view.getTag();
                             if( null != model ) {
                                 // Reuses the add-group dialog. Because a model is passed,
                                 // saveGroupName renames that group instead of creating a new one.
                                 showGroupAlert(R.string.context_menu_update_group_name, model);                       
                             }
                        }
                    }
                };

                // Sizes the menu for four entries, which matches the four addItem calls that
                // follow in display order.
                mKhhContextView.init(4);

                mKhhContextView.addItem(R.string.context_menu_add_group_member, addListener);
                mKhhContextView.addItem(R.string.context_menu_delete_group_member, deleteMenberListener);
                mKhhContextView.addItem(R.string.context_menu_delete_group, deleteListener);
                mKhhContextView.addItem(R.string.context_menu_update_group_name, updateListener);
            }
        }
    }

    /*
     *添加新成员 
     */
    protected void gotoAddGroupMember(GroupModel model){
        // Does nothing for a null group. Otherwise it opens the add-member screen with the group
        // id.
        if( null != model ) {
            Intent intent = new Intent(this, AddGroupMemberActivity.class);
            if( null != intent ) {
                intent.putExtra("group_id", model.mID);
            	startActivity(intent);
            }
        }
    }
    
    /*
     *删除群组提示信息 
     */
    private void prepareDeleteMessage(final GroupModel model) {
        if (null != model) {
            AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
            if (null != params) {
                params.mIconResId = android.R.drawable.stat_notify_error;
                params.mTitleResId = R.string.context_menu_delete_group;
                StringBuilder builder = new StringBuilder();
                
                if (null == builder) {
                    params.mMessageResId = R.string.context_menu_delete_group;
                } else {
                    builder.append(getResources().getString(R.string.delete_group_message1));
                    builder.append(model.mName);
                    builder.append(getResources().getString(R.string.delete_group_message2));
                    params.mMessageString = builder.toString();
                }

                params.mPositiveButtonResId = android.R.string.ok;
                params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After deleting the group, the list is reloaded and the first group is
                        // selected in place of the removed one.
                        if(null != model && null != mGroupDataControl) {
                            mGroupDataControl.deleteGroup(model.mID); 
                            updateGroupList();  
                            GroupModel model = mGroupList.get(0); 
                            mGroupListModule.setSelectedGroupModel(model);
                            
                        }
                    }
                };

                params.mNegativeButtonResId = android.R.string.cancel;
                params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                };

                params.mOnCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                };

                // textAlert shows a message-only dialog. The EditText variant, used for naming
                // groups, is showAlertDialog.
                AlertDialogUtil.textAlert(this, params);

            }
        }
    }

    /**
     * Makes sure the menu view exists, then allows the menu only for groups that are not default
     * groups. If the view cannot be found, isShowMenu keeps its previous value.
     */
    private void perpareKhhContextMenu(GroupModel model) {
        if (null == mKhhContextView) {
            initContextView();
            if (null == mKhhContextView) {
                return;
            }
        }
        
        boolean isDefault = checkIsDefaultGroup(model);
        isShowMenu = !isDefault;
    }
    
    /*
     *检测是否为默认分组 
     */
    private boolean checkIsDefaultGroup(GroupModel model) {
        // A group is treated as default when its type is 0. Default groups get no context menu and
        // no "add member" option on the empty notice.
        return (null != model && (model.mType == 0));
    }
    
    /**
     * Opens card creation for a result, so that onActivityResult can reload the list when a card
     * is saved.
     */
    private void initCameraImageButton() {
        // 设置标题栏：创建名片按钮
        ImageButton camera = (ImageButton) findViewById(getCameraImageButtonResId());
        if (null != camera) {
            camera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomePageActivity.this, ModifyCardActivity.class);
                    if (null != intent) {
                        startActivityForResult(intent, KHH_CARDBOOK_REQUESTCODE_CREATE_CARD);
                    }
                }
            });
        }
    }

    private void initAddGroupImageButton() {
        // 设置标题栏：添加群组按钮
        ImageButton addGroup = (ImageButton) findViewById(getAddGroupImageButtonResId());
        if (null != addGroup) {
            addGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passing a null model makes the dialog create a new group.
                    showGroupAlert(R.string.add_item, null);
                }
            });
        }
    }

    /**
     * Shows a one-line name editor titled with messageResId and pre-filled with the group's
     * current name when a group is given. EditTextLenghtInputFilter(8) limits what can be typed,
     * and OK passes the text to saveGroupName.
     */
    protected void showGroupAlert(int messageResId,final GroupModel model) {
        AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
        if (null != params) {
            params.mIconResId = R.drawable.notification;
            params.mTitleResId = messageResId;
            final EditText editText = new EditText(this);
            if(null != editText) {
                if(null != model) {
                    if(null != model.mName) {
                        editText.setText(model.mName);
                    }
                }
                editText.setHint(R.string.please_input_group);
                editText.setSingleLine();
                InputFilter[] filters = {new EditTextLenghtInputFilter(8)};
                editText.setFilters(filters);
                
                params.mPositiveButtonResId = android.R.string.ok;
                params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            // The dialog is dismissed before the save runs, so the text is read
                            // from editText after the dialog has already closed.
                            dialog.dismiss();
                        }
             
                        String newGroupName = editText.getText().toString();
                        saveGroupName(model, newGroupName);
                    }
                };

                params.mNegativeButtonResId = android.R.string.cancel;
                params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                };

                params.mOnCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                };

                AlertDialogUtil.showAlertDialog(this, editText, params);
            }
        }
    }
    
    /**
     * A null group means the name is for a new group. Blank names are ignored inside addGroup and
     * updateGroupName, but the group list is reloaded in either case.
     */
    protected void saveGroupName(GroupModel groupModel, String newGroupName) {
        if(null == groupModel) {
            addGroup(newGroupName);
        }else{
            updateGroupName(groupModel, newGroupName);
        }
        
        updateGroupList();
    }
    
    /*
     * 初始化群组模块
     */
    private void initGroupList() {
        // 初始化底部Tab的群组
        LinearLayout groupContainer = (LinearLayout)findViewById(getGroupListContainerResId());
        if (null != groupContainer) {
            mGroupListModule = new ButtonListModule(this);
            if (null != mGroupListModule) {
                //创建群组列表
                mGroupList = mGroupDataControl.getAllGroups(false, false);
                if(null != mGroupList && mGroupList.size() >= 0) {
                    // The first group's name marks the initial selection. initContactCardList
                    // loads its cards from the same first entry.
                    ListView groupsList = mGroupListModule.create(true, mGroupList, mGroupList.get(0).mName, new ListCallback() {
                        @Override
                        public <T> void onItemLongClick(T model, int position, List<Integer> visibleIndexs, boolean isInBottom) {
                            // 是否显示群组管理列表
                            perpareKhhContextMenu((GroupModel)model);
                            if(isShowMenu) {
                                updateTitleName(((GroupModel)model).mName); 
                                mIsNeedRefreshCardList = true;
                                updateKhhContextView((GroupModel)model, position, visibleIndexs, isInBottom);
                            }
                        }
                    
                        @Override
                        public <T> void onItemClick(T model) {
                            if( null != model) {
                                // Clears the search before switching groups, so the newly loaded
                                // list is shown unfiltered.
                                mSeardhEditText.setText("");
                                hideInputMethod();
                                refreshDisplay((GroupModel)model);
                                // Runs after refreshDisplay because it decides on the empty notice
                                // from the freshly loaded mCurCardGroupList.
                                checkContactListState((GroupModel)model);
                            }
                        }

                        @Override
                        public <T> void onItemLongClick(T model) {
                            //we do not need implement this function
                        }
                    });
                
                    if (null != groupsList) {
                        // 去掉滚动时的位图
                        groupsList.setFastScrollEnabled(false);
                        // 去掉滚动时的阴影
                        groupsList.setVerticalScrollBarEnabled(false);
                        groupContainer.addView(groupsList);       
                    }           
                }
            }
        }
    }

    
    /**
     * Needs a non-empty list of visible row indexes, which getTopPadding relies on. It places the
     * menu beside the pressed row, fills it with the group, then redraws and hides the keyboard.
     */
    protected void updateKhhContextView(GroupModel model, int position, List<Integer> lists, boolean isInBottom) {
        if( (null != mKhhContextView) && (null != lists) 
                && (lists.size() > 0) && (null != model) ) {
            int height = mKhhContextView.getKhhHeight();
            int itemHeigh = mKhhContextView.getKhhContextItemHeight();
            int top = getTopPadding(position, itemHeigh, height, lists, isInBottom);
            mKhhContextView.setPadding(0, top, 0, 0);
            mKhhContextView.setVisibility(View.VISIBLE);
            mKhhContextView.updateModel(model);
            updateInvalidate();    
        }
    }
       
    private void hideInputMethod() {
        if( null != mSeardhEditText ) {
            UiWidgetUtil.hideSoftInput(this, mSeardhEditText);
        }   
    }
    
    /**
     * The event goes to the views first. On ACTION_DOWN the menu is then hidden, so any new touch
     * anywhere closes an open menu.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if( null != ev ) {
            flag = super.dispatchTouchEvent(ev);         
            if( ev.getAction() == MotionEvent.ACTION_DOWN) {
                hidenKhhContextView();
            }
        }
        
        return flag;
    }
    
    private void hidenKhhContextView() {
        if( (null != mKhhContextView) 
                && (mKhhContextView.getVisibility() == View.VISIBLE) ) {
            mKhhContextView.setVisibility(View.GONE);
        }
    }
    
    /*
     * @param:index记录点击条目
     * @param：itemHeight每个群组条目的高度
     */
    private int getTopPadding(int index, int itemHeight, int height, List<Integer> visibleIndexs, boolean isInBottom) {
        int topPadding = 0;
        int temp = CommonUtil.dip2px(this, itemHeight);
        int i = index;
        // When the row is visible, its adapter position is replaced by its position among the
        // visible rows. Near the bottom it moves up by one more row, when the position exceeds the
        // visible count minus one.
        if((null != visibleIndexs) && visibleIndexs.contains(i)) {
            if( (isInBottom) && (i > (visibleIndexs.size() - 1)) ) {
                 i = visibleIndexs.indexOf(i) -1;
            }else {
                i = visibleIndexs.indexOf(i);
            }
             
        }
        
        // Clamps the slot to the range 0 to size-2. For example, index 5 with visible rows
        // [3,4,5,6,7,8] gives slot 2; with a 100 px row and a 400 px menu the padding is 2*100 -
        // 400 + 200 = 0.
        if(i <= 1 ) {
            i = 0;
        }else if( i >= (visibleIndexs.size() - 2) ){
            i = visibleIndexs.size() - 2;
        }
        
        topPadding = i * temp;
        // From slot 2 onward the menu is raised by its own height, minus two rows, so it sits next
        // to the pressed row instead of below it.
        if( i > 1 ) {
            topPadding = topPadding - height + temp*2;
        }
        
        return topPadding;
    }
    
    
    private void updateInvalidate() {
        RelativeLayout r = (RelativeLayout)this.findViewById(R.id.activity_contactcard_relativelayout);
        if( null != r ) {
           r.invalidate();
        }
        hideInputMethod();
    }
    
    /**
     * Reloads mCurCardGroupList from storage and shows it unfiltered.
     */
    private void updateCardList(GroupModel groupModel) {
        getCardByGroup(groupModel);        
        updateCardListEX(mCurCardGroupList);
    }
    
    private void updateCardListEX(List<CardModel> cards) {
        mContactListModule.updateCardList(cards);   
    }
    

    /*
     * 通过对应的群组标识，获取名片
     */
    private List<CardModel> getCardByGroup(GroupModel groupModel) {
        List<CardModel> cards = null;
 
        if( null != mGroupDataControl ) {
            mCurCardGroupList = mGroupDataControl.getCardByGroup(groupModel);
            cards = mCurCardGroupList;
        }    
        
        return cards;
    }

    
    /*
     * 初始化名片列表
     */
    private void initContactCardList() {
        // 加载联系人列表容器
        LinearLayout contactListContainer = (LinearLayout)findViewById(getContactListContainerResId());
        if (null != contactListContainer) {
            mContactListModule = new ContactListModule(this);
            if (null != mContactListModule) {

                ContactListModule.ContactListModuleParams<CardModel> paramsEx = mContactListModule.new ContactListModuleParams<CardModel>();
                if( null != paramsEx ) {
                    BaseCardListAdapter.BaseCardListAdapterParams<CardModel> params = new BaseCardListAdapter.BaseCardListAdapterParams<CardModel>();
                    if( null != params ) {
                        params.mQuickActionCallback = new QuickActionCallback() {
                            @Override
                            public <T> void onItemClick(int flag, T model) {
                                if( null != model ) {
                                    CardModel card = (CardModel) model;
                                    // Routes each quick-action flag to one handler. 12 and 17 both
                                    // open visit planning, and only 17 marks it as coming from the
                                    // camera. Any other flag is ignored.
                                    switch( flag ) {
                                    case 15:
                                        emailContact(card);
                                        break;
                                    case 14:
                                        smsContact(card);
                                        break;
                                    case 13:
                                        callContact(card);
                                        break;
                                    case 16:
                                        showAddressInMap(card);
                                        break;
                                    case 12:
                                        gotoVisitPlan(card, false);
                                        break;
                                    case 17:
                                        gotoVisitPlan(card, true);
                                        break;
                                    case 11:
                                        gotoCustomDetail(card);
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            }

                        };
                        
                        params.mCallback = new ContactListModuleCallBack() {
                            @Override
                            public void onListSingleClick(View view, CardModel item) {
                                gotoCustomDetail(item);
                            }

                            @Override
                            public void onListLongPress(View view, CardModel item) {
                            }

                            @Override
                            public void onCheckedChanged(boolean isChecked, CardModel item) {
                               
                            }
                        };

                        // Filling mCurCardGroupList here means the search bar can filter right
                        // away, before any group has been tapped.
                        if (null != mGroupList && mGroupList.size() > 0) {
                            List<CardModel> cards = getCardByGroup(mGroupList.get(0));
                            params.mCardList = cards;
                        }
                        
                        paramsEx.mAdapter = new ContactCardListAdapter(this,
                                params);

                        paramsEx.mSearchbarModuleCallback = new SearchbarModuleCallback() {

                            @Override
                            public void onTextChanged(String textchanged) {
                                // Filtering runs on every text change against the selected group's
                                // full list.
                                doFilter(textchanged);
                            }

                            @Override
                            public void onButtonSingleClick(View view) {
                                downloadContactCard();
                            }
                        };

                        // Labels the search bar button as sync. Its click starts
                        // downloadContactCard.
                        paramsEx.mSearchBarButtonTextResId = R.string.sync;
                        paramsEx.isShowAddMenberLayout = true;
                        paramsEx.mAddMemberLayoutCallBack = new SingleTapCallBack() {

                            @Override
                            public void onItemClick() {
                                if(null != mGroupListModule) {
                                    // Adds members to whichever group is currently selected in the
                                    // group list, not the group last long-pressed.
                                    GroupModel model = mGroupListModule.getCurrentGroupModel();
                                    if( null != model ) {
                                          gotoAddGroupMember(model);
                                    }
                                }
                            }
                            
                        };

                        View view = mContactListModule.create(paramsEx);
                        if (view != null) {
                            // The search field lives inside the created module view, so it can
                            // only be looked up after create returns.
                            initSearchEditView(view);
                            contactListContainer.addView(view);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Does nothing until a group list has been loaded. An empty or null key restores the full
     * list; otherwise the search result is shown. Any exception from the search is printed and
     * leaves the display unchanged.
     */
    private void doFilter(String key) {
        if ((null != mContactQuickSearchTable) && (null != mCurCardGroupList)) {
            try {
                if (null == key || (key.length() <= 0)) {
                    mFilteredCardList = null;
                    updateCardListEX(mCurCardGroupList);
                } else {
                    mFilteredCardList = mContactQuickSearchTable.search(mCurCardGroupList, key);
                    updateCardListEX(mFilteredCardList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 用百度地图查询位置
     * 
     * @param model
     */
    private void showAddressInMap(CardModel model) {
        if (null == model) {
            AlertDialogUtil.showErrorDialog(this,
                    R.string.no_address_to_locaion);
        } else {
            String address = model.mDetailAddress;
            if ((null == address) || (address.length() <= 0)) {
                AlertDialogUtil.showErrorDialog(this,
                        R.string.no_address_to_locaion);
            } else {
                Intent it = new Intent(this, BMapMapActivity.class);
                if (null != it) {
                    it.putExtra("province", model.mProvince);
                    it.putExtra("city", model.mCity);
                    it.putExtra("detail_addr", model.mDetailAddress);
                    if ((null == model.mCompanyName)
                            || (model.mCompanyName.trim().length() <= 0)) {
                        it.putExtra("name", model.mName);
                    } else {
                        it.putExtra("name",
                                model.mCompanyName);
                    }
                    startActivity(it);
                }
            }
        }
    }

    /**
     * Passes the card and the camera flag to the visit plan editor under "card" and
     * "is_take_photo".
     */
    protected void gotoVisitPlan(CardModel card, boolean isFromCamera) {
        if (null != card) {
            Intent intent = new Intent(this, VisitPlanEditActivity.class);
            intent.putExtra("card", card);
            intent.putExtra("is_take_photo", isFromCamera);
            if (null != intent) {
                this.startActivity(intent);
            }
        }

    }

    /**
     * Clears the card's new state in the background first, then opens the detail screen for a
     * result so the current group can reload on return.
     */
    private void gotoCustomDetail(CardModel card) {
        if (null != card) {    
            checkNewCardState(card);
            Intent intent = new Intent(this, ClientDetailActivity.class);
            if (null != intent) {
                intent.putExtra("card", card);
                startActivityForResult(intent,
                        KHH_CARDBOOK_REQUEST_CODE_CARD_CLIENT_DETAIL);
            }
        }
    }


    /**
     * Acts only on cards marked new. The state is written on a pool thread and the card list is
     * flagged for reload; the broadcast is then posted back to the main thread through mHandler.
     */
    private void checkNewCardState(final CardModel card) {
        if (null != card) {
            if (card.mIsNewCard) {
                if ((null != mRecevCardDataControl)) {
                    
                    KhhNetThreadPool threadPool = KhhNetThreadPool
                            .getInstance();
                    if (null != threadPool) {
                        threadPool.runInThread(new Runnable() {
                            @Override
                            public void run() {
                                mRecevCardDataControl.setNewCardState(card);
                                mIsNeedRefreshCardList = true;
                                if(null != mHandler) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainWindowBroadCastReceiver.sendBroadcast(HomePageActivity.this, 
                                                    11);
                                        }        
                                    });  
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The three contact actions pass the card to a shared manager that picks the phone number or
     * address itself. A null card or manager makes them do nothing.
     */
    protected void smsContact(CardModel model) {
        if( null != model ) {
            MySMSManager manager = MySMSManager.getInstance();
            if( null != manager ) {
                manager.sms(this, model);
            }
        }
    }

    protected void callContact(CardModel model) {
        if( null != model ) {
            MyCallManager manager = MyCallManager.getInstance();
            if( null != manager ) {
                manager.call(this, model);
            }
        }
    }

    protected void emailContact(CardModel model) {
        if( null != model ) {
            MyEmailManager manager = MyEmailManager.getInstance();
            if( null != manager ) {
                manager.email(this, model);
            }
        }
    }
    
    /*
     * 初始化搜索编辑框
     */
    private void initSearchEditView(View view) {
        try {
            mSeardhEditText = (EditText)view.findViewById(R.id.search_bar_module_editText_search);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    private int getCameraImageButtonResId() {
        return R.id.activity_contactcard_group_imageButton_camera;
    }
    
    private int getAddGroupImageButtonResId() {
        return R.id.activity_contactcard_group_imageButton_add;
    }
    
    private int getGroupListMainContainerResId() {
        return R.id.activity_contactcard_group_main_container;
    }
    
    private int getGroupListContainerResId() {
        return R.id.activity_contactcard_grouplist_container;
    }
    
    /*
     * 联系卡片区域
     */
    private int getContactListContainerResId() {
        return R.id.activity_contactcard_cardlist_container;
    }
 
    /*
     * 跟新Title名称
     */
    private void updateTitleName(String groupName) {
        if( mTitleNameView != null ) {
            mTitleNameView.setText(groupName);
            mCurrentGroupName = groupName;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( Activity.RESULT_OK == resultCode) {
            switch( requestCode ) {
            case KHH_CARDBOOK_REQUESTCODE_CREATE_CARD:
                {
                    GroupModel group = mGroupListModule.getCurrentGroupModel();
                    if( null != group ) {
                        if( group.mName.equals(getString(R.string.fix_group_all))
                                || group.mName.equals(getString(R.string.fix_group_ungroup)) ) {
                            updateCardList(group);
                        }
                    }
                }
                break;
            case KHH_CARDBOOK_REQUEST_CODE_CARD_CLIENT_DETAIL:
                {
                    GroupModel group = mGroupListModule.getCurrentGroupModel();
                    if( null != group ) {
                        updateCardList(group);
                    }
                }
            default:
               break;
            }
        }    
    };
    
    @Override
    protected int getTitleViewResId() {
        return R.id.activity_contactcard_title;
    }

    
    @Override
    protected void initTitleLeftButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( (null != getParent()) &&  MainWindowActivity.class.isInstance(getParent()) ) {
                    ((MainWindowActivity)(getParent())).switchToTabbyIndex(1);
                }
            }
        };
        
        setTitleButton(true, true, R.string.back, listener);   
    }
    
    @Override
    protected void initTitleRightButton() {
        setTitleButton(false, false, -1, null);
    }
    
    
    @Override
    protected int getTitleNameResId() {
        // No fixed title resource is used, because the title text always comes from
        // updateTitleName.
        return 0;
    }
       
    /**
     * 添加一个分组
     * 
     * @param newName
     */
    public void addGroup(String newName) {
        if ((null != newName) && (newName.trim().length() > 0)
                && (null != mGroupDataControl)) {
            mGroupDataControl.createGroup(newName);
        }
    }

    /**
     * Writes the new name into the given model before the rename call, so the in-memory group
     * shows the new name whatever the storage call does.
     */
    public void updateGroupName(GroupModel oldGroup, String newName) {
        if ((null != oldGroup) && (null != newName)
                && (newName.trim().length() > 0) && (null != mGroupDataControl)) {
            oldGroup.mName = newName;
            mGroupDataControl.renameGroup(oldGroup);
        }
    }

    /**
     * Reloads the groups, forwarding mIsNeedRefreshGroupList as getAllGroups' second argument, and
     * pushes the result into the list module.
     */
    private void updateGroupList() {
        if (null != mGroupListModule) {
            // 获取最新的分组列表
            mGroupList = mGroupDataControl.getAllGroups(false, mIsNeedRefreshGroupList);
            // 同步群组分组列表
            mGroupListModule.updateGroupList(mGroupList);
        }
    }
    
    /*
     * 刷新显示
     */
    private void refreshDisplay(GroupModel model) {
        if( null != model ) {
            if(mIsNeedRefreshCardList || (mCurrentGroupName.compareToIgnoreCase(model.mName) != 0) 
                    || ((List)(mContactListModule.getChildList()) == null)
                    || (mContactListModule.getChildList().size() <= 0) ) {
                if(mIsNeedRefreshCardList) {
                    mIsNeedRefreshCardList = false;
                } 
                updateTitleName(model.mName);
                updateCardList(model);    
                perpareKhhContextMenu(model);
            }
    
        }
    } 
    
    /**
     * Shows the empty notice when the loaded list is null or empty. The "add member" option on it
     * is offered only for groups that are not default.
     */
    private void checkContactListState(GroupModel model) {
        if( (null == mGroupListModule) || (null == mContactListModule)
                || (null == model) ) {
            return;
        }
        
        boolean isShowNoticeLayout;
        if( (null == mCurCardGroupList) || (mCurCardGroupList.size() <= 0) ) {
            isShowNoticeLayout = true;
        } else {
            isShowNoticeLayout = false;
        }

        if( checkIsDefaultGroup(model)) {
            /*
             * 默认的群组，都不显示“添加成员”
             */
            mContactListModule.setEmptyNoticeLayoutVisible(isShowNoticeLayout, false);
        }else {
             mContactListModule.setEmptyNoticeLayoutVisible(isShowNoticeLayout, true); 
         }
    }
    
    /**
     * 更新显示
     */
    private void refreshDisplay() {
        // 使群组分组列表重新设置选中状态
        if (null != mGroupListModule) {
            GroupModel model = mGroupListModule.getCurrentGroupModel();
            if ((null == model) || mIsNeedChangeToAllGroup) {
                if (mIsNeedChangeToAllGroup) {
                    mIsNeedChangeToAllGroup = false;
                }
                // 默认选择全部分组
                if (null != mGroupList && (null != mGroupList.get(0))) {
                    model = mGroupList.get(0);
                }
                
                if(null == model) {
                    return;
                }
            }
            mGroupListModule.setSelectedGroupModel(model);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is cleared only after updateGroupList, because that call forwards the flag to
        // getAllGroups.
        if(mIsNeedRefreshGroupList) {
            updateGroupList();
            mIsNeedRefreshGroupList = false;
        }
        // Runs on every resume so the group selection and the new-card count catch up with changes
        // made on other screens.
        refreshDisplay();
        updateNewCardCount();
    }
    
    /**
     * The badge count comes from local storage, so it needs no network.
     */
    private void updateNewCardCount() {
        if ((null != mRecevCardDataControl) && (null != mGroupListModule)) {
            int newCardCount = mRecevCardDataControl
                    .getLocalNewContactCardCount();
            mGroupListModule.updateNewCardCount(newCardCount);
        }
    }
    
    /*
     * 操作步骤： 1. 获取联系人下载个数 2. 创建一个线程，去下载本次所需要下载的联系人卡片 3. 联系卡片下载完毕之后，重新刷新“最新”分组
     */
    protected void downloadContactCard() {
        if (null != mHandler) {
            KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance();
            if (null != threadPool) {
                threadPool.runInThread(new Runnable() {

                    @Override
                    public void run() {
                        int cardAllCount = 0;
                        int newCardCount = 0;
                        // 本次下载的个数
                        String nowCount = null;

                        // 获取联系人个数
                        mContactCardCount = mRecevCardDataControl
                                .getServerTotalContactCount();
                        // Downloads batches until the dialog is cancelled or a reply lacks a
                        // comma. Each "a,b" reply adds a to the total downloaded and b to the
                        // count of new cards, and progress is posted before each batch.
                        if (mContactCardCount > 0) {
                            // 通过循环去获取，现在本地联系人卡片全部数目
                            while (!mIsCancle) {
                                final int now = cardAllCount;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDownloadProgress((int) now);
                                    }
                                });
                                nowCount = mRecevCardDataControl
                                        .syncContactCard(false, "20");
                                if ((null != nowCount) && nowCount.contains(",")) {
                                    String[] result = nowCount.split(",");
                                    if ((null != result) && (2 == result.length)) {
                                        cardAllCount += Integer.valueOf(result[0]);
                                        newCardCount += Integer.valueOf(result[1]);
                                    }
                                }else {
                                    break;
                                }
                            }
                        }else {
                            // When the server reports no cards, the count is set to 100 before the
                            // dialog is created, so setMax uses 100 and the bar shows 98.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mContactCardCount = 100;
                                    updateDownloadProgress((int) 98);
                                }
                            });
                        }
                        
                        // Runs even after a cancel; each step inside checks the cancel flag
                        // itself.
                        syncOtherContactInfo();

                        // Fills the bar to the count it was sized with, unless the user cancelled.
                        if (!mIsCancle) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateDownloadProgress((int) mContactCardCount);
                                }
                            });
                        }

                        // This broadcast carries the total of new cards and is sent from the
                        // worker thread.
                        MainWindowBroadCastReceiver.sendBroadcast(
                                HomePageActivity.this,
                                10, newCardCount);
                        // 设置之后，需要对“最新”分组信息再次设置
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if ((null != mSyncProgressDialog)) {
                                    mSyncProgressDialog.dismiss();
                                    mSyncProgressDialog = null;
                                }

                                // Resets the cancel flag so the next sync can run. It also raises
                                // both refresh flags, so the reloads that follow here and the next
                                // onPostResume fetch fresh data.
                                mIsCancle = false;
                                mIsNeedRefreshCardList = true;

                                mIsNeedRefreshGroupList = true;

                                refreshDisplay();
                                updateGroupList();
                            }
                        });
                    }
                });
            }
        }
    }
    
    /**
     * Ignored once cancelled. The dialog is created lazily on the first call and its maximum is
     * fixed then from mContactCardCount, so later changes to that count do not resize it.
     */
    private void updateDownloadProgress(int totalSize) {
        if (mIsCancle) {
            return;
        }
        
        if (null == mSyncProgressDialog) {
            mSyncProgressDialog = new SyncAllProgressDialog(this);
            if (null == mSyncProgressDialog) {
                return;
            }

            mSyncProgressDialog.setMax(mContactCardCount);

            String message = getString(R.string.sync_contactcard);
            // If the sync message resource is empty, the dialog is kept but never set up or shown
            // on this call.
            if ((null == message) || (message.length() <= 0)) {
                return;
            }

            mSyncProgressDialog.setMessage(message);
            
            mSyncProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(HomePageActivity.this, R.string.sync_all_cancle, Toast.LENGTH_LONG).show();
                    // Cancelling only sets the flag. The worker notices it at its next check, and
                    // updateDownloadProgress stops showing progress from then on.
                    mIsCancle = true;
                }
            });
            
        }

        mSyncProgressDialog.setProgress(totalSize);
        mSyncProgressDialog.show(); 
    }
    
    
    /**
     * The text is posted to the main thread. It is skipped if no progress dialog exists at the
     * time of the call.
     */
    private void updateDownloadTitle(final int titleResID) {
        if ((null != mSyncProgressDialog) && (null != mHandler)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String message = getString(titleResID);
                    if ((null != message) && (message.length() > 0)) {
                        mSyncProgressDialog.setMessage(message);
                    }
                }
            });
        }
    }
    
    /**
     * Syncs appraisals, visit plans and groups in that order, checking for a cancel before each
     * step and relabelling the dialog first. The private template sync runs whether or not a
     * cancel happened.
     */
    protected void syncOtherContactInfo() {
        if ((null != mRecevCardDataControl)
                && (null != mVisitPlanDataControl) 
                && (null != mGroupDataControl)) {
            
            if(!mIsCancle) {
                updateDownloadTitle(R.string.sync_customer_appraise);
                mRecevCardDataControl.syncCustomerAppraiseAPI();
            }
            
            if(!mIsCancle) {
                updateDownloadTitle(R.string.sync_visit_plan);
                mVisitPlanDataControl.syncVisitPlan();
            }
            
            if(!mIsCancle) {
                updateDownloadTitle(R.string.sync_groups);
                mGroupDataControl.syncGroups();
            }
            
            mRecevCardDataControl.syncPrivateTemplate();
        }
    }
        
    // 刷新联系人名片
    public void refreshContactCard(CardModel cardModel,
            boolean isNeedRefeshReceived) {
        if (cardModel != null && cardModel.mIsNewCard) {
            checkNewCardState(cardModel);
            this.mIsNeedRefreshCardList = true;
        }

        if (isNeedRefeshReceived) {
            // 是否刷新收到碰撞或者复制名片的列表
            this.mIsNeedRefreshCardList = true;
        }

        if (this.mIsNeedRefreshCardList) {
            // 更新视图
            this.refreshDisplay();
        }
    }
    
    /**
     * Sets the group list's new-card badge to a count supplied by the caller, without reading
     * storage.
     */
    public void refreshNewCardCount(int newCount) {
        if (null != mGroupListModule) {
            mGroupListModule.updateNewCardCount(newCount);
        }   
    };
    
}
