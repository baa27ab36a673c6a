package com.valdevel.android.wda.nativeapp;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class ItemDetailActivity extends ActionBarActivity {
	
	private static final String TAG_ITEM_DETAIL_FRAGMENT = "item_detail_fragment";	
	private ItemDetailFragment mItemDetailFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
				
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only build a fresh fragment on first creation; after recreation the fragment manager has
		// already restored the old one with its arguments.
		if (savedInstanceState == null) {			
			// Create the detail fragment and add it to the activity
			// using a fragment transaction			
			
			Bundle arguments = new Bundle();
			// Title and URL are copied from the launching intent into fragment arguments so they
			// survive recreation with the fragment.
			arguments.putString(ItemDetailFragment.ARG_ITEM_TITLE,
					getIntent().getStringExtra(ItemDetailFragment.ARG_ITEM_TITLE));
			arguments.putString(ItemDetailFragment.ARG_ITEM_URL,
					getIntent().getStringExtra(ItemDetailFragment.ARG_ITEM_URL));
			mItemDetailFragment = new ItemDetailFragment();
			mItemDetailFragment.setArguments(arguments);
			
			getSupportFragmentManager().beginTransaction().add(
					R.id.item_detail_container, mItemDetailFragment, TAG_ITEM_DETAIL_FRAGMENT)
					.commit();
						
		} else {			
			// Get a reference to the fragment
			// After a restore the fragment is found by the tag it was added under, so the tag must
			// match the one used in the add transaction.
			mItemDetailFragment = (ItemDetailFragment) getSupportFragmentManager()
					.findFragmentByTag(TAG_ITEM_DETAIL_FRAGMENT);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected;
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			itemSelected = true;
		} else {
			itemSelected = super.onOptionsItemSelected(item);
		}
		return itemSelected;	
	}
	
	@Override
	public void onBackPressed() {
		// Pass back button presses to fragment to give WebView chance to go back
		if (!mItemDetailFragment.goBack()) {
			super.onBackPressed();
		}
	}
	
}
