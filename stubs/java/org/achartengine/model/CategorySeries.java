// Stand-in for the chart library's CategorySeries, not served by any registry; only the members the app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final List<String> mCategories = new ArrayList<String>();
	private final List<Double> mValues = new ArrayList<Double>();

	/**
	 * Drops the title, unlike AChartEngine, which keeps it for getTitle.
	 */
	public CategorySeries(String title) {
	}

	public void add(String category, double value) {
		mCategories.add(category);
		mValues.add(value);
	}

	public void clear() {
		mCategories.clear();
		mValues.clear();
	}

	public int getItemCount() {
		return mCategories.size();
	}

	public String getCategory(int index) {
		return mCategories.get(index);
	}

	public double getValue(int index) {
		return mValues.get(index);
	}
}
