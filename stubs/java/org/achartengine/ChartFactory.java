// Stand-in for the chart library's ChartFactory, not served by any registry; only the members the app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {
	/**
	 * Unlike AChartEngine, mismatched inputs don't throw here.
	 */
	public static final GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		return new GraphicalView(context, dataset, renderer);
	}
}
