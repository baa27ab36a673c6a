/*
 * Shows one item's web page in a WebView, reading the page URL and title from the fragment
 * arguments. The first load sends an X-Theme header, and a theme cookie is set just before it;
 * when the view is recreated, the WebView state saved in onSaveInstanceState is restored instead.
 * After every finished page a YouTube script is injected. Links to listed login hosts stay in the
 * WebView, links with the same path as the item are reloaded with the header, and all other links
 * open in another app. The host activity passes back presses to goBack, and the share menu is
 * built from the title and URL.
 */
package com.valdevel.android.wda.nativeapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valdevel.android.wda.nativeapp.content.WdaLocale;

import java.util.HashMap;
import java.util.Map;

public class ItemDetailFragment extends Fragment {
	
	public static final String ARG_ITEM_TITLE = "item_title";
	public static final String ARG_ITEM_URL = "item_url";
	
	/**
	 * loadUrl runs a string with this prefix as JavaScript in the current page instead of
	 * navigating to it.
	 */
	private final static String JS_URL_PREFIX = "javascript:";
	
	private WebView mWebView;
    /**
     * Filled in onAttach, which runs before onCreateView, so it is ready before onPageFinished can
     * fire.
     */
    private String mEmbeddedYouTubeJS;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Get YouTube JS as a string
		mEmbeddedYouTubeJS = JS_URL_PREFIX + activity.getString(R.string.embedded_youtube_js);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_item_detail, container, false);
		setHasOptionsMenu(true);
		
		mWebView = initializeWebView(rootView);		
		// The cookie is set before loadUrl so that the first request already carries the theme
		// cookie.
		setNativeAppCookie();
		
		if (savedInstanceState == null) {
			// Load target URL with custom theme header
			Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
			additionalHttpHeaders.put("X-Theme", "native-app");
			// The header only goes with this one request, so shouldOverrideUrlLoading adds it
			// again for links with the same path.
			mWebView.loadUrl(getArguments().getString(ARG_ITEM_URL), additionalHttpHeaders);
			
		} else {
			// This takes the place of the first load and rebuilds history from the bundle filled
			// at onSaveInstanceState.
			mWebView.restoreState(savedInstanceState);
		}
		
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}
	
	@Override
	public void onStop() {
		// Stop any additional WebView loading (such as scripts & media)
		// when activity is stopped
		mWebView.stopLoading();
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Inflate the menu.
		menuInflater.inflate(R.menu.detail, menu);
		
		// Create share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        
		String shareSubject = getArguments().getString(ARG_ITEM_TITLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        
        String shareText = getArguments().getString(ARG_ITEM_TITLE);
        // Gives, for example, "My title", a blank line, then the item URL.
        shareText += "\n\n" + getArguments().getString(ARG_ITEM_URL);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        
        shareIntent.setType("text/plain");
        
        MenuItem menuItem = menu.findItem(R.id.action_share);
        ShareActionProvider shareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
        // The detail menu must give action_share a ShareActionProvider, because the provider is
        // used without a null check.
        shareActionProvider.setShareIntent(shareIntent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView initializeWebView(final View rootView) {		
		// Initialize the WebView
		WebView webView = (WebView) rootView.findViewById(R.id.item_detail);
		
		setWebViewScaling(webView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// With no description, the error shows no toast.
				if (description != null) {					
					Toast.makeText(getActivity(), "Error: " + description, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

				// Inject the embedded YouTube script
	            mWebView.loadUrl(mEmbeddedYouTubeJS);
			}
			
			@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True means the WebView does not load the URL itself; both the reload branch and
				// the external-app branch keep it true.
				boolean overrideLoading = true;

				// A URL without a host or path, such as a mailto: link, opens outside the app.
				String host = Uri.parse(url).getHost();
				String path = Uri.parse(url).getPath();
				String targetUrl = getArguments().getString(ARG_ITEM_URL);
				// A link whose path matches the item's path is reloaded here, for example a link
				// to the same page with a different query string.
				String targetPath = Uri.parse(targetUrl).getPath();
				
				// Let login/logout pages load in the WebView itself
        		if (host != null && (host.endsWith(getString(R.string.loginhost_hwiconnect))
        				|| host.endsWith(getString(R.string.loginhost_google))
        				|| host.endsWith(getString(R.string.loginhost_googlenl))
        				|| host.endsWith(getString(R.string.loginhost_facebook))
        				|| host.endsWith(getString(R.string.loginhost_live))
        				|| host.endsWith(getString(R.string.loginhost_github))
        				|| host.endsWith(getString(R.string.loginhost_twitter))
        				|| host.endsWith(getString(R.string.loginhost_linkedin))
        				|| host.endsWith(getString(R.string.loginhost_flickr))
        				|| ((host.endsWith(getString(R.string.loginhost_channel))
        						&& ((path.startsWith("/login")) || (path.startsWith("/logout"))))))) {
        			// False lets the WebView load the login or logout page itself, without the
        			// X-Theme header.
        			overrideLoading = false;
        		}
        		
        		else if (path != null && path.equals(targetPath)) {
        			// Load target URL with custom theme header
        			Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
        			additionalHttpHeaders.put("X-Theme", "native-app");
        			mWebView.loadUrl(url, additionalHttpHeaders);
    				
        		} else {
        			Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        			startActivity(urlIntent);
				}         
        		return overrideLoading;
			}
		});
		
		return webView;
	}

	@SuppressLint("NewApi")
	private void setWebViewScaling(WebView webView) {		
		float defaultScale = getResources().getConfiguration().fontScale;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// For example, a font scale of 1.5 gives a text zoom of 150 percent.
			int currentScaleAsPercentage = (int) (defaultScale * 100);
			webView.getSettings().setTextZoom(currentScaleAsPercentage);
			
		} else if (defaultScale == 1.5) {
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			
		} else if (defaultScale == 2.0) {
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
		}
	}

	private void setNativeAppCookie() {
		CookieSyncManager.createInstance(getActivity());
		CookieManager mgr = CookieManager.getInstance();
		
        String url = "http://" + WdaLocale.getUrlLocale(getActivity()) + getString(R.string.BASE_URL) +"/";
        String cookie = "_theme=" + "native-app" + "; path=/; domain=" + getString(R.string.COOKIEDOMAIN) + "; httponly";                   
        mgr.setCookie(url, cookie);
	}

	/**
	 * Returns true when it moved back in the WebView history, which consumes the back press; false
	 * tells the host to do its normal back action.
	 */
	public boolean goBack() {
		boolean browsingHistory;
		
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			browsingHistory = true;
		} else {
			browsingHistory = false;
		}		
		return browsingHistory;
	}

}
