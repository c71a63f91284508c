/*
 * Passes the activity straight to CameraHelper's constructor and adds no behaviour of its own.
 */
package com.telmeLix;

import android.app.Activity;

import com.telmeLix.helpers.CameraHelper;

/**
 * The camera of the collage and eraser galleries: the same as CameraHelper.
 */
public class CameraController extends CameraHelper {

	public CameraController(Activity activity) {
		super(activity);
	}
}
