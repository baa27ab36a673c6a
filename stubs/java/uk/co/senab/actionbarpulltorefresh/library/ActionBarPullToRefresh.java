/*
 * Stand-in for ActionBar-PullToRefresh's setup builder, which no registry serves: it puts the
 * layout's children into a PullToRefreshLayout (a SwipeRefreshLayout) and hands its pull on.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard(activity);
	}

	public static class SetupWizard {
		private Activity mActivity;
		private ViewGroup mViewGroup;
		private View[] mPullableViews = new View[0];
		private OnRefreshListener mListener;

		private SetupWizard(Activity activity) {
			mActivity = activity;
		}

		public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
			mViewGroup = viewGroup;
			return this;
		}

		public SetupWizard theseChildrenArePullable(View... views) {
			mPullableViews = views;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mListener = listener;
			return this;
		}

		public void setup(final PullToRefreshLayout pullToRefreshLayout) {
			// SwipeRefreshLayout pulls one child, so the group's children move into one frame
			FrameLayout content = new FrameLayout(mActivity);
			while (mViewGroup.getChildCount() > 0) {
				View child = mViewGroup.getChildAt(0);
				mViewGroup.removeViewAt(0);
				content.addView(child);
			}
			pullToRefreshLayout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mViewGroup.addView(pullToRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			for (View view : mPullableViews) {
				if (view != null) {
					pullToRefreshLayout.addPullableView(view);
				}
			}
			pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mListener.onRefreshStarted(pullToRefreshLayout);
				}
			});
		}
	}
}
