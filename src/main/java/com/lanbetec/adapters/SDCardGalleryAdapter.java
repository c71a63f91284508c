/*
 * Binds SD card gallery items: the base adapter binds the holder first, then BitmapFactory decodes
 * the item's sdcardPath into the preview image, synchronously and at full size.
 */
package com.lanbetec.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.SDCardGallery;

import java.util.ArrayList;

public class SDCardGalleryAdapter extends GalleryAdapter{

	public SDCardGalleryAdapter(Context context,GalleryView gv,ArrayList<SDCardGallery> data) {
		super(context,gv,data);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		holder.imagePreview.setImageBitmap(BitmapFactory.decodeFile(((SDCardGallery)data.get(position)).sdcardPath));
	}

}
