/*
 * Queries the media store once and turns each row into a CustomGallery, reading each file's header
 * to flag the ones that can't be decoded.
 */
package com.telmeLix.helpers;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.telmeLix.customGallery.CustomGallery;

import java.util.ArrayList;

/**
 * Lists the device's photos from the media store for the older galleries.
 */
public class GalleryHelper {

	/**
	 * Path and id of every photo, newest first. A photo whose file can't be decoded is kept but
	 * marked failed.
	 */
	public ArrayList<CustomGallery> getGalleryPhotos(Activity activity) {
		ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		// Photos added in the same second are ordered by the higher id first, so their order is
		// stable.
		String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC";
		Cursor imagecursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
		if (imagecursor != null) {
			while (imagecursor.moveToNext()) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = imagecursor.getString(0);
				item.id = imagecursor.getInt(1);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only the size is read and no pixels are loaded; a
				// missing or non-image file leaves outWidth not positive.
				BitmapFactory.decodeFile(item.sdcardPath, options);
				item.failed = options.outWidth <= 0;
				galleryList.add(item);
			}
			imagecursor.close();
		}
		return galleryList;
	}
}
