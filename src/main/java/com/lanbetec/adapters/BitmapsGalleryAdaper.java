/*
 * Shows in-memory bitmaps. The base binds the check mark and the tap handling, then this class
 * puts each item's currBitmap into the preview.
 */
package com.lanbetec.adapters;

import android.content.Context;

import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.BitmapGallery;

import java.util.ArrayList;

public class BitmapsGalleryAdaper extends GalleryAdapter{

	public BitmapsGalleryAdaper(Context context,GalleryView gv,ArrayList<BitmapGallery> data) {
		super(context,gv,data);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// The constructor accepts only BitmapGallery items, so the cast holds for the items it was
		// given.
		holder.imagePreview.setImageBitmap(((BitmapGallery)data.get(position)).currBitmap);
	}

}
