/*
 * Launches the list screen through ListScreen and prints each action bar tab, marking the selected
 * one. It then prints the title and description of each row the list has laid out. Last, it draws
 * the window into a bitmap and writes it as a PNG, so a run shows what the screen looks like
 * without a device.
 */
package com.valdevel.android.wda.nativeapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: runs the list screen from its launcher intent against the site
 * stand-in, prints its tabs and rows, and saves a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ItemListActivity activity = ListScreen.launch();

		ActionBar actionBar = activity.getSupportActionBar();
		for (int i = 0; i < actionBar.getTabCount(); i++) {
			System.out.println("Tab: " + actionBar.getTabAt(i).getText()
					+ (i == actionBar.getSelectedNavigationIndex() ? " (selected)" : ""));
		}
		ViewGroup list = ListScreen.shown(activity).getListView();
		// A ListView holds only the rows it has laid out, so a long feed prints just the rows that
		// fit on the screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("Row: " + ((TextView) row.findViewById(R.id.item_title)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.item_description)).getText());
		}

		View screen = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view; a zero width or height would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The NATIVE graphics mode set on the class is what makes this draw real pixels.
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/start.png");
	}
}
