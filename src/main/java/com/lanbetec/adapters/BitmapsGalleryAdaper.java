package com.lanbetec.adapters;

import android.content.Context;

import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.BitmapGallery;
import com.lanbetec.helpers.GalleryItem;

import java.util.ArrayList;

public class BitmapsGalleryAdaper extends GalleryAdapter{

	public BitmapsGalleryAdaper(Context context,GalleryView gv,ArrayList<BitmapGallery> data) {
		super(context,gv);
		this.data = new ArrayList<GalleryItem>();
		if(data != null)
			this.data.addAll(data);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		holder.imagePreview.setImageBitmap(((BitmapGallery)data.get(position)).currBitmap);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

}
