/*
 * Builds the card header editor. `init` shows the logo from the card's URI and then fills the
 * content container with a name row, a divider and a title row, in that order. The container gets
 * a rounded white background with side padding. Name and title are single-line, and the name also
 * gets a length filter. `getValues` clears name and title before each row saves into the card.
 * `check` asks each text row to validate and fails at the first refusal. `setEditFocusable`
 * switches focus on the edit field of each child row.
 */
package com.ralbera.cardboo.ui.modifycardpart;

import android.content.Context;
import android.net.Uri;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.BaseEditItemText;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.edit.EditItemNameWithoutPrefix;
import com.ralbera.cardboo.ui.edit.EditItemTitle;
import com.ralbera.cardboo.ui.inputfilter.EditTextLenghtInputFilter;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class ModifyCardLogoPart extends LinearLayout implements
		ModifyCardPartInterface {
	private List<BaseEditItemInterface> mEditItems = null;
	private List<BaseEditItemText> mEditItemTextList = null;
	LayoutInflater mLayoutInflater = null;
	private LinearLayout mLinearLayout = null;
	private Context mContext = null;

	private static final int KHH_MODIFY_CARD_LOGO_PART_NAME = 0;
	private static final int KHH_MODIFY_CARD_LOGO_PART_TITLE = 1;
	/**
	 * Tag for the divider view, kept apart from the row tags 0 and 1.
	 */
	private static final int KHH_MODIFY_CARD_TEL_PART_LINE = 99;

	/**
	 * The name row's edit field, exposed by `getNameEditText`. It is null until `init` has added
	 * the name row.
	 */
	private EditText mNameEdit = null;

	private boolean mEnable = true;

	public ModifyCardLogoPart(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mLayoutInflater.inflate(R.layout.module_logo_part, this);

	}

	public void init(boolean isEnable, boolean isShowBg, CardModel card) {
		mEnable = isEnable;
		mEditItems = new ArrayList<BaseEditItemInterface>();
		// Both lists hold the same rows: one is used for saving, the other for `check`.
		mEditItemTextList = new ArrayList<BaseEditItemText>();

		initUI(card);

	}

	private void setContainerBackGroud() {
		if (mLinearLayout != null) {
			// Adds 9dp of padding left and right and none at top or bottom.
			int padding = CommonUtil.dip2px(mContext, 9);
			mLinearLayout.setBackgroundResource(R.drawable.round_rect_white_bg);
			mLinearLayout.setPadding(padding, 0, padding, 0);
		}
	}

	private void initUI(CardModel card) {

		// The logo is set before the container lookup, so it appears even if the container is
		// missing.
		initLogo(card);

		if (null == mLinearLayout) {
			mLinearLayout = (LinearLayout) findViewById(R.id.module_logo_part_content);
		}
		if (null == mLinearLayout) {
			return;
		}

		// Removes rows from an earlier `init` before adding them again.
		mLinearLayout.removeAllViews();

		addName(mLinearLayout, card);
		addLine();
		addTitle(mLinearLayout, card);

		setContainerBackGroud();
	}

	private void addLine() {
		if (mLinearLayout != null) {
			View view = UiWidgetUtil.getLineView(mContext, 1);
			if (view != null) {
				view.setTag(KHH_MODIFY_CARD_TEL_PART_LINE);
				mLinearLayout.addView(view);
			}
		}
	}

	private void initLogo(CardModel card) {
		MyImageView cardImageView = (MyImageView) findViewById(R.id.module_logo_part_image);

		if (cardImageView != null && card != null) {
			// Loads the image only at API level 8 or above and only for a non-blank URL. Otherwise
			// the image view is left as it is.
			if (SystemUtil.getSdkLevel() >= 8) {
				if (card.mLogoURL != null && card.mLogoURL.trim().length() > 0) {
					cardImageView
							.setImageURI(Uri.parse(card.mLogoURL), false);
				}
			}
		}
	}

	private void addTitle(LinearLayout layout, CardModel card) {
		if (null == layout) {
			return;
		}

		EditItemTitle item = new EditItemTitle(mContext);
		if (item == null) {
			return;
		}

		View view = item.create(card);
		if (null == view) {
			return;
		}

		item.setEditEnable(mEnable);
		view.setTag(KHH_MODIFY_CARD_LOGO_PART_TITLE);
		layout.addView(view);
		// When the panel is read-only and the card has no title, a single space is put into the
		// field instead of leaving it empty.
		if (mEnable == false) {
			if (card == null || card.mTitle == null
					|| card.mTitle.trim().length() <= 0) {
				item.setEditText(" ");
			}
		}
		// 设置单行
		item.getEditText().setSingleLine();
		mEditItems.add(item);
		mEditItemTextList.add(item);
	}

	private void addName(LinearLayout layout, CardModel card) {
		if (null == layout) {
			return;
		}

		EditItemNameWithoutPrefix item = new EditItemNameWithoutPrefix(mContext);
		if (item == null) {
			return;
		}

		View view = item.create(card);
		if (null == view) {
			return;
		}

		item.setEditEnable(mEnable);
		view.setTag(KHH_MODIFY_CARD_LOGO_PART_NAME);
		layout.addView(view);
		if (mEnable == false) {
			if (card == null || card.mName == null
					|| card.mName.trim().length() <= 0) {
				item.setEditText(" ");
			}
		}

		// Replaces the field's filters with a single `EditTextLenghtInputFilter` built with 8.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new EditTextLenghtInputFilter(8);
		item.setFilters(filters);

		// 设置单行
		item.getEditText().setSingleLine();

		mEditItems.add(item);
		mEditItemTextList.add(item);
		mNameEdit = item.getEditText();
	}

	@Override
	public CardModel getValues(CardModel card) {
		if (card == null) {
			return null;
		}

		// Name and title are cleared first, so a row that saves nothing leaves them null instead
		// of keeping earlier values.
		cleanDate(card);

		for (BaseEditItemInterface tmp : mEditItems) {
			if (tmp != null) {
				tmp.save(card);
			}
		}
		return card;
	}

	private void cleanDate(CardModel card) {
		if (card != null) {
			card.mName = null;
			card.mTitle = null;
		}
	}

	public void setEditFocusable(boolean focusable) {
		if (mLinearLayout != null) {
			// Also stores the flag in `mEnable`, which rows created by a later `init` use.
			mEnable = focusable;
			int size = mLinearLayout.getChildCount();
			for (int i = 0; i < size; i++) {
				View v = mLinearLayout.getChildAt(i);
				// Looks up the edit field by its shared id in each child. A child without that id
				// returns null and is skipped.
				EditText e = (EditText) v
						.findViewById(R.id.module_base_text_edit_editText1);
				if (e != null) {
					e.setFocusable(focusable);
					e.setFocusableInTouchMode(focusable);
				}
			}
		}
	}

	private void setLogoEnable() {
	}

	public EditText getNameEditText() {
		return mNameEdit;
	}

	@Override
	public boolean check() {
		// check if keyword is invalid.
		if (mEditItemTextList != null && mEditItemTextList.size() >= 0) {
			// Checks the name row and then the title row, returning false at the first row whose
			// check fails.
			for (BaseEditItemText tmp : mEditItemTextList) {
				if (!tmp.check()) {
					return false;
				}
			}
		}
		return true;
	}
}
