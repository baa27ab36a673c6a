/*
 * Drives the list screen through its tabs, pager, refresh action and pull, product search, barcode
 * scan and country setting. Feed requests are checked by counting URLs in SiteServer.sRequests.
 * Shown rows are checked through the tab fragment's adapter. Each test launches through ListScreen
 * and waits with ListScreen.waitForFeeds after any step that starts a load, because the loaders
 * run off the main thread.
 */
package com.valdevel.android.wda.nativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import com.valdevel.android.wda.nativeapp.content.Item;
import com.valdevel.android.wda.nativeapp.content.WdaLocale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

	private static List<String> titles(ItemListFragment fragment) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = fragment.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Reads titles from the adapter rather than the views, so rows off the screen count
			// too.
			titles.add(((Item) adapter.getItem(i)).mTitle);
		}
		return titles;
	}

	@Test
	public void browseTheFeeds() throws Exception {
		ItemListActivity activity = ListScreen.launch();
		ActionBar actionBar = activity.getSupportActionBar();
		// The device is in the US: no videos
		assertEquals(3, actionBar.getTabCount());
		assertEquals("Products", actionBar.getTabAt(2).getText());
		ItemListFragment news = ListScreen.shown(activity);
		assertEquals("[New phones announced, Graphics card prices fall, Browser update fixes bugs]",
				titles(news).toString());
		// Non-null only if the loader downloaded and decoded the teaser image.
		assertNotNull(((Item) news.getListAdapter().getItem(0)).mTeaserImage);
		assertTrue(news.getListView().isShown());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.item_list_tabs);
		// The pager and the action bar tabs follow each other both ways: a page change selects the
		// tab, and a tab selection moves the pager.
		pager.setCurrentItem(1);
		assertEquals(1, actionBar.getSelectedNavigationIndex());
		actionBar.selectTab(actionBar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());
		// A tab's feed loads once its page is made, so the newly selected tab must be waited for.
		ListScreen.waitForFeeds(activity);
		assertEquals("Café espresso machine", titles(ListScreen.shown(activity)).get(1));
	}

	/** The action bar's menu, once the selected tab has put its items in it. */
	private static Menu menu(ItemListActivity activity) {
		// The menu is rebuilt in work posted to the main looper, so it is idled first, or the
		// selected tab's items may be missing.
		shadowOf(Looper.getMainLooper()).idle();
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	private static int requests(String url) {
		// The request log can already hold URLs from earlier loads, so callers compare counts
		// before and after.
		return Collections.frequency(SiteServer.sRequests, url);
	}

	@Test
	public void refreshATab() throws Exception {
		ItemListActivity activity = ListScreen.launch();
		ItemListFragment news = ListScreen.shown(activity);
		// Counts the loads so far, so each later check looks only for the one new request.
		int loads = requests("http://us.site.example/feeds/news");

		menu(activity).performIdentifierAction(R.id.action_refresh, 0);
		ListScreen.waitForFeeds(activity);
		assertEquals(loads + 1, requests("http://us.site.example/feeds/news"));
		// Still three rows: a reload replaces the list rather than adding to it.
		assertEquals(3, news.getListAdapter().getCount());

		// A pull down on the list
		View pullable = ((ViewGroup) news.getView()).getChildAt(0);
		float[] pull = { 10, 40, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < pull.length; i++) {
			// Moves from y 10 down to y 400 at x 100, 20 ms apart, to pass SwipeRefreshLayout's
			// distance for a refresh.
			pullable.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 100, pull[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Robolectric runs the spinner's animation without the view's own end callback, on which
		// SwipeRefreshLayout tells its listener: call it as a drawn frame would
		Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		for (int i = 0; i < ((ViewGroup) pullable).getChildCount(); i++) {
			animationEnd.invoke(((ViewGroup) pullable).getChildAt(i));
		}
		ListScreen.waitForFeeds(activity);
		assertEquals(loads + 2, requests("http://us.site.example/feeds/news"));
		// The titles are the failure message, so a doubled list shows what it held.
		assertEquals(titles(news).toString(), 3, news.getListAdapter().getCount());
	}

	/** Selects the Products tab, the last, and waits for its feed. */
	private static ItemListFragment products(ItemListActivity activity) throws Exception {
		ActionBar actionBar = activity.getSupportActionBar();
		// Products is taken as the last tab, which holds whether or not a Videos tab is present.
		actionBar.setSelectedNavigationItem(actionBar.getTabCount() - 1);
		ListScreen.waitForFeeds(activity);
		return ListScreen.shown(activity);
	}

	@Test
	public void searchProducts() throws Exception {
		ItemListActivity activity = ListScreen.launch();
		// Search is added to the menu only on the Products tab.
		assertNull(menu(activity).findItem(R.id.action_search));
		ItemListFragment products = products(activity);
		// No camera, so no scan
		assertNull(menu(activity).findItem(R.id.action_scan));
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(
				menu(activity).findItem(R.id.action_search));

		searchView.setQuery("Café espresso", true);
		ListScreen.waitForFeeds(activity);
		// The query is form-encoded in UTF-8: é becomes %C3%A9 and the space becomes +.
		assertEquals(1, requests("http://us.site.example/feeds/products/search?q=Caf%C3%A9+espresso"));
		assertEquals("[Café espresso machine]", titles(products).toString());

		searchView.setQuery("100%", true);
		ListScreen.waitForFeeds(activity);
		// A % in the query reaches the URL as %25 and stays so, as the loader replaces only the %s
		// placeholder.
		assertEquals(1, requests("http://us.site.example/feeds/products/search?q=100%25"));
		assertEquals("[Screen cleaner, 100% alcohol-free]", titles(products).toString());

		// No match: the list says so
		searchView.setQuery("Nothing", true);
		ListScreen.waitForFeeds(activity);
		assertEquals(activity.getString(R.string.no_items),
				((TextView) products.getListView().getEmptyView()).getText().toString());
		assertTrue(products.getListView().getEmptyView().isShown());

		int asked = SiteServer.sRequests.size();
		// A blank query starts no request: the request count stays the same.
		searchView.setQuery(" ", true);
		ListScreen.waitForFeeds(activity);
		assertEquals(asked, SiteServer.sRequests.size());
	}

	@Test
	public void scanABarcode() throws Exception {
		// Only the camera feature is set, not autofocus, which is what makes the notice below
		// appear.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ItemListActivity activity = ListScreen.launch();
		assertNull(menu(activity).findItem(R.id.action_scan));
		ItemListFragment products = products(activity);

		// The camera has no autofocus: the notice shows on the first scan only
		menu(activity).performIdentifierAction(R.id.action_scan, 0);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.AUTOFOCUS_TITLE), shadowOf(notice).getTitle());
		notice.dismiss();
		scan(activity, "012345678905");
		// The twelve-digit scanned code is searched with a leading zero added, as the expected
		// request shows.
		assertEquals(1, requests("http://us.site.example/feeds/products/search?q=0012345678905"));
		assertEquals("[Noise cancelling headphones]", titles(products).toString());

		menu(activity).performIdentifierAction(R.id.action_scan, 0);
		// The same dialog: a second scan shows no new notice.
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		scan(activity, null);
		// A cancelled scan sends no search and leaves the list as it was.
		assertEquals("[Noise cancelling headphones]", titles(products).toString());
	}

	/** Types the code in the scanner the app started, or backs out of it when null. */
	private static void scan(ItemListActivity activity, String code) throws Exception {
		// Peeked, not consumed, so the same intent can be handed back with the result.
		Intent scanner = shadowOf(activity).peekNextStartedActivityForResult().intent;
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
		if (code == null) {
			capture.onBackPressed();
		} else {
			// The scanner's content is one vertical layout: the code field first, then the button
			// that returns SCAN_RESULT with RESULT_OK.
			ViewGroup screen = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
			((EditText) screen.getChildAt(0)).setText(code);
			screen.getChildAt(1).performClick();
		}
		// A Back gives the Activity defaults, RESULT_CANCELED with no intent; either way the
		// result goes to the list activity.
		shadowOf(activity).receiveResult(scanner, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		ListScreen.waitForFeeds(activity);
	}

	@Test
	public void chooseTheCountry() throws Exception {
		ItemListActivity activity = ListScreen.launch();
		menu(activity).performIdentifierAction(R.id.action_settings, 0);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog opens on the current country, at position 4.
		assertEquals(4, settings.getListView().getCheckedItemPosition());
		assertEquals("Deutschland", settings.getListView().getItemAtPosition(0));

		shadowOf(settings).clickOnItem(0);
		// Picking a country finishes the screen and starts it again with an intent, so the new URL
		// locale applies to every tab.
		assertTrue(activity.isFinishing());
		assertEquals("de", WdaLocale.getUrlLocale(activity));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		ItemListActivity restarted = Robolectric.buildActivity(ItemListActivity.class, restart).setup().get();
		ListScreen.waitForFeeds(restarted);
		assertEquals("Videos", restarted.getSupportActionBar().getTabAt(2).getText());
		// One request to the German news feed, from the restarted screen.
		assertEquals(1, requests("http://de.site.example/feeds/news"));
	}
}
