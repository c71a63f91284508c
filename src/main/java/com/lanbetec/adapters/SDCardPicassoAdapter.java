/*
 * Shows SD card gallery items through Picasso, which loads each item's myUri into the preview
 * while a placeholder made from the gallery view's noImage bitmap is shown. It also maps a
 * thumbnail path back to its full image path with two MediaStore queries, and returns the input
 * path when either query finds nothing.
 */
package com.lanbetec.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;

import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.SDCardGallery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SDCardPicassoAdapter extends GalleryAdapter{
	
	/**
	 * Built once from noImage in the constructor, so a later setNoImage call does not change it;
	 * it stays null if building it throws.
	 */
	BitmapDrawable placeholder;
	
	public SDCardPicassoAdapter(final Context context,final GalleryView gv,final ArrayList<SDCardGallery> data){
		super(context,gv,data);
		try{
			placeholder = new BitmapDrawable(mGalleryView.noImage);
		}catch(Exception ex){
			
		}
	}
	 
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		super.onBindViewHolder(holder, position);
		Picasso.with(mContext).load(((SDCardGallery)data.get(position)).myUri.toString())
			.placeholder(placeholder)
			.into(holder.imagePreview);
	}

	/**
	 * Finds Thumbnails rows whose DATA ends with url (LIKE '%' + url) and keeps the IMAGE_ID of
	 * the last matching row. It then reads DATA for that _ID from Images.Media. For example, url
	 * a.jpg matches a thumbnail stored at /x/thumbs/a.jpg.
	 */
	@Override
	public String getImagePathFromThumbPath(String url){
		String imagePath = null;
		if(url != null){
			Cursor cursor = null;
			String[] columns_to_return = new String[] {MediaStore.Images.Thumbnails.IMAGE_ID};
			String where = MediaStore.Images.Thumbnails.DATA +" LIKE ?";
			// -1 means no thumbnail row matched, and that skips the second query.
			long reterievedImageId = -1L;
			
			String[] valuesAre = {"%"+url};
			cursor = mContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns_to_return,where, valuesAre, null);
			if(cursor != null){
			int imageIdInImages = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			        cursor.moveToFirst();
			        while (!cursor.isAfterLast()) {
			            reterievedImageId = Long.parseLong(cursor.getString(imageIdInImages));
			            cursor.moveToNext();
			        }
			if(reterievedImageId != -1){
			String[] columnsReturn = new String[] {MediaStore.Images.Media.DATA};
			String whereimageId =  MediaStore.Images.Media._ID+" = ?";
			String[] valuesIs = {String.valueOf(reterievedImageId)};
			Cursor mCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnsReturn,whereimageId, valuesIs, null);
			if(mCursor != null){
				int rawDataPath = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
				mCursor.moveToFirst();
			        while (!mCursor.isAfterLast()) {
			            imagePath = mCursor.getString(rawDataPath);
			            mCursor.moveToNext();
			          }
				mCursor.close();
				}
			}
			cursor.close();
			}
			}
		return (imagePath != null)?imagePath:url;
	}

}
