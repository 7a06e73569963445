/*
 * Adapts a list of template models to a list view whose rows each hold two templates side by side.
 * The constructor copies the given templates through init, and getCount turns the template count
 * into a row count. getView fills a row's left and right images from template indices 2*row and
 * 2*row+1. Tapping a filled image hands its model to the list callback, and an empty slot is wiped
 * so a reused row shows nothing left over.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.callback.ListCallback;

import java.util.ArrayList;
import java.util.List;

public class GallerySelectorAdapter extends BaseAdapter {
	private final long BAD_ITEM_ID = -1;

	private List<TemplateModel> mChildList = null;	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ListCallback mCallback = null;
	
	public GallerySelectorAdapter(Context context, List<TemplateModel> templateList, ListCallback callback) {
		// With any null argument every field stays null, so getCount returns 0 and getView returns
		// null.
		if(context == null || templateList == null || callback == null){
			return;
		}
		
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mChildList = new ArrayList<TemplateModel>();
		if(mChildList == null){
			return;
		}
		mCallback = callback;
		init(templateList);
	}

	public void init(List<TemplateModel> list){
		if(mContext == null || list == null || list.size() == 0 || mChildList == null){
			return;
		}
		
		// Clears before copying, so the adapter holds its own list; a null or empty list leaves
		// the current contents as they were.
		mChildList.clear();
		mChildList.addAll(list);
	}
	
	// Each row shows two templates side by side
	@Override
	public int getCount() {
		// Rows are half the count, rounded up: 5 templates give 5/2 + 5%2 = 3 rows, and the last
		// row has only a left image.
		return mChildList == null ? 0 : mChildList.size()/2+mChildList.size()%2;
	}

	@Override
	public Object getItem(int position) {
		return ((mChildList == null) || (position < 0) || (position >= mChildList.size())) ? null : mChildList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((mChildList == null) || (position < 0) || (position >= mChildList.size())) ? BAD_ITEM_ID : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initItemView(convertView, position);
	}

	private View initItemView(View tempView, int position){
		if(mInflater == null || mContext == null){
			return null;
		}
		
		if(tempView == null){
			tempView = mInflater.inflate(R.layout.module_gallery_list, null);
			if(tempView == null){
				return null;
			}
		}

		MyImageView image_Left = (MyImageView)tempView.findViewById(R.id.module_templates_ImageView_left);
		MyImageView image_Right = (MyImageView)tempView.findViewById(R.id.module_templates_ImageView_right);
		if(image_Left == null || image_Right == null){
			return null;			
		}

		initImageEvent(image_Left, position, true);
		initImageEvent(image_Right, position, false);

		return tempView;
	}
	
	private void initImageEvent(MyImageView image, int position, boolean isLeft){
		if(image == null || mChildList == null || position < 0 || position >= mChildList.size()){
			return;
		}

		// Maps the row and side to a template index: row 2 gives index 4 on the left and 5 on the
		// right.
		int iRealPosition = (position*2) + (isLeft ? 0 : 1);

		// With 5 templates, index 5 is past the end, so the right image of row 2 is blanked.
		if(iRealPosition >= mChildList.size()){
			clearOldTemplateInfo(image);
			return;
		}
		
		final TemplateModel model = mChildList.get(iRealPosition);
		if(model == null || (model.mBackgroundURL == null) || (model.mBackgroundURL.trim().length() <= 0)){
			clearOldTemplateInfo(image);
			return;
		}
		
		image.setImageURI(Uri.parse(model.mBackgroundURL), true);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCallback != null){
					mCallback.onItemClick(model);
				}
			}
		});
	}
	
	/**
	 * Resets an image in a reused row so it neither shows nor accepts taps for the template it
	 * held before.
	 */
	private void clearOldTemplateInfo(MyImageView image){
		if(image == null){
			return;
		}
		
		image.setImageURI(null);

		image.setImageBitmap(null);
		
		image.setClickable(false);
		
		image.invalidate();
	}
	
	/**
	 * Stores the caller's list itself rather than a copy, unlike init, so later changes to that
	 * list show through the adapter.
	 */
	public void updateCardList(List<TemplateModel> templateList) {
		mChildList = templateList;
	}
}
