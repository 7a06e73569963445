/*
 * Builds an AChartEngine pie chart of how many contacts fall into each of five relation degrees
 * held in an AppraiseCountModel. create makes a full-size LinearLayout, stores the callback and
 * group id, and calls initPieChart. initPieChart styles the shared renderer and, on the first call
 * only, creates the chart view, its click handlers and its text sizes. initChartItem then adds one
 * slice per degree with a positive count, pairing each slice with its own series renderer in the
 * same order. A click on a slice reports the model, the slice position plus one and the group id
 * to the callback.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.AppraiseCountModel;
import com.ralbera.cardboo.ui.callback.ChartItemCallback;
import com.ralbera.middleware.util.CommonUtil;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * 客户关系饼状图基类
 * 功能：显示饼状图
 * 参数：回传类
 */

public class CustomerRelationPieChartModule extends BaseModule
{
	/** 设置label显示的字体大小 **/
	private final int KHH_CARDBOOK_LABEL_SIZE = 16;

	/** 设置图例显示的字体大小 **/
	private final int KHH_CARDBOOK_Legend_SIZE = 22;

	/** 设置图例区域的高度(dip) **/
	private final int KHH_CARDBOOK_Legend_HEIGHT = 130;

	/** PieChartView的间隔 **/
	private final int KHH_CARDBOOK_PADDING = 5;

	/** LinearLayout **/
	private LinearLayout mLinearLayout = null;

	/** 颜色 **/
	private static int[] COLORS = new int[] 
	{	
		R.color.color_customer_chart_value_1, 
		R.color.color_customer_chart_value_2, 
		R.color.color_customer_chart_value_3, 
		R.color.color_customer_chart_value_4, 
		R.color.color_customer_chart_value_5
	};
	
	/** 显示数据Model **/
	private CategorySeries mSeries = new CategorySeries("");

	/** 渲染器 **/
	private DefaultRenderer mRenderer = new DefaultRenderer();

	/** 图 **/
	private GraphicalView mChartView;

	/**
	 * Stays -1 until create stores the caller's group id; every slice click passes it back.
	 */
	private int mGroupID = -1;
	
	/** 回传 **/
	protected ChartItemCallback mCallback = null;

	/** 当前显示的模型 **/
	private AppraiseCountModel mAppraiseCountModel = null;

	public CustomerRelationPieChartModule(Context context)
	{
		super(context);
	}

	@Override
	protected int getViewResId()
	{
		// No layout is inflated; create builds its container in code.
		return 0;
	}

	/**
	 * 初始化 CustomerRelationPieChartView This method should be called on UI
	 * Thread
	 * 
	 * @params appraiseCountModel 模型
	 * @params groupID 分组ID
	 * @params callback 回传类
	 **/
	public LinearLayout create(final AppraiseCountModel appraiseCountModel, int groupID, ChartItemCallback callback)
	{
		if (mContext == null)
		{
			return null;
		}

		mLinearLayout = new LinearLayout(mContext);
		if (mLinearLayout == null)
		{
			return null;
		}
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mLinearLayout.setLayoutParams(layoutParams);
		// The click listener reads these fields when a click happens, so it sees the most recently
		// stored callback and group id.
		mCallback = callback;
		mGroupID = groupID;
		initPieChart(appraiseCountModel);
		return mLinearLayout;
	}

	/**
	 * 初始化图表
	 * 
	 * @params appraiseCountModel 用户评级模型
	 */
	public void initPieChart(final AppraiseCountModel appraiseCountModel)
	{
		// create must have run first, because the first build adds the chart to mLinearLayout. The
		// model is kept for the click listener.
		mAppraiseCountModel = appraiseCountModel;
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(mContext.getResources().getColor(R.color.activity_bg_color));
		mRenderer.setLabelsColor(mContext.getResources().getColor(R.color.color_black));
		mRenderer.setMargins(new int[] 
		{ 20, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(90);

		// The chart view is built once; later calls clear its slices and repaint it.
		if (mChartView == null)
		{
			// The view keeps mSeries and mRenderer, so later changes to those two objects appear
			// on repaint without a new view.
			mChartView = ChartFactory.getPieChartView(mContext, mSeries, mRenderer);
			mRenderer.setClickEnabled(true);
			mRenderer.setSelectableBuffer(10);

			// 设置饼状图的点击事件
			mChartView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					if (seriesSelection != null)
					{
						// getPointIndex is zero-based, so the first slice is reported as 1.
						mCallback.onItemClick(mAppraiseCountModel, seriesSelection.getPointIndex() + 1, mGroupID);
					}
				}
			});

			// 设置饼状图的长按事件
			mChartView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					// The long press is consumed only when it lands on a slice.
					return (seriesSelection == null ? false : true);
				}
			});

			setTextSizeAndLegendHeight();

			mLinearLayout.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			// Five dip of padding on the left, right and bottom, converted to pixels for the
			// screen density.
			int dimension = CommonUtil.dip2px(mContext, KHH_CARDBOOK_PADDING);
			mLinearLayout.setPadding(dimension, 0, dimension, dimension);
		}
		else
		{
			mSeries.clear();
			// Series and renderers are cleared together, so the slice and colour lists restart at
			// the same length.
			mRenderer.removeAllRenderers();
			mChartView.repaint();
		}

		// Slices from an earlier call are cleared above before the new ones are added.
		initChartItem(appraiseCountModel);// 初始化饼状图元素
	}

	/**
	 * 根据屏幕宽度修改渲染器的属性
	 */
	private void setTextSizeAndLegendHeight()
	{
		if (mContext == null || mRenderer == null)
		{
			return;
		}

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null)
		{
			return;
		}

		// Raw width in pixels of the default display.
		int screenWidith = wm.getDefaultDisplay().getWidth();

		// 240像素宽的屏幕保持默认字体大小
		if (240 != screenWidith)
		{
			mRenderer.setLabelsTextSize(KHH_CARDBOOK_LABEL_SIZE);
			mRenderer.setLegendTextSize(KHH_CARDBOOK_Legend_SIZE);

		}
		// Applied on every screen: 130 dip converted to pixels.
		mRenderer.setLegendHeight(CommonUtil.dip2px(mContext, KHH_CARDBOOK_Legend_HEIGHT));

	}

	/**
	 * 初始化饼状图元素
	 * 
	 * @params appraiseCountModel 用户评级模型
	 * 
	 */
	public void initChartItem(AppraiseCountModel appraiseCountModel)
	{
		// Degrees are added from 1 to 5, so the slices that appear keep that order.
		addChartItem(1, appraiseCountModel.mValue_1);
		addChartItem(2, appraiseCountModel.mValue_2);
		addChartItem(3, appraiseCountModel.mValue_3);
		addChartItem(4, appraiseCountModel.mValue_4);
		addChartItem(5, appraiseCountModel.mValue_5);
	}

	/**
	 * 给饼状图加元素
	 * 
	 * @params degreeValue 等级ID
	 * @params peopleNum 人数
	 * 
	 */
	public void addChartItem(int degreeValue, int peopleNum)
	{
		String seriesStr = null;
		switch (degreeValue)
		{
			case 1:
				seriesStr = mContext.getString(R.string.relation_degree_potential);
				break;
			case 2:
				seriesStr = mContext.getString(R.string.relation_degree_expand);
				break;
			case 3:
				seriesStr = mContext.getString(R.string.relation_degree_general);
				break;
			case 4:
				seriesStr = mContext.getString(R.string.relation_degree_good);
				break;
			case 5:
				seriesStr = mContext.getString(R.string.relation_degree_close);
				break;
			default:
				break;
		}

		// Unknown degrees and counts of zero or less add no slice, so a model whose counts are all
		// zero leaves the chart empty.
		if (seriesStr == null || peopleNum <= 0)
		{
			return;
		}

		// The slice title is the degree name, a space and the count, and the count is also the
		// slice value.
		mSeries.add(seriesStr + " " + peopleNum, peopleNum);
		SimpleSeriesRenderer render = new SimpleSeriesRenderer();
		// Colours follow slice position, not degree. With counts 0, 3, 0, 2, 0, degree 2 takes the
		// first colour and degree 4 the second. The modulo wraps back to the first colour after
		// five slices.
		render.setColor(mContext.getResources().getColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]));
		mRenderer.addSeriesRenderer(render);
		if (mChartView != null)
		{
			mChartView.repaint();
		}
	}
}
