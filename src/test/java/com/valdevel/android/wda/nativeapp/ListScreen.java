/*
 * Helpers shared by the screen tests. launch starts SiteServer, builds the activity that the
 * package's launcher intent names, and waits for its feeds. waitForFeeds idles the main looper and
 * sleeps in turns, because the loaders finish on background threads. lists and shown find the
 * tabs' list fragments.
 */
package com.valdevel.android.wda.nativeapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import site.SiteServer;

/**
 * Starts the list screen as the launcher does, against the site stand-in, and waits for its loads.
 */
class ListScreen {

	static ItemListActivity launch() throws Exception {
		SiteServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// Going through the launcher intent checks that the manifest's launcher entry is a list
		// screen.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ItemListActivity activity = (ItemListActivity) Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(ItemListActivity.class),
				launcher).setup().get();
		waitForFeeds(activity);
		return activity;
	}

	/** Idles the main looper until every tab made so far has its feed. */
	static void waitForFeeds(FragmentActivity activity) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds, then the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean loading = false;
			for (Fragment fragment : lists(activity)) {
				loading |= fragment.getLoaderManager().hasRunningLoaders();
			}
			// No list fragments yet means the tabs are not made, so that keeps waiting too.
			if (!loading && !lists(activity).isEmpty()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("the feeds did not load");
	}

	static List<ItemListFragment> lists(FragmentActivity activity) {
		List<ItemListFragment> lists = new ArrayList<ItemListFragment>();
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// The support FragmentManager gives null before any fragment is added.
		for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
			if (fragment instanceof ItemListFragment) {
				lists.add((ItemListFragment) fragment);
			}
		}
		return lists;
	}

	/** The list of the selected tab. */
	static ItemListFragment shown(FragmentActivity activity) {
		for (ItemListFragment fragment : lists(activity)) {
			// Only the selected tab's fragment has the user-visible hint set; null comes back when
			// none has it.
			if (fragment.getUserVisibleHint()) {
				return fragment;
			}
		}
		return null;
	}
}
