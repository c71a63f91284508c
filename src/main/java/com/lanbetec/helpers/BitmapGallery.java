/*
 * A gallery item whose picture is an in-memory bitmap, shown by BitmapsGalleryAdaper.
 */
package com.lanbetec.helpers;

import android.graphics.Bitmap;

public class BitmapGallery extends GalleryItem {
	public Bitmap currBitmap;
}
