package com.valdevel.android.wda.nativeapp.content;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.valdevel.android.wda.nativeapp.ItemListFragment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the items of the feed URL in the "feedurl" argument, with their teaser images.
 */
public class ItemLoader extends AsyncTaskLoader<List<Item>> {

	private String mFeedUrl;
	private List<Item> mItems;

	/**
	 * Every %s in the feed URL becomes the URL locale, such as "us" or "de", so the feed follows
	 * the chosen country.
	 */
	public ItemLoader(Context context, Bundle args) {
		super(context);
		// Replaced rather than formatted: a search URL already holds the query's %-escapes
		mFeedUrl = args.getString(ItemListFragment.ARG_FEEDURL).replace("%s",
				WdaLocale.getUrlLocale(context));
	}

	@Override
	protected void onStartLoading() {
		// Once loaded, a restart hands back the kept items instead of fetching the feed again.
		if (mItems != null) {
			deliverResult(mItems);
		} else {
			forceLoad();
		}
	}

	@Override
	public List<Item> loadInBackground() {
		List<Item> items;
		try {
			items = new FeedParser().parse(mFeedUrl);
		} catch (Exception e) {
			// A feed that fails gives an empty list
			e.printStackTrace();
			return new ArrayList<Item>();
		}

		// Images load one after another on this background thread, so a slow image holds back the
		// whole list.
		for (Item item : items) {
			if (item.mTeaserImageUrl != null) {
				try {
					InputStream imageStream = new URL(item.mTeaserImageUrl).openStream();
					// decodeStream gives null for data it cannot read, and the row then shows no
					// image.
					item.mTeaserImage = BitmapFactory.decodeStream(imageStream);
					imageStream.close();
				} catch (Exception e) {
					// The item is listed without its teaser image
					e.printStackTrace();
				}
			}
		}
		return items;
	}

	@Override
	public void deliverResult(List<Item> items) {
		// Kept so onStartLoading can deliver it again without a new load.
		mItems = items;
		super.deliverResult(items);
	}
}
