/*
 * Binds VisitPlanModel records to rows of a visit list and wires each row's buttons to other
 * screens. getChildView inflates a fresh row, and updateChildView either inflates anew (ids of 0
 * or below) or rebinds the given view. Both paths reach initView, which passes to
 * initIsNullTextView. That method either shows the empty-list text for the id -1 placeholder or
 * reveals the item layout and fills each part in turn: delete checkbox, row click, time, sign-in
 * button, remind icon, customer name, location, picture button and remark. Clicks start the edit
 * screen for a result, start the map screen, or show an error dialog.
 */
package com.ralbera.cardboo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.BMapMapActivity;
import com.ralbera.cardboo.activity.PreviewImgAcitivty;
import com.ralbera.cardboo.activity.VisitPlanEditActivity;
import com.ralbera.cardboo.database.model.PhotoAlbumModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.DateFormatUtil;
import com.ralbera.middleware.util.CommonUtil;

/**
 * @description  拜访页面的Adapter
 * 			   
 */

public class VisitListAdapter extends BaseListAdapter<VisitPlanModel> {
	
	//----------------variables----------------
	protected LayoutInflater mInflater = null;
	
	//------------------constructor-----------------
	/**
	 * 构造器
	 * @param context 上下文
	 * @param params 其它参数
	 */
	public VisitListAdapter(Context context,
				  			ListAdapterParams<VisitPlanModel> params,
				  			ListView listView) {
		// The base constructor must run first, since the inflater below is built from the mContext
		// it sets; the ListView argument is not kept.
		super(context, params);
		mInflater = LayoutInflater.from(mContext);
	}

	//------------------protected method--------------------	
	private int getViewResId() {
		return R.layout.module_visit_list_item;
	}
	
	/**
	 * Each getter returns one view id inside the row layout, so every findViewById lookup in the
	 * binding methods goes through this one set of ids.
	 */
	private int getDelCheckResId() {
		return R.id.module_visit_item_check;
	}
	
	private int getIsNullViewResId() {
		return R.id.module_visit_item_txt_list_isnull;
	}
	
	private int getItemViewResId() {
		return R.id.module_visit_item;
	}
	
	private int getVisitTimeViewResId() {
		return R.id.module_visit_item_txt_visit_time;
	}
	
	private int getCheckBtnViewResId() {
		return R.id.module_visit_item_btn_check;
	}
	
	private int getVisitObjViewResId() {
		return R.id.module_visit_item_visit_obj_value;
	}
	
	private int getLoacteLayoutResId() {
		return R.id.module_visit_item_layout_location;
	}
	
	private int getLoacteValViewResId() {
		return R.id.module_visit_item_location_value;
	}
	
	private int getLocatBtnViewResId() {
		return R.id.module_visit_item_btn_locate;
	}
	
	private int getRemarkValViewResId() {
		return R.id.module_visit_item_remark_value;
	}
	private int getRemarkLayViewResId() {
		return R.id.module_visit_item_layout_remark;
	}
	
	private int getPicViewResId() {
		return R.id.module_visit_item_pic_view;
	}

	private int getRemindBtnViewResId() {
		return R.id.module_visit_item_btn_remind;
	}
	
	private int getPhotoBtnViewResId() {
		return R.id.module_visit_item_btn_picture;
	}
	/**
	 * 初始化view
	 * @param view  
	 * @param visitPlan
	 */
	protected void initView(View view, final VisitPlanModel visitPlan) {
		// A record whose id is 0 is not bound at all, so its inflated row keeps the layout's
		// default visibility and text.
		if(view != null && visitPlan != null && visitPlan.mID != 0) {
			//为空时,提示无数据
			initIsNullTextView(view, visitPlan);
		}
	}
	
	private void initItemOnClickListener(View view, final VisitPlanModel visitPlan) {
		// The listener is attached only if the inherited mCallback is set when the row is bound;
		// the null check inside onClick covers it being cleared later.
		if(view != null && mCallback != null) {
			//创建监听对象
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//回调
					if(mCallback != null) {
						mCallback.onItemClick(visitPlan);
					}
				}
			});
		}
	}
	
	protected void initIsNullTextView(View view, VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			TextView isNullTextView = (TextView)view.findViewById(getIsNullViewResId());
			LinearLayout itemViewLayout = (LinearLayout)view.findViewById(getItemViewResId());
			
			if(isNullTextView != null && itemViewLayout != null) {
				//-1 标识空列表的占位项
				if(visitPlan.mID == -1) {
					if(mPosition == 0) {
						isNullTextView.setVisibility(View.VISIBLE);
						itemViewLayout.setVisibility(View.GONE);
					} else {
						isNullTextView.setVisibility(View.INVISIBLE);
						itemViewLayout.setVisibility(View.GONE);
					}
				} else {
					// For a real record the placeholder text is removed and every part below is
					// rebound, because a reused row view may still hold values and listeners from
					// the record it showed before.
					isNullTextView.setVisibility(View.GONE);
					itemViewLayout.setVisibility(View.VISIBLE);
					
					//批量删除时，显示并处理选择框
					initDelCheckBoxView(view, visitPlan);
					
					//初始化itemlistener
					initItemOnClickListener(view, visitPlan);
					
					//初始化拜访时间
					initVisitTimeTextView(view, visitPlan);
					
					//初始化"签到"按钮
					initVisitCheckButton(view, visitPlan);
					
					//获取"提醒"按钮
					initRemindButton(view, visitPlan);
					
					//初始化拜访对象
					initVisitObjTextView(view, visitPlan);
					
					//初始化位置布局
					initLoacteLayout(view, visitPlan);
					
					//初始化图片布局
					initPicView(view, visitPlan);
					
					//初始化拜访备注
					initRemarkLayout(view, visitPlan);
				}
			}
		}
	}
	
	/**
	 * 初始化删除Checkbox
	 * @param view
	 * @param visitPlan
	 */
	protected void initDelCheckBoxView(View view, final VisitPlanModel visitPlan) {
		if(view != null) {
			CheckBox delCheckBox = (CheckBox)view.findViewById(getDelCheckResId());
			
			if(delCheckBox != null) {
				// The inherited mIsDel flag decides whether the batch-delete checkbox appears at
				// all; when it is false the checkbox is GONE and its state is left untouched.
				if(mIsDel) {
					delCheckBox.setVisibility(View.VISIBLE);
					
					//初始化选择框
					delCheckBox.setOnCheckedChangeListener(null);
					delCheckBox.setChecked(visitPlan.mIsSelected);
					delCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							//改变选择状态
							visitPlan.mIsSelected = isChecked;
						}
					});
				} else {
					delCheckBox.setVisibility(View.GONE);
				}
			}
		}
	}
	
	protected void initVisitTimeTextView(View view, VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			TextView visitTimeTextView = (TextView)view.findViewById(getVisitTimeViewResId());
			
			if(visitTimeTextView != null) {
				visitTimeTextView.setText(visitPlan.mVisitTime);
			}
		}
	}
	
	protected void initVisitCheckButton(View view, final VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			Button visitCheckBtn = (Button)view.findViewById(getCheckBtnViewResId());
			
			if(visitCheckBtn != null) {
				// Finished visits get no sign-in button; unfinished ones get the sign-in text and
				// background set again each time, since the view may be reused.
				if(visitPlan.mIsFinished) {
					visitCheckBtn.setVisibility(View.GONE);
				} else {
					visitCheckBtn.setVisibility(View.VISIBLE);
					visitCheckBtn.setText(R.string.sign_in);
					visitCheckBtn.setBackgroundResource(R.drawable.btn_normal_stateful);
					
					//创建监听对象
					visitCheckBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, VisitPlanEditActivity.class);
							
							if(intent != null) {
								//标识是编辑操作
								intent.putExtra("is_edit", true);
								intent.putExtra("visit_plan", visitPlan);
								intent.putExtra("visit_plan_is_from_check", true);
								//启动拜访编辑界面
								((Activity)mContext).startActivityForResult(intent, 11);
							}
						}
					});
				}
			}
		}
	}
	
	protected void initRemindButton(View view, final VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			ImageView remindBtn = (ImageView)view.findViewById(getRemindBtnViewResId());
			
			if(remindBtn != null) {
				// The remind icon is shown only when all three hold: the visit is not finished,
				// DateFormatUtil.timeIsPast returns false for the visit and remind times, and
				// mRemindable is true.
				if(visitPlan.mIsFinished || DateFormatUtil.timeIsPast(visitPlan.mVisitTime, visitPlan.mRemindTime)) {
					remindBtn.setVisibility(View.GONE);
				} else {
					if(!visitPlan.mRemindable) {
						remindBtn.setVisibility(View.GONE);
					} else {
						remindBtn.setVisibility(View.VISIBLE);
						
						remindBtn.setOnClickListener(new View.OnClickListener() {
							//v为该控件
							@Override
							public void onClick(View v) {
								
							}
						});
					}
				}
			}
		}
	}
	
	protected void initVisitObjTextView(View view, VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			TextView visitObjTextView = (TextView)view.findViewById(getVisitObjViewResId());
			
			if(visitObjTextView != null) {
				visitObjTextView.setText(visitPlan.mCustomerName);
			}
		}
	}
	
	protected void initLoacteLayout(View view, VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			RelativeLayout loacteLayout = (RelativeLayout)view.findViewById(getLoacteLayoutResId());
			
			if(loacteLayout != null) {
				// A null province alone hides the whole location block, even if city or detail
				// address are present.
				if(visitPlan.mProvince == null) {
					loacteLayout.setVisibility(View.GONE);
				} else {
					loacteLayout.setVisibility(View.VISIBLE);
					
					//初始化位置TextView
					initLoacteTextView(view, visitPlan);
					
					//初始化"定位"按钮
					initLocateBtnView(view, visitPlan);
				}
			}
		}
	}
	
	protected void initLoacteTextView(View view, VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			TextView loacteTextView = (TextView)view.findViewById(getLoacteValViewResId());
			
			if(loacteTextView != null) {
				// The three parts are joined with no separator. Because this is string
				// concatenation, a null city or detail address appears as the text null.
				loacteTextView.setText(visitPlan.mProvince + visitPlan.mCity + visitPlan.mDetailAddress);
			}
		}
	}
	
	protected void initLocateBtnView(View view, final VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			ImageView locateBtn = (ImageView)view.findViewById(getLocatBtnViewResId());
			
			if(locateBtn != null) {
				//创建监听对象
				locateBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//打开百度地图，定位到该位置
						showAddressInMap(visitPlan);
					}
				});
			}
		}
	}
	
	protected void initPicView(View view, VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			LinearLayout picLay = (LinearLayout)view.findViewById(getPicViewResId());
			ImageView picBtn = (ImageView)view.findViewById(getPhotoBtnViewResId());
			
			if(picLay != null) {
				// The picture strip is always hidden here. Only the picture button reacts to the
				// data: it is shown when the album list has at least one entry and hidden when the
				// list is null or empty. It is changed only when the strip view itself is found.
				picLay.setVisibility(View.GONE);
				
				if(null != visitPlan.mPhotoAlbumList && visitPlan.mPhotoAlbumList.size() > 0 ) {
					picBtn.setVisibility(View.VISIBLE);
				} else {
					picBtn.setVisibility(View.GONE);
				}
			}
		}
	}
	
	protected void initRemarkLayout(View view, VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			RelativeLayout remarkLayout = (RelativeLayout)view.findViewById(getRemarkLayViewResId());
			
			if(remarkLayout != null) {
				// Null and empty remarks both hide the remark block, so its text view is filled
				// only when there is something to show.
				if(visitPlan.mVisitContext == null || "".equalsIgnoreCase(visitPlan.mVisitContext)) {
					remarkLayout.setVisibility(View.GONE);
				} else {
					remarkLayout.setVisibility(View.VISIBLE);
					
					//初始化备注TextView
					initRemarkTextView(view, visitPlan);
				}
			}
		}
	}
	
	protected void initRemarkTextView(View view, VisitPlanModel visitPlan) {
		if(view != null && visitPlan != null) {
			TextView remarkTextView = (TextView)view.findViewById(getRemarkValViewResId());
			
			if(remarkTextView != null) {
				remarkTextView.setText(visitPlan.mVisitContext);
			}
		}
	}
	/**
	 * 更新子View
	 * @param view
	 * @param object
	 * @return
	 */
	@Override
	protected View updateChildView(View view, VisitPlanModel object) {
		// Ids of 0 or below (such as the -1 placeholder) always get a freshly inflated row instead
		// of the passed view; positive ids rebind the passed view in place.
		if(object.mID <= 0) {
			view = getChildView(object);
		} else {
			initView(view, object);
		}
		return view;
	}
	
	/**
	 * 获得子view
	 * @param object   E
	 * @return  view
	 */
	@Override
	protected View getChildView(VisitPlanModel object) {
		View view = null;
		
		if(mInflater != null && object != null) {
			// The row is inflated without a parent. If inflation gives null, or the inflater or
			// record is missing, the inherited mView is returned instead.
			view = mInflater.inflate(getViewResId(), null);
			
			if(view == null) {
				view = mView;
			} else {
				initView(view, object);
			}
		} else {
			view = mView;
		}
		
		return view;
	}

	//----------------------private method----------------------
	/**
	 * 跳转到地图界面
	 */
	private void showAddressInMap(VisitPlanModel visitPlan) {
		if (visitPlan == null) {
			showErrorDialog(R.string.cardcase_detail_no_locationadd_to_locaion);
		} else {
			String address = visitPlan.mDetailAddress;
			// The map screen is opened only when there is a non-empty detail address. Province and
			// city are passed as they are, even if null. With no address, the same error message
			// is shown as for a null record.
			if (address != null && address.length() > 0) {
				Intent it = new Intent();
				it.putExtra("province", visitPlan.mProvince);
				it.putExtra("city", visitPlan.mCity);
				it.putExtra("detail_addr", visitPlan.mDetailAddress);
				
				it.setClass(mContext, BMapMapActivity.class);
				mContext.startActivity(it);
			} else {
				showErrorDialog(R.string.cardcase_detail_no_locationadd_to_locaion);
			}
		}
	}
	
	/**
	 * 弹出错误提示框
	 */
	private void showErrorDialog(int message){
		// Ids of 0 or below are ignored, so no dialog appears for them.
		if (message > 0) {
			AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
			if (params != null) {
				params.mTitleResId = R.string.tips_attention;
				params.mMessageResId = message;
				params.mPositiveButtonResId = android.R.string.ok;
				// The only button is OK, and it just dismisses the dialog.
				params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				};
				
				AlertDialogUtil.textAlert(mContext, params);
			}
		}
	}
	
	/**
	 * 初始化图片列表
	 */
	@SuppressWarnings("unused")
	private void initPhotoLayout(VisitPlanModel planModel, LinearLayout picLayout){
		MyImageView mImageView = null;
		
		// The strip is emptied before the photos are added, so rebuilding it for a reused layout
		// does not stack images from an earlier record.
		if (null != planModel.mPhotoAlbumList && planModel.mPhotoAlbumList.size() > 0 && picLayout != null) {
			picLayout.setVisibility(View.VISIBLE);
			picLayout.removeAllViews();
			
			for (final PhotoAlbumModel photoAlbumModel : planModel.mPhotoAlbumList) {
			
				// Both branches create a new MyImageView, so each photo gets its own view and its
				// own click listener.
				if(mImageView == null) {
					mImageView = new MyImageView(mContext);
				} else {
					mImageView = new MyImageView(mContext);
				}
				
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Each thumbnail is 71 by 51 dp converted to pixels, with padding of 10 raw pixels
				// on the left and right.
				mImageView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtil.dip2px(mContext, 71),
						   									CommonUtil.dip2px(mContext, 51)));
				mImageView.setPadding(10, 0, 10, 0);
				
				ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
				if (layoutParams == null) {
					break;
				}
				
				// A photo with a null or empty URL ends the whole loop, not just that photo. For
				// photos A, (empty), C, only A is added.
				if (photoAlbumModel.mFileUrl == null || photoAlbumModel.mFileUrl.length() <= 0) {
					break;
				}
				
				if (mImageView != null && picLayout != null) {
					mImageView.setImageURI(Uri.parse(photoAlbumModel.mFileUrl));
					
					// The URL is copied into a final local so each click handler opens the image
					// it was built for. It is passed under the "slide_index" key.
					final String url = photoAlbumModel.mFileUrl;
					picLayout.addView(mImageView);
					
					mImageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// 本地图片的点击，传值为本地图片的路径
							Intent intent = new Intent(mContext,
									PreviewImgAcitivty.class);
							if(intent != null) {
								intent.putExtra("slide_index", url);
								mContext.startActivity(intent);
							}
						}
					});
				}
			}
		} else {
			picLayout.setVisibility(View.GONE);
		}
	}
	//----------------------private method----------------------
}
