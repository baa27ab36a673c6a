/*
 * Keeps an action bar's tabs and a ViewPager's pages in step, with one argument Bundle per tab.
 * That Bundle serves both as the page fragment's arguments and as the tab's tag. addTab builds the
 * Bundle from string resources, appends it and adds a tab whose listener is this adapter.
 * Selecting a tab looks up its Bundle's index and moves the pager, while onPageSelected selects
 * the matching navigation item, so each side follows the other.
 */
package com.valdevel.android.wda.nativeapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;

import java.util.ArrayList;

public class TabsAdapter extends FragmentPagerAdapter implements
		ActionBar.TabListener, ViewPager.OnPageChangeListener {

	private ItemListActivity mParentItemListActivity;
	private ActionBar mActionBar;
	private ViewPager mViewPager;
	/**
	 * Per-tab argument bundles in insertion order; index i is both page i and tab i, because
	 * addTab appends to this list and to the action bar in the same order.
	 */
	private ArrayList<Bundle> mTabArgs;

	public TabsAdapter(ItemListActivity itemListActivity, ViewPager viewPager) {
		super(itemListActivity.getSupportFragmentManager());
		mParentItemListActivity = itemListActivity;
		mActionBar = mParentItemListActivity.getSupportActionBar();
		mViewPager = viewPager;
		mTabArgs = new ArrayList<Bundle>();
	}

	@Override
	public Fragment getItem(int position) {
		// Each call builds a fresh ItemListFragment from the Bundle stored for that position.
		ItemListFragment fragment = new ItemListFragment();
		fragment.setArguments(mTabArgs.get(position));
		return fragment;
	}

	@Override
	public int getCount() {
		return mTabArgs.size();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// Finds the position of the Bundle that addTab set as this tab's tag.
		int index = mTabArgs.indexOf(tab.getTag());
		// Moving only when the positions differ keeps the pager-to-tab-to-pager round trip started
		// by onPageSelected from setting the same page again.
		if(mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index);	
		}		
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	public void addTab(int tabNameId, int feedUrlId, int searchUrlId) {
		
		Bundle args = new Bundle();
		args.putString(ItemListFragment.ARG_TITLE,
				mParentItemListActivity.getString(tabNameId));
		args.putString(ItemListFragment.ARG_FEEDURL,
				mParentItemListActivity.getString(feedUrlId));
		
		// -1 marks a tab without a search URL; ARG_SEARCHURL is then absent from its Bundle.
		if (searchUrlId != -1) {
			args.putString(ItemListFragment.ARG_SEARCHURL, mParentItemListActivity.getString(searchUrlId));
		}
		
		args.putBoolean(ItemListFragment.ARG_ACTIVATEONITEMCLICK,
				mParentItemListActivity.isTwoPane());
		
		// Only the first Bundle added gets ARG_IS_FIRST_TAB set to true.
		if (mTabArgs.isEmpty()) {
			args.putBoolean(ItemListFragment.ARG_IS_FIRST_TAB, true);	
		} else {
			args.putBoolean(ItemListFragment.ARG_IS_FIRST_TAB, false);
		}
		
		// Stored before the tab is added, so getCount and the tag lookup already include it if
		// adding the tab triggers onTabSelected.
		mTabArgs.add(args);

		Tab tab = mActionBar.newTab();
		tab.setText(tabNameId);
		tab.setTag(args);
		tab.setTabListener(this);
		
		mActionBar.addTab(tab);
	}
}
