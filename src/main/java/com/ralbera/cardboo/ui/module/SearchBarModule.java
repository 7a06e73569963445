/*
 * Inflates a search bar layout through BaseModule, turns its text field into a single-line,
 * end-ellipsized input capped at 36 GBK bytes, and reports each edit to a SearchbarModuleCallback.
 * create fixes the order: it stores the callback, inflates the view, looks up the EditText, and
 * only then attaches the hint, the watcher and the filter. clearSearchText empties the field, and
 * that change also reaches the watcher.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.callback.SearchbarModuleCallback;

public class SearchBarModule extends BaseModule{

	private EditText mSearchEditText = null;
	
	// 回调
	private SearchbarModuleCallback mCallback = null;
	
	public SearchBarModule(Context context) {
		super(context);
	}

	@Override
	protected int getViewResId() {
		return R.layout.module_search_bar;
	}
	
	protected int getEditHintResId() {
		return R.string.search_hint; 
	}

	protected int getSearhEditTextResId() {
		return R.id.search_bar_module_editText_search;
	}

	/**
	 * clearSearchText has no effect until this has run, because the EditText is looked up only
	 * here.
	 */
	public View create(SearchbarModuleCallback callback) {
		mCallback = callback;
		createView();
		initElements();
		initSearchEditText();
		
		return mView;
	}

	protected void initElements() {
		if (mView != null) {
			mSearchEditText = (EditText) mView.findViewById(getSearhEditTextResId());
			
			mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mSearchEditText.setSingleLine();
			mSearchEditText.setEllipsize(TextUtils.TruncateAt.END);
			mSearchEditText.setMaxLines(1);
		}
	}
	
	protected void initSearchEditText() {
		if (mSearchEditText != null) {
			mSearchEditText.setHint(getEditHintResId());
			mSearchEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (mCallback != null) {
						// Any insertion or deletion sends the whole current text, so clearing the
						// field sends an empty string rather than null; null goes out only for a
						// change that neither adds nor removes characters.
						if ((s != null) && ((count > 0) || (before > 0))) {
							mCallback.onTextChanged(s.toString());
						} else {
							mCallback.onTextChanged(null);
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			InputFilter maxLengthFilter = new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					try {
						// Lengths are counted in GBK bytes, where a Chinese character takes two
						// and an ASCII one takes one, so the 36-byte cap allows 18 Chinese
						// characters or 36 Latin letters; dest is the whole existing text,
						// including any range being replaced.
						int desLen = dest.toString().getBytes("gbk").length;
					    int sourceLen = source.toString().getBytes("gbk").length;
					    
					    // An empty result rejects the whole insertion instead of trimming it: with
					    // 30 bytes present, a 7-byte paste is dropped entirely.
					    if (desLen + sourceLen > 36) {
					        source = "";
					    } else {
					        // An empty source over a non-empty range is a deletion, and it goes
					        // through as an empty replacement.
					        if (source.length() < 1 && dend - dstart >= 1) {
					            source = "";
					        }
					    }
					} catch (Exception e) {
					}
					
				    // If the encoding throws, the input comes back unchanged, so that edit escapes
				    // the length cap.
				    return source;
				}
			};
			// This replaces any filters the layout set, leaving this filter as the only one.
			mSearchEditText.setFilters(new InputFilter[]{maxLengthFilter});
		}
	}
	
	public void clearSearchText() {
		if (mSearchEditText != null) {
			mSearchEditText.setText(null);
		}
	}  
}
