/*
 * Invite code row with a prefix label and hint. It starts empty, and save stores nothing and
 * returns false. Validation is left to the base class check.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix;

public class EditItemInviteCode extends BaseEditItemTextWithPrefix {
	public EditItemInviteCode(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix#getEditPrefixResId(java.lang.Object)
	 */
	@Override
	protected <T> int getEditPrefixResId(T data) {
		return R.string.invite_code;
	}

	/* (non-Javadoc)
	 * @see com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix#getEditHintResId(java.lang.Object)
	 */
	@Override
	protected <T> int getEditHintResId(T data) {
		return R.string.invite_code_input_hint;
	}

	/* (non-Javadoc)
	 * @see com.ralbera.cardboo.ui.BaseEditItemTextWithPrefix#getEditDefaultValue(java.lang.Object)
	 */
	@Override
	protected <T> String getEditDefaultValue(T data) {
		return null;
	}
	
	@Override
	public <T> boolean save(T data) {
		return false;
	}
	
	@Override
	public boolean check() {
		// No invite-code format is checked here; the result is whatever
		// BaseEditItemTextWithPrefix.check decides.
		return super.check();
	}

}
