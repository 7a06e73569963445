/*
 * Loads a CardModel's address into a province drop-down and one street box, and writes it back on
 * save. initViewValue needs the views found by initViewElements and returns early when they are
 * missing. check validates only the street text, and save reads both views and overwrites the
 * model's three address fields. getValue gives the same data as a single string without touching
 * the model.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.MySpinner;
import com.ralbera.middleware.ui.BaseEditItem;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑-地址：省份选择框和详细地址（城市、街道）编辑框。
 * The street box starts with the card's city and detail address; save writes the chosen province
 * and the street box's text as the detail address, and clears the city, which is now part of
 * that text. A province that is not in the list is kept as an extra first choice.
 */
public class EditItemAddressWithSpinner extends BaseEditItem {

	/**
	 * 省级行政区，第一项为空（不选择）
	 */
	private static final String[] KHH_PROVINCES = {
		"", "北京市", "天津市", "河北省", "山西省", "内蒙古自治区", "辽宁省", "吉林省", "黑龙江省", "上海市",
		"江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省", "湖北省", "湖南省", "广东省",
		"广西壮族自治区", "海南省", "重庆市", "四川省", "贵州省", "云南省", "西藏自治区", "陕西省", "甘肃省",
		"青海省", "宁夏回族自治区", "新疆维吾尔自治区", "台湾省", "香港特别行政区", "澳门特别行政区"
	};

	private TextView mTextView = null;
	private MySpinner mProvinceSpinner = null;
	private EditText mStreetEditText = null;

	public EditItemAddressWithSpinner(Context context) {
		super(context);
	}

	@Override
	protected int getViewResId() {
		return R.layout.module_address_input;
	}

	@Override
	protected void initViewElements() {
		if (mView == null) {
			return;
		}
		mTextView = (TextView) mView.findViewById(R.id.module_address_input_textview);
		mProvinceSpinner = (MySpinner) mView.findViewById(R.id.module_address_input_spinner_province);
		mStreetEditText = (EditText) mView.findViewById(R.id.module_address_input_editText_street);
	}

	/**
	 * data is a CardModel or null.
	 */
	@Override
	protected <T> void initViewValue(T data) {
		if (mContext == null || mProvinceSpinner == null || mStreetEditText == null) {
			return;
		}
		CardModel model = (CardModel) data;

		if (mTextView != null) {
			mTextView.setText(R.string.location);
		}

		// 省份
		List<String> provinces = new ArrayList<String>();
		// The province is trimmed so one stored with stray spaces still matches a list entry; null
		// and blank both become "", the empty choice.
		String province = (model != null && model.mProvince != null) ? model.mProvince.trim() : "";
		// A saved province not found in KHH_PROVINCES goes first, ahead of the empty entry, so the
		// card's value can still be selected instead of being lost.
		if (province.length() > 0 && indexOfProvince(province) < 0) {
			provinces.add(province);
		}
		for (String item : KHH_PROVINCES) {
			provinces.add(item);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, provinces);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mProvinceSpinner.setAdapter(adapter);
		// getPosition returns the first equal item, so "" selects the blank choice and any other
		// province selects its own entry.
		mProvinceSpinner.setSelection(adapter.getPosition(province));

		// 城市和详细地址
		mStreetEditText.setHint(R.string.please_input_address);
		// City and detail address are joined with no separator, matching save, which stores the
		// whole box as the detail address.
		StringBuilder street = new StringBuilder();
		if (model != null) {
			if (model.mCity != null) {
				street.append(model.mCity);
			}
			if (model.mDetailAddress != null) {
				street.append(model.mDetailAddress);
			}
		}
		mStreetEditText.setText(street.toString());
	}

	/**
	 * 省份和详细地址连在一起的完整地址
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(T data) {
		// No separator goes between the two parts, and a blank province leaves just the street.
		return (T) (getProvince() + getStreet());
	}

	/**
	 * 详细地址不能有特殊字符
	 */
	@Override
	public boolean check() {
		if (mStreetEditText == null || mContext == null) {
			return false;
		}
		// Only the street is checked, because the province can only be a list entry or the card's
		// own stored value.
		if (CheckValidUtil.isHaveSpecialCharacters(getStreet())) {
			mStreetEditText.setError(mContext.getString(R.string.special_characters_check));
			return false;
		}
		return true;
	}

	/**
	 * data must be a CardModel. An empty province or street is stored as null.
	 */
	@Override
	public <T> boolean save(T data) {
		if (data == null || mStreetEditText == null) {
			return false;
		}
		CardModel model = (CardModel) data;
		String province = getProvince();
		String street = getStreet();
		// The blank choice "" is stored as null rather than as an empty string.
		model.mProvince = province.length() > 0 ? province : null;
		// The city is cleared because the street box already holds it; keeping it would make the
		// next initViewValue put the city in front of text that already starts with it.
		model.mCity = null;
		model.mDetailAddress = street.length() > 0 ? street : null;
		return true;
	}

	/**
	 * 设置左边文字区域的大小（像素，或MATCH_PARENT、WRAP_CONTENT）
	 */
	public void resizeTextview(int width, int height) {
		// mView is used without a null check, so this needs the item's view to exist already.
		RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.module_address_input_relativeLayout);
		if (layout != null) {
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			if (params != null) {
				params.width = width;
				params.height = height;
				layout.setLayoutParams(params);
			}
		}
	}

	private String getProvince() {
		if (mProvinceSpinner == null || mProvinceSpinner.getSelectedItem() == null) {
			return "";
		}
		return mProvinceSpinner.getSelectedItem().toString();
	}

	private String getStreet() {
		return mStreetEditText != null ? mStreetEditText.getText().toString().trim() : "";
	}

	private int indexOfProvince(String province) {
		for (int i = 0; i < KHH_PROVINCES.length; i++) {
			if (KHH_PROVINCES[i].equals(province)) {
				return i;
			}
		}
		return -1;
	}
}
