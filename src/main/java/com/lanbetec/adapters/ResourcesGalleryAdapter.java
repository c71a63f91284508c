/*
 * Shows drawable resources. The base binds the check and the tap handling, then this class sets
 * each item's resourceId on the preview.
 */
package com.lanbetec.adapters;

import android.content.Context;

import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.ResourceGallery;

import java.util.ArrayList;

public class ResourcesGalleryAdapter extends GalleryAdapter{

	public ResourcesGalleryAdapter(Context context,GalleryView gv,ArrayList<ResourceGallery> data) {
		super(context,gv,data);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// The constructor accepts only ResourceGallery items, so the cast holds for the items it
		// was given.
		holder.imagePreview.setImageResource(((ResourceGallery)data.get(position)).resourceId);
	}

}
