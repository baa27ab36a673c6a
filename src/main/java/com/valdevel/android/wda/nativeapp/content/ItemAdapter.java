package com.valdevel.android.wda.nativeapp.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevel.android.wda.nativeapp.R;

import java.util.Collection;

/**
 * Lists each item's title, short description and teaser image.
 */
public class ItemAdapter extends ArrayAdapter<Item> {

	/**
	 * Rows come from getView, which inflates item_row itself, so the layout passed here is only
	 * ArrayAdapter's default.
	 */
	public ItemAdapter(Context context) {
		super(context, R.layout.item_row);
	}

	/**
	 * Replaces the listed items, so each load shows only its own items.
	 */
	@Override
	public void addAll(Collection<? extends Item> items) {
		clear();
		// One by one, as ArrayAdapter.addAll needs API 11
		for (Item item : items) {
			add(item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row keeps the last item's views. Every field is set below, and a null teaser
		// clears the old image.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.item_row, parent, false);
		}

		Item item = getItem(position);
		((TextView) row.findViewById(R.id.item_title)).setText(item.mTitle);
		((TextView) row.findViewById(R.id.item_description)).setText(item.mDescription);
		((ImageView) row.findViewById(R.id.item_teaser)).setImageBitmap(item.mTeaserImage);
		return row;
	}
}
