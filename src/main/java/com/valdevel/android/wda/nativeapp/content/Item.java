/*
 * Plain mutable holder for one feed entry, filled field by field.
 */
package com.valdevel.android.wda.nativeapp.content;

import android.graphics.Bitmap;

public class Item {
	public String mTitle;
	public String mTeaserImageUrl;
	public String mDescription;
	public String mWebContentUrl;
	public Bitmap mTeaserImage;
}
