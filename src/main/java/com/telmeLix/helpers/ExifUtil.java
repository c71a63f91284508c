/*
 * Reads a photo's rotation in one of two ways: from the file's EXIF orientation tag, or from the
 * media store's orientation column after finding the photo's entry by its path. rotateBitmap uses
 * only the EXIF route and returns a new, turned bitmap.
 */
package com.telmeLix.helpers;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * The rotation of a photo, in degrees, from its EXIF data or from the media store.
 */
public class ExifUtil {

	public static int getExifOrientation(String path) throws IOException {
		// Only the three plain rotations map to degrees; mirrored orientations, an absent tag
		// (read as normal) and unknown values all give 0.
		switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * The media store Uri of the photo at path, or null when the media store does not hold it.
	 */
	public static Uri getImageContentUri(Context context, String path) {
		// Matches on the DATA column, so path must be the exact string the media store recorded;
		// any other spelling of the same file finds nothing.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		Uri uri = null;
		if (cursor != null) {
			// When several rows share the path, only the first is used.
			if (cursor.moveToFirst())
				uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
			cursor.close();
		}
		return uri;
	}

	/**
	 * The orientation the media store holds for the photo's Uri; 0 when it has none.
	 */
	public static int getRotation(Context context, Uri uri) {
		int rotation = 0;
		if (uri == null)
			return rotation;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				rotation = cursor.getInt(0);
			cursor.close();
		}
		return rotation;
	}

	/**
	 * A photo missing from the media store gives a null Uri, which getRotation turns into 0, so it
	 * reads as unrotated.
	 */
	public static int getOrientationFromMediaStore(Context context, String path) {
		return getRotation(context, getImageContentUri(context, path));
	}

	/**
	 * The bitmap turned by the EXIF orientation of the file at path; unchanged when there is none
	 * or the file can't be read.
	 */
	public static Bitmap rotateBitmap(Context context, String path, Bitmap bitmap) {
		int degrees = 0;
		try {
			degrees = getExifOrientation(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null || degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90 or 270 degree turn swaps the sides: a 400 x 300 bitmap turned 90 degrees becomes
		// 300 x 400; the true flag filters pixels while turning.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
