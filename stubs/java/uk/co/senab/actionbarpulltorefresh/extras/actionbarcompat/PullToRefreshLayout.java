/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout, which no registry serves: the pull
 * is support-v4's SwipeRefreshLayout gesture.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshLayout extends SwipeRefreshLayout {

	private List<View> mPullableViews = new ArrayList<View>();

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public void addPullableView(View view) {
		mPullableViews.add(view);
	}

	/**
	 * A pull refreshes only when no shown pullable view can scroll up any more.
	 */
	@Override
	public boolean canChildScrollUp() {
		for (View view : mPullableViews) {
			if (view.isShown() && ViewCompat.canScrollVertically(view, -1)) {
				return true;
			}
		}
		return false;
	}
}
