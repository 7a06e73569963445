/*
 * Builds the panel where a card's group is edited. The constructor inflates the shared phone-part
 * layout. `init` finds its content container, hides the add-more row and places one group row
 * built from the card. When a group alert returns a non-empty selection, it replaces the stored
 * group list and writes the names, joined by commas, into that row. `getValues` lets every
 * registered row save into the card, and `getCurrentGroupModels` returns the last selection.
 * `init` must run before `getValues`, because the row list is created there.
 */
package com.ralbera.cardboo.ui.modifycardpart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;
import com.ralbera.cardboo.ui.alter.SelectGroupAlert;
import com.ralbera.cardboo.ui.callback.AlertCallBack;
import com.ralbera.cardboo.ui.edit.EditItemGroup;
import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;
import com.ralbera.middleware.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ModifyCardGroupPart extends LinearLayout implements
		ModifyCardPartInterface {
	/**
	 * Rows that `getValues` asks to save. It is recreated on every `init`, so it is null until the
	 * first `init`.
	 */
	private List<BaseEditItemInterface> mEditItems = null;
	private LayoutInflater mLayoutInflater = null;
	private LinearLayout mLinearLayout = null;
	private Context mContext = null;

	/**
	 * Tag put on the group row's view.
	 */
	private static final int KHH_MODIFY_CARD_GROUP = 0;

	private boolean mEnable = true;

	/**
	 * Groups from the last non-empty selection. It stays null until the alert returns at least one
	 * item.
	 */
	private List<GroupModel> mSelectGroupModels = null;

	public ModifyCardGroupPart(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Reuses the phone-part layout. Its content container and add-more row are found later by
		// id.
		mLayoutInflater.inflate(R.layout.module_tel_part, this);
	}

	public void init(boolean isEnable, boolean isShowBg, CardModel card) {
		mEnable = isEnable;
		mEditItems = new ArrayList<BaseEditItemInterface>();
		// The container lookup is cached across `init` calls. If the layout lacks it, `init` stops
		// with an empty row list.
		if (null == mLinearLayout) {
			mLinearLayout = (LinearLayout) findViewById(R.id.module_tel_part_content);
		}
		if (null == mLinearLayout) {
			return;
		}

		initAddmore();

		// Drops rows from an earlier `init` so repeated calls do not stack group rows.
		mLinearLayout.removeAllViews();

		addGroupItem(KHH_MODIFY_CARD_GROUP, card);

		if (isShowBg) {
			setContainerBackGroud();
		}
	}

	private void setContainerBackGroud() {
		setBackgroundResource(R.drawable.round_rect_white_bg);
		// Full width with 9dp left and right margins, converted to pixels for the screen density.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		if (p != null) {
			p.leftMargin = CommonUtil.dip2px(mContext, 9);
			p.rightMargin = CommonUtil.dip2px(mContext, 9);
			setLayoutParams(p);
		}
	}

	private void initAddmore() {
		LinearLayout mAddLayout = (LinearLayout) findViewById(R.id.module_tel_part_add_more);
		if (mAddLayout != null) {
			mAddLayout.setVisibility(GONE);
		}
	}

	protected void addItem(boolean isShowImageButton, int tag, String string) {
		if (null == mLinearLayout) {
			return;
		}

		BaseEditItemTextWithPrefix item = getItem(tag);
		if (item == null) {
			return;
		}

		View view = item.create(null);
		if (null == view) {
			return;
		}

		if (string != null && string.trim().length() > 0) {
			item.setText(string);
		}

		// Sets the label width to 37dp in pixels. The second argument is passed as -1.
		item.resizeTextview(CommonUtil.dip2px(mContext, 37), -1);

		item.setEditEnabled(mEnable);
		view.setTag(tag);
		// The view is shown only when it is also registered for saving, which keeps the screen and
		// `getValues` in step.
		if (null == mEditItems) {
			return;
		}

		mLinearLayout.addView(view);
		mEditItems.add(item);
	}

	protected void addGroupItem(int tag, CardModel card) {
		if (null == mLinearLayout) {
			return;
		}

		EditItemGroup item = new EditItemGroup(mContext);
		if (item == null) {
			return;
		}

		View view = item.create(card);
		if (null == view) {
			return;
		}
		item.resizeTextview(CommonUtil.dip2px(mContext, 37), -1);
		// The arrow hint is added only when the panel is editable.
		if (mEnable) {
			item.setImageResID(R.drawable.arrow_right);
		}
		view.setTag(tag);
		if (null == mEditItems) {
			return;
		}

		mLinearLayout.addView(view);
		mEditItems.add(item);
	}

	protected void showGroupSelectAlert(final EditItemGroup item) {
		if (item == null) {
			return;
		}

		SelectGroupAlert alert = new SelectGroupAlert(mContext,
				new AlertCallBack() {
					@Override
					public <T> void onSelectItems(List<T> objs) {
						// A null or empty result keeps the previous selection and row text.
						if (objs != null && objs.size() > 0) {
							if (null == mSelectGroupModels) {
								mSelectGroupModels = new ArrayList<GroupModel>();
								if (null == mSelectGroupModels) {
									return;
								}
							}
							mSelectGroupModels.clear();
							// Casts the elements to `GroupModel` without checking them.
							mSelectGroupModels.addAll((List<GroupModel>) objs);
							updateGroupItemText(item);
						}
					}
				});
		alert.show();
	}

	protected void updateGroupItemText(EditItemGroup item) {
		if (item == null || mSelectGroupModels == null) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		if (sb == null) {
			return;
		}

		// Null models are skipped. Example: names "Work" and "Friends" build "Work,Friends,", and
		// the trailing comma is then removed to give "Work,Friends".
		for (GroupModel model : mSelectGroupModels) {
			if (model != null) {
				sb.append(model.mName);
				sb.append(",");
			}
		}

		// If every model was null, the row text is left unchanged.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
			item.setText(sb.toString());
		}
	}

	private BaseEditItemTextWithPrefix getItem(int tag) {
		BaseEditItemTextWithPrefix item = null;
		return item;
	}

	@Override
	public CardModel getValues(CardModel card) {
		if (card == null) {
			return null;
		}

		cleanData(card);
		// Each row writes its own field into the card. This needs `init` to have created
		// `mEditItems`.
		for (BaseEditItemInterface tmp : mEditItems) {
			if (tmp != null) {
				tmp.save(card);
			}
		}

		return card;
	}

	private void cleanData(CardModel card) {
	}

	@Override
	public boolean check() {
		return true;
	}
	
	public List<GroupModel> getCurrentGroupModels() {
		return mSelectGroupModels;
	}
}
