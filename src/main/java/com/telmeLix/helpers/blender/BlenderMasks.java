/*
 * Owns one ARGB bitmap that drawMask repaints in place each time from the chosen drawable, so any
 * view holding a reference to mask shows the change after an invalidate. The starting index comes
 * from TelmeLix.CURRENT_BLENDER.
 */
package com.telmeLix.helpers.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.telmeLix.helpers.appHelpers.TelmeLix;

/**
 * The blender masks: the drawables blender_1 to blender_20, opaque where the second picture shows
 * and clear where the first one does. mask is the current one drawn at width x height.
 */
public class BlenderMasks {

	public Bitmap mask;
	// index of the mask, 0 to 19 (blender_1 to blender_20)
	public int blenderType;
	public int width, height;
	Context context;

	public BlenderMasks(int width, int height, Context context) {
		this.width = width;
		this.height = height;
		this.context = context;
		// CURRENT_BLENDER is "blender_N", read from the preferences by the editor.
		blenderType = Integer.parseInt(TelmeLix.CURRENT_BLENDER.substring("blender_".length())) - 1;
		mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawMask(0, 0);
	}

	/**
	 * Draws mask blenderType stretched over width x height, moved by (left, top), into mask; what it
	 * no longer covers is clear.
	 */
	public void drawMask(float left, float top) {
		Bitmap shape = BitmapFactory.decodeResource(context.getResources(), context.getResources()
				.getIdentifier("blender_" + (blenderType + 1), "drawable", context.getPackageName()));
		mask.eraseColor(0);
		// A null source rectangle stretches the whole drawable into the destination without
		// keeping its aspect ratio; at offset 0,0 it fills the mask exactly.
		new Canvas(mask).drawBitmap(shape, null, new RectF(left, top, left + width, top + height),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		// The shape is decoded afresh on every call and recycled after drawing, so only the mask
		// bitmap stays in memory between calls.
		shape.recycle();
	}
}
