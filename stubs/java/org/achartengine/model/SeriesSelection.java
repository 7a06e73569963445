// Stand-in for the chart library's SeriesSelection, not served by any registry; only the members the app calls.
package org.achartengine.model;

public class SeriesSelection {
	private final int mPointIndex;

	public SeriesSelection(int pointIndex) {
		mPointIndex = pointIndex;
	}

	public int getPointIndex() {
		return mPointIndex;
	}
}
