package com.ralbera.cardboo.ui.card.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.TemplateAttrModel;

/**
 * ClassName:<br>
 * ICardItem
 * <br>
 * Description:<br>
 * 名片的基本单元属性
 */
public interface ICardItem {
	/**
	 * 绘制名片的所有属性值到画布中
	 * 
	 * @param context
	 *            上下文
	 * @param canvas
	 *            画布
	 * @param card
	 *            名片对象的实例
	 * @param attr
	 *            属性
	 * @param xRatio
	 *            原始模板到所画的画布的缩放x方向值
	 * @param yRatio
	 *            原始模板到所画的画布的缩放y方向值
	 */
	void drawChild(Context context, Canvas canvas, CardModel card,
			TemplateAttrModel attr, double xRatio, double yRatio);

	/**
	 * 将此名片信息的呈现控件添加到父控件
	 * 
	 * @param parentView
	 *            父控件
	 * @param cardModel
	 *            名片实例
	 * @param attr
	 *            属性
	 * @param xRatio
	 *            原始模板到所画的画布的缩放x方向值
	 * @param yRatio
	 *            原始模板到所画的画布的缩放y方向值
	 * @param isEdit
	 *            是否编辑 true：编辑状态，false：非编辑状态
	 */
	void addChildView(ViewGroup parentView, CardModel cardModel,
			TemplateAttrModel attr, double xRatio, double yRatio, boolean isEdit);

	/**
	 * 更新名片属性的呈现
	 * 
	 * @param parentView
	 *            父控件
	 * @param cardModel
	 *            名片实例
	 * @param attr
	 *            属性
	 * @param xRatio
	 *            原始模板到所画的画布的缩放x方向值
	 * @param yRatio
	 *            原始模板到所画的画布的缩放y方向值
	 * @param isEdit
	 *            是否编辑 true：编辑状态，false：非编辑状态
	 */
	void updateChildView(ViewGroup parentView, CardModel cardModel,
			TemplateAttrModel attr, double xRatio, double yRatio, boolean isEdit);
}
