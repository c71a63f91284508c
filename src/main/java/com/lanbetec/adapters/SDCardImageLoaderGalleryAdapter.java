/*
 * Loads device photos asynchronously from their file paths, with the shared ImageLoader singleton.
 * Each bind shows the placeholder first, then hands the view to the loader, whose failure callback
 * flags the item for onItemClick.
 */
package com.lanbetec.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.GalleryItem;
import com.lanbetec.helpers.SDCardGallery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Shows SD card photos through Universal Image Loader. A photo that fails to load keeps the
 * view's noImage and is marked failed.
 */
public class SDCardImageLoaderGalleryAdapter extends GalleryAdapter{

	public SDCardImageLoaderGalleryAdapter(Context context,GalleryView gv,ArrayList<SDCardGallery> data) {
		super(context,gv,data);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		final GalleryItem item = data.get(position);
		// The placeholder goes in first so a recycled holder never shows the previous row's photo
		// while the new one loads.
		holder.imagePreview.setImageBitmap(mGalleryView.noImage);
		ImageLoader.getInstance().displayImage("file://" + ((SDCardGallery)item).sdcardPath, holder.imagePreview, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Flagging the item makes a later tap report clickOnErrorImage instead of
				// selecting it.
				item.failed = true;
				((ImageView)view).setImageBitmap(mGalleryView.noImage);
			}
		});
	}

}
