// Stand-in for SwipeListView's BaseSwipeListViewListener: what the list tells its owner; does nothing unless overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	public void onDismiss(int[] reverseSortedPositions) {
	}

	public void onClickFrontView(int position) {
	}
}
