package com.valdevel.android.wda.nativeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.valdevel.android.wda.nativeapp.content.Item;
import com.valdevel.android.wda.nativeapp.content.ItemAdapter;
import com.valdevel.android.wda.nativeapp.content.ItemLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A tab's item list loaded from a feed URL, with pull-to-refresh, optional search and barcode scan
 * for the search URL.
 */
public class ItemListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Item>>,
		SearchView.OnQueryTextListener, OnRefreshListener {
	
	public static final String ARG_ACTIVATEONITEMCLICK = "activateOnItemClick";
    public static final String ARG_TITLE = "title";
    public static final String ARG_FEEDURL = "feedurl";
    public static final String ARG_SEARCHURL = "searchurl";
    public static final String ARG_IS_FIRST_TAB = "isFirstTab";
    
    private static final int ITEM_LOADER_ID = 1;
    
 // Dummy listener implementation for detached state
	private static ItemListListener sDummyListener = new ItemListListener() {
		@Override
		public void onItemSelected(Item item) {
		}
		@Override
		public void loadFirstItem(Item item) {
		}
	};
	
	// Handler used to load first item from item list in detail pane
	private static final Handler sFirstItemHandler = new Handler();
	
	private ItemListListener mItemListListener = sDummyListener;	
	private PullToRefreshLayout mPullToRefreshLayout;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setHasOptionsMenu(true);
		
		// Activities containing this fragment must implement its listener
		if (!(activity instanceof ItemListListener)) {
			throw new IllegalStateException("Activity must implement ItemListListener interface.");
		}
		mItemListListener = (ItemListListener) activity;
	}
	
	private boolean mHasCamera;
	private boolean mHasAutofocus;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 PackageManager pm = getActivity().getPackageManager();
		 mHasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		 if (mHasCamera) {
			 mHasAutofocus = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		 }
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    ViewGroup viewGroup = (ViewGroup) view;

	    // As we're using a ListFragment we create a PullToRefreshLayout manually
	    mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

	    // We can now setup the PullToRefreshLayout
	    ActionBarPullToRefresh.from(getActivity())
	            // We need to insert the PullToRefreshLayout into the Fragment's ViewGroup
	            .insertLayoutInto(viewGroup)
	            // We need to mark the ListView and it's Empty View as pullable
	            // This is because they are not direct children of the ViewGroup
	            .theseChildrenArePullable(getListView(), getListView().getEmptyView())
	            // Set the OnRefreshListener
	            .listener(this)
	            // Finally commit the setup to our PullToRefreshLayout
	            .setup(mPullToRefreshLayout);

	    // Single choice mode only when items should be activated on click
	    getListView().setChoiceMode(getArguments().getBoolean(ARG_ACTIVATEONITEMCLICK)
	            ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	    setEmptyText(getString(R.string.no_items));
	    setListAdapter(new ItemAdapter(getActivity()));
	}

	@Override
	public void onResume() {
		super.onResume();	
		
		// Load the feed if the list is empty
		if (getListAdapter().isEmpty()) { 
			// Loads only when the adapter is empty, so returning to the fragment keeps the list
			// without refetching.
			setLoading(true);
			// Initialize item loader
			getLoaderManager().initLoader(ITEM_LOADER_ID, getArguments(), this);	
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();		
		// Reset the mItemListListener so we don't call it outside of our activity
		mItemListListener = sDummyListener;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		
		// Set the selected item.
		getListView().setItemChecked(position, true);
		
		// Notify the listener that an item was selected.
		Item item = (Item) getListAdapter().getItem(position);
		mItemListListener.onItemSelected(item);		
	}
	
	@Override
	public Loader<List<Item>> onCreateLoader(int id, Bundle args) {
		Loader<List<Item>> loader = null;
		
		if (id == ITEM_LOADER_ID) {
			loader = new ItemLoader(getActivity(), args);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<Item>> loader, List<Item> items) {
		// Update the adapter's contents
		((ItemAdapter) getListAdapter()).addAll(items);
		
	    // Load first item in detail pane
	    if (getArguments().getBoolean(ARG_IS_FIRST_TAB) && (getListAdapter().getCount() > 0)) {	    	
			// Posted rather than called directly, so the detail fragment transaction is not
			// committed while this loader callback is running.
			sFirstItemHandler.post(new Runnable() {
			    @Override
			    public void run() {
			        Item item = (Item) getListAdapter().getItem(0);	
					mItemListListener.loadFirstItem(item);	
			    }
			});	
	    }
	    
	    setLoading(false);			
	}

	@Override
	public void onLoaderReset(Loader<List<Item>> loader) {
		// Do nothing
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		
		// Inflate the menu.
		menuInflater.inflate(R.menu.list, menu);	
		
	    // Configure the search info and add any event listeners
		if (getArguments().containsKey(ARG_SEARCHURL)) {
			MenuItem searchItem = menu.findItem(R.id.action_search);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			searchView.setOnQueryTextListener(this);
			
			// Only allow scanning if device has a camera
			if (!mHasCamera) { 
				menu.removeItem(R.id.action_scan);
			}
		} else {
			// Remove search and scan
			menu.removeItem(R.id.action_search);
			menu.removeItem(R.id.action_scan); 
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean itemSelected = true;
		
		if (item.getItemId() == R.id.action_refresh) {
			setLoading(true);
			getLoaderManager().restartLoader(ITEM_LOADER_ID, getArguments(), this);
		}
        else if (item.getItemId() == R.id.action_scan) {
        	startScanning();
		} else {
			itemSelected = super.onOptionsItemSelected(item);
		} 
		return itemSelected;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Do nothing
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		setLoading(true);		

		// URL encode the query string
		String encodedQuery = "";
		try {
			// String.format below inserts the encoded query as it is; e.g. "a b" becomes "a+b",
			// and "50%" becomes "50%25".
			encodedQuery = URLEncoder.encode(query,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Insert the query string into the url
		String searchUrl = getArguments().getString(ARG_SEARCHURL);
		// The search URL is a format string: the first %s receives the query and a second %s is
		// re-emitted as a literal "%s" for later filling.
		searchUrl = String.format(searchUrl, encodedQuery, "%s");
		
        // Reload the loader with the new url
		Bundle searchArgs = new Bundle();
        // Search args hold only the feed URL, so later refreshes through getArguments go back to
        // the plain feed.
        searchArgs.putString(ARG_FEEDURL, searchUrl);
      
        getLoaderManager().restartLoader(ITEM_LOADER_ID, searchArgs, this);  		
		return true;
	}
	
	private void setLoading(boolean value) {
		boolean listShown = !value;

		if (value) {
            // If the list only has the empty view, don't show the list
            // If the list already has content, leave it as it is
            
            boolean hasList = getListAdapter().getCount() > 0;            
            // When starting a load, the list stays shown only if it already has items, otherwise
            // the progress view shows; when stopping, it is always shown.
            listShown = hasList;
        }

        setListShown(listShown);
		mPullToRefreshLayout.setRefreshing(value);
	}
	
	/** 
	 * Constants for accessing barcode scanning activities
	 */
	private static final int REQ_BARCODE_SCAN = 1;
	
	private static final String PREF_AUTOFOCUS_MESSAGE = "autofocus_message";
	
	private void startScanning() {
		
		showAutofocusMessage();
		
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
		
		// Pass the info required to process any scan result
		startActivityForResult(intent, REQ_BARCODE_SCAN);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQ_BARCODE_SCAN) {
			if (resultCode == Activity.RESULT_OK) {
				
				// Get the result and pad to 13 characters
				String gtin = intent.getStringExtra("SCAN_RESULT");
				// Short scan results are left-padded with zeros to 13 digits, e.g. the 12-digit
				// 012345678905 becomes 0012345678905.
				while (gtin.length() < 13) {
					gtin = '0' + gtin;		
				}
				
				onQueryTextSubmit(gtin);
			}
		}
	}
	
	private void showAutofocusMessage() {
		// Only needed for devices that have a rear camera, but not auto-focus
		// Only display this message once
		SharedPreferences preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		boolean alreadyDisplayed = preferences.getBoolean(PREF_AUTOFOCUS_MESSAGE, false);
		
		// Shown at most once, because the flag is saved right after the dialog is displayed
		// whether or not the user dismisses it.
		if ((!mHasAutofocus) && (!alreadyDisplayed))  {
		       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		       builder.setTitle(R.string.AUTOFOCUS_TITLE)
		       .setMessage(R.string.AUTOFOCUS_MESSAGE)
		       .setCancelable(true)
		       .setNeutralButton("Ok",new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		       AlertDialog alert = builder.create();
		       alert.show();    
		       
		      // Store the preference
		      Editor editor = preferences.edit();
		      editor.putBoolean(PREF_AUTOFOCUS_MESSAGE, true);
		      editor.commit();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		setLoading(true);
		// Pull-to-refresh reloads with the original feed arguments, dropping any active search.
		getLoaderManager().restartLoader(ITEM_LOADER_ID, getArguments(), this);	
	}
	
	/**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface ItemListListener {    	
        public void onItemSelected(Item item);
        public void loadFirstItem(Item item);
    }

}
