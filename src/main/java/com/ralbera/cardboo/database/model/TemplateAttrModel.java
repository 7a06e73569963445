/*
 * Serializable placement of one named text field within a template: its position, size, font size,
 * color string and font type.
 */
package com.ralbera.cardboo.database.model;

import java.io.Serializable;

/**
 * 模板属性数据结构
 */
public class TemplateAttrModel implements Serializable {
	private static final long serialVersionUID = 7467006373376370507L;
	/**
	 * Font type codes for mFontType, which defaults to the normal code 1000.
	 */
	public final static int KHH_FONT_TYPE_NORMAL = 1000;
	public final static int KHH_FONT_TYPE_BOLD = 1001;
	// 模板属性id
	public int mID = -1;
	public int mTemplateID = -1;
	// 模板属性名称
	public String mName = null;
	// 模板属性宽度
	public int mWidth = 0;
	// 模板属性高度
	public int mHeight = 0;
	// 模板属性在模板中的x轴的位置
	public int mXPos = 0;
	// 模板属性在模板中的y轴的位置
	public int mYPos = 0;
	// 模板属性字体大小
	public int mFontSize = 0;
	// 模板属性字体颜色
	public String mColor = null;
	// 字体类型
	public int mFontType = KHH_FONT_TYPE_NORMAL;
}
