package com.valdevel.android.wda.nativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.ListAdapter;

import com.valdevel.android.wda.nativeapp.content.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

	static List<String> titles(ItemListFragment fragment) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = fragment.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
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
		assertNotNull(((Item) news.getListAdapter().getItem(0)).mTeaserImage);

		ViewPager pager = (ViewPager) activity.findViewById(R.id.item_list_tabs);
		pager.setCurrentItem(1);
		assertEquals(1, actionBar.getSelectedNavigationIndex());
		actionBar.selectTab(actionBar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());
		ListScreen.waitForFeeds(activity);
		assertEquals("Café espresso machine", titles(ListScreen.shown(activity)).get(1));
	}
}
