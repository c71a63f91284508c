package com.lanbetec.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.GalleryItem;
import com.lanbetec.helpers.SDCardGallery;

import java.util.ArrayList;

public class SDCardGalleryAdapter extends GalleryAdapter{

	public SDCardGalleryAdapter(Context context,GalleryView gv,ArrayList<SDCardGallery> data) {
		super(context,gv);
		this.data = new ArrayList<GalleryItem>();
		// A null list yields an empty adapter rather than a failure.
		if(data != null){
			for (GalleryItem item : data) {
				this.data.add(item);
			}
		}
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// Decodes the file at sdcardPath on every bind; each entry in data must be an
		// SDCardGallery or the cast throws.
		holder.imagePreview.setImageBitmap(BitmapFactory.decodeFile(((SDCardGallery)data.get(position)).sdcardPath));
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

}
