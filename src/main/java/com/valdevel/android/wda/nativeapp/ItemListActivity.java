package com.valdevel.android.wda.nativeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.valdevel.android.wda.nativeapp.content.Item;
import com.valdevel.android.wda.nativeapp.content.WdaLocale;

/**
 * Hosts the feed tabs and, when the layout has a detail container, a detail pane next to the list.
 */
public class ItemListActivity extends ActionBarActivity implements ItemListFragment.ItemListListener {
	
	private ItemDetailFragment mItemDetailFragment;	
	private boolean mTwoPane;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_list);

		// If this view contains a R.id.item_detail_container FrameLayout, run the
		// activity in "two pane" mode		
		mTwoPane = findViewById(R.id.item_detail_container) != null;
				
		// Configure the action bar for tabs navigation and add the tabs
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
						
		ViewPager viewPager = (ViewPager) findViewById(R.id.item_list_tabs);
		TabsAdapter tabsAdapter = new TabsAdapter(this, viewPager);
				
			tabsAdapter.addTab(R.string.tab_news, R.string.feedurl_news, -1);
			tabsAdapter.addTab(R.string.tab_reviews, R.string.feedurl_reviews, -1);
			
			// Do not include videos if feed URL for videos is empty or locale is 'uk' or 'us'
			String baseLocale = WdaLocale.getUrlLocale(this);
			String videoFeedUrl = getString(R.string.feedurl_videos);
			if ((videoFeedUrl.length() > 0) 
					&& (!baseLocale.equals("uk")) 
					&& (!baseLocale.equals("us"))) {
				tabsAdapter.addTab(R.string.tab_videos, R.string.feedurl_videos, -1);
			}
			
			// Only the products tab gets a search URL, so only it shows search and scan.
			tabsAdapter.addTab(R.string.tab_products, R.string.feedurl_products,
					R.string.searchurl_products);
		
		viewPager.setAdapter(tabsAdapter);
		viewPager.setOnPageChangeListener(tabsAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_activity, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected;
		
		if (item.getItemId() == R.id.action_settings) {
			// Show the settings dialog
			showSettingsDialog();
			itemSelected = true;
		}
		else {
			itemSelected = super.onOptionsItemSelected(item);
		}
		return itemSelected;
	}
	
	@Override
	public void onBackPressed() {
		// Pass back button presses to fragment to give WebView chance to go back
		if ((mItemDetailFragment == null ) || mItemDetailFragment.isHidden() || (!mItemDetailFragment.goBack())) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onItemSelected(Item item) {
		Uri itemUri = Uri.parse(item.mWebContentUrl);
		
		// Load YouTube in standalone YouTube app (if installed)
		if (itemUri.getHost().endsWith("youtube.com")) {
			Intent youTubeIntent = new Intent(Intent.ACTION_VIEW, itemUri);
			startActivity(youTubeIntent);		
		
		} else if (mTwoPane) {
			loadInDetailPane(item);
		
		} else {
			Intent detailIntent = new Intent(this, ItemDetailActivity.class);
			detailIntent.putExtra(ItemDetailFragment.ARG_ITEM_TITLE, item.mTitle);
			detailIntent.putExtra(ItemDetailFragment.ARG_ITEM_URL, item.mWebContentUrl);
			startActivity(detailIntent);
		}
	}
	
	@Override
	public void loadFirstItem(Item item) {
		if (mTwoPane) {
			// Ensure detail pane is empty (in order
			// not to overwrite the selected item)
			ViewGroup vg = (ViewGroup) findViewById(R.id.item_detail_container);
			// Only fills an empty pane, so a load finishing later does not replace an item the
			// user already chose.
			if (vg.getChildCount() == 0) {
				loadInDetailPane(item);
			}
		}
	}
	
	public void loadInDetailPane(Item item) {
		Uri itemUri = Uri.parse(item.mWebContentUrl);
		
		// Do not load YouTube in detail pane
		if (mTwoPane && (!itemUri.getHost().endsWith("youtube.com"))) {
				Bundle arguments = new Bundle();
				arguments.putString(ItemDetailFragment.ARG_ITEM_TITLE, item.mTitle);
				arguments.putString(ItemDetailFragment.ARG_ITEM_URL, item.mWebContentUrl);
				mItemDetailFragment = new ItemDetailFragment();
				mItemDetailFragment.setArguments(arguments);
				// replace drops the previous detail fragment, and mItemDetailFragment is repointed
				// to the new one for back handling.
				getSupportFragmentManager().beginTransaction().replace(
						R.id.item_detail_container, mItemDetailFragment).commit();				
		}		
	}
	
	public boolean isTwoPane() {
		return mTwoPane;
	}
	
	private void showSettingsDialog() {
		int currentSelection = WdaLocale.getUrlLocaleIndex(this);
		
		final ItemListActivity activity = this;
		
		// Set dialog title
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pref_url_locale_title);
               									
		// Populate list of options
		builder.setSingleChoiceItems(R.array.pref_url_locale_entries, currentSelection, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int selectedIndex) {
		    	// Update the preference, and close the dialog
		    	WdaLocale.setUrlLocaleIndex(activity, selectedIndex);
		    	dialog.dismiss();
		    	
		    	// Restart the activity (force the change to take effect)
		    	Intent i = getIntent();
				finish();
				startActivity(i);
		    }
		});

		AlertDialog alert = builder.create();

		// Display dialog
		alert.show();		
	}
}
