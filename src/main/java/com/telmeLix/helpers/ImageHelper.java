package com.telmeLix.helpers;

import android.graphics.Bitmap;

import com.telmeLix.helpers.appHelpers.Resources;

/** Bitmap decoding for the editors. */
public class ImageHelper {

	/** The file at path, decoded no larger than needed for reqWidth x reqHeight (as Resources does). */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		return Resources.decodeSampledBitmapFromResource(path, reqWidth, reqHeight);
	}
}
