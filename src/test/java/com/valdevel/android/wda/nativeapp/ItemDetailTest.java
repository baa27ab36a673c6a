/*
 * Drives the detail screen on a phone and in a tablet's two panes. It covers the themed page load
 * with its header and cookie, the progress bar, links kept in the WebView, links loaded by the app
 * or sent out as VIEW intents, Back through the page history, Up to the list, and sharing. The
 * phone tests reach the detail activity by tapping the first news row and building the activity
 * from the intent the list started. The tablet test stays in the list activity and reads the
 * pane's WebView instead.
 */
package com.valdevel.android.wda.nativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.valdevel.android.wda.nativeapp.content.WdaLocale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {

	private static final String NEWS_1 = "http://us.site.example/news/1-new-phones";

	/** Taps the first news row and starts the detail screen it asks for. */
	private ItemDetailActivity openFirstNews() throws Exception {
		ItemListActivity list = ListScreen.launch();
		ListView listView = ListScreen.shown(list).getListView();
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		// getNextStartedActivity consumes the intent, so later checks in a test see only
		// activities started after this.
		Intent detail = shadowOf(list).getNextStartedActivity();
		ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class, detail).setup().get();
		// Work the activity posted while setting up, such as its first page load, runs only once
		// the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void readAnItemOnAPhone() throws Exception {
		ItemDetailActivity activity = openFirstNews();
		ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.item_detail));
		assertEquals(NEWS_1, webView.getLastLoadedUrl());
		// The page is asked for with the X-Theme header, and the cookie below carries the same
		// theme for the site's host.
		assertEquals("native-app", webView.getLastAdditionalHttpHeaders().get("X-Theme"));
		assertTrue(CookieManager.getInstance().getCookie("http://us.site.example/").contains("_theme=native-app"));

		View progressBar = activity.findViewById(R.id.progressBar);
		// The client is called directly, as a page would; it ignores the null view here and only
		// toggles the progress bar.
		webView.getWebViewClient().onPageStarted(null, NEWS_1, null);
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		webView.getWebViewClient().onPageFinished(null, NEWS_1);
		assertEquals(View.GONE, progressBar.getVisibility());

		// Up goes to the list screen
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		// Up resolves to the parent activity declared in the manifest, which must be the list
		// screen.
		assertEquals(ItemListActivity.class.getName(),
				NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void readAnItemOnATablet() throws Exception {
		// Germany, whose site has videos
		WdaLocale.setUrlLocaleIndex(RuntimeEnvironment.getApplication(), 0);
		ItemListActivity activity = ListScreen.launch();
		// With the tablet qualifiers the list shows a detail pane, and the first news item is
		// opened in it without a tap.
		assertEquals("http://de.site.example/news/1-new-phones", loadedInPane(activity));

		ListView news = ListScreen.shown(activity).getListView();
		news.performItemClick(news.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://de.site.example/news/2-card-prices", loadedInPane(activity));
		// The tapped row stays activated to mark the item in the pane, and the earlier row loses
		// that state.
		assertTrue(news.getChildAt(1).isActivated());
		assertFalse(news.getChildAt(0).isActivated());

		// A YouTube item opens outside the app and leaves the pane as it is
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		ListScreen.waitForFeeds(activity);
		ListView videos = ListScreen.shown(activity).getListView();
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.youtube.com/watch?v=unboxing1", view.getDataString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://de.site.example/news/2-card-prices", loadedInPane(activity));

		// Back steps back in the pane's page first
		ShadowWebView pane = shadowOf((WebView) activity.findViewById(R.id.item_detail));
		// Two history entries let the WebView go back once. The first Back goes back in the page
		// and the second finishes the activity.
		pane.pushEntryToHistory("http://de.site.example/news/2-card-prices");
		pane.pushEntryToHistory("http://de.site.example/login");
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private static String loadedInPane(ItemListActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.item_detail)).getLastLoadedUrl();
	}

	@Test
	public void followLinksInThePage() throws Exception {
		ItemDetailActivity activity = openFirstNews();
		WebView webView = (WebView) activity.findViewById(R.id.item_detail);
		ShadowWebView shadow = shadowOf(webView);
		WebViewClient client = shadow.getWebViewClient();
		// false lets the WebView follow the link itself: here the Google sign-in and the site's
		// own login page.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://accounts.google.com/signin"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://us.site.example/login?to=news"));
		// true with a loaded URL means the app reloaded a site page itself, so the X-Theme header
		// goes with it too.
		assertTrue(client.shouldOverrideUrlLoading(webView, NEWS_1 + "?page=2"));
		assertEquals(NEWS_1 + "?page=2", shadow.getLastLoadedUrl());
		assertEquals("native-app", shadow.getLastAdditionalHttpHeaders().get("X-Theme"));
		// A host that is not the site's leaves the app through an ACTION_VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.org/elsewhere"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/elsewhere", view.getDataString());
		// A link with no host, such as an address to write to, opens outside the app too
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:news@site.example"));
		assertEquals("mailto:news@site.example", shadowOf(activity).getNextStartedActivity().getDataString());

		client.onPageFinished(webView, NEWS_1);
		// Each finished page gets the embedded_youtube_js script run through a javascript: URL.
		assertEquals("javascript:" + activity.getString(R.string.embedded_youtube_js), shadow.getLastLoadedUrl());
		// Back steps back from the login page the WebView followed, then leaves
		shadow.pushEntryToHistory(NEWS_1);
		shadow.pushEntryToHistory("https://accounts.google.com/signin");
		activity.onBackPressed();
		// Exactly one goBack: the second Back finds no history left and finishes.
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareAnItem() throws Exception {
		// An app on the device that takes shared text
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		// Without an app that takes ACTION_SEND with text/plain, the share provider's submenu
		// would have no row to tap.
		shadowOf(packageManager).addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(packageManager).addIntentFilterForActivity(mail, filter);

		ItemDetailActivity activity = openFirstNews();
		Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(
				menu.findItem(R.id.action_share));
		SubMenu apps = new MenuBuilder(activity).addSubMenu("Share");
		share.onPrepareSubMenu(apps);
		// Taps the first app row, which starts the share intent prepared for the item.
		apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("New phones announced", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the item's title, a blank line, then the page URL; the subject is the title
		// alone.
		assertEquals("New phones announced\n\n" + NEWS_1, sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
