/*
 * Gives the editors one place to decode photos: decodeUpright samples the file down first and then
 * applies the EXIF rotation, so the rotation works on the smaller bitmap.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.telmeLix.helpers.appHelpers.Resources;

/** Bitmap decoding for the editors. */
public class ImageHelper {

	/** The file at path, decoded no larger than needed for reqWidth x reqHeight (as Resources does). */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		return Resources.decodeSampledBitmapFromResource(path, reqWidth, reqHeight);
	}

	/** The file at path, decoded as above and turned upright by its EXIF rotation. */
	public static Bitmap decodeUpright(Context context, String path, int reqWidth, int reqHeight) {
		// A null decode passes through rotateBitmap unchanged.
		return ExifUtil.rotateBitmap(context, path, decodeSampledBitmapFromResource(path, reqWidth, reqHeight));
	}
}
