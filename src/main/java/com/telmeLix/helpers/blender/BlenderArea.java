/*
 * Places each image by a centre offset and a relative scale instead of by pixel position. bounds()
 * turns these into a rectangle at draw time from the width and height callers set, so the offsets
 * still hold after a resize. A touch picks the topmost image under the finger, moves it to the end
 * of images, and then drags or pinches it. draw() wraps the normal drawing in an offscreen layer
 * so the mask can cut it.
 */
package com.telmeLix.helpers.blender;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.BlenderEditorActivity;

/**
 * A view holding images that a touch drags (one finger) and scales (two fingers). In the blender
 * editor it does so only while its own picture mode (BLENDER_NUMBER) is selected; without an
 * editor activity it always does. With a mask set, the whole view (background and images) shows
 * only where the mask is opaque.
 */
public class BlenderArea extends View {

	public static class Img {
		public Bitmap b;
		// the unfiltered bitmap, kept by the editor once a filter is applied
		public Bitmap nativeBitmap;
		public Drawable drawable;
		public int width, height;
		// centre offset from the middle of the area, and scale over the size that covers the area
		public float x, y, scale = 1f;
	}

	public ArrayList<Img> images = new ArrayList<Img>();
	public int BLENDER_NUMBER;
	public Bitmap mask;
	/**
	 * Set through setWidth and setHeight, not taken from the view's measured size; until they are
	 * set, the cover factor in bounds() is 0 and every image draws as an empty rectangle.
	 */
	int width, height;
	BlenderEditorActivity editorActivity;
	Img touched;
	/**
	 * startDistance 0 means no pinch is in progress; touched keeps pointing at the last image
	 * after the gesture ends.
	 */
	float lastX, lastY, startDistance, startScale;
	Paint maskPaint = new Paint();

	public BlenderArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		// DST_IN keeps what is already drawn only where the mask is opaque, scaled by the mask's
		// alpha.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setEditorActivity(BlenderEditorActivity editorActivity) {
		this.editorActivity = editorActivity;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** The image last added or touched, or null. */
	public Img getLastImage() {
		return images.isEmpty() ? null : images.get(images.size() - 1);
	}

	/** Adds an image centred, scaled to cover the area. */
	public void addImage(Bitmap b) {
		Img img = new Img();
		img.b = b;
		img.drawable = new BitmapDrawable(getResources(), b);
		// Only the aspect ratio of these sizes matters, because bounds() divides the area size by
		// them and multiplies them back, so any density scaling of the intrinsic size cancels out.
		img.width = img.drawable.getIntrinsicWidth();
		img.height = img.drawable.getIntrinsicHeight();
		images.add(img);
		invalidate();
	}

	Rect bounds(Img img) {
		// The larger of the two ratios makes the image fill the area and crop on the other axis.
		// For a 600 x 400 area and a 300 x 300 image, max(2, 1.33) = 2 gives 600 x 600 at scale 1.
		// Centred at (300, 200), that is the rectangle 0, -100, 600, 500, so 100 px spill out
		// above and below.
		float s = img.scale * Math.max((float) width / img.width, (float) height / img.height);
		float cx = width / 2f + img.x, cy = height / 2f + img.y;
		return new Rect(Math.round(cx - img.width * s / 2), Math.round(cy - img.height * s / 2),
				Math.round(cx + img.width * s / 2), Math.round(cy + img.height * s / 2));
	}

	@Override
	public void draw(Canvas canvas) {
		if (mask == null) {
			super.draw(canvas);
			return;
		}
		// The offscreen layer limits DST_IN to this view's own pixels, leaving whatever lies
		// beneath it untouched.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.draw(canvas);
		// The mask is drawn unscaled at 0,0, so it covers the view only when its size matches the
		// view's.
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		canvas.restoreToCount(count);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Img img : images) {
			img.drawable.setBounds(bounds(img));
			img.drawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the whole gesture to other views.
		if (editorActivity != null && BlenderEditorActivity.WHAT_IS_SELECTED != BLENDER_NUMBER)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = null;
			// Scans from the end because later images are drawn on top of earlier ones.
			for (int i = images.size() - 1; i >= 0 && touched == null; i--) {
				if (bounds(images.get(i)).contains((int) event.getX(), (int) event.getY()))
					touched = images.get(i);
			}
			if (touched == null)
				return false;
			// the touched image becomes the last one: drawn on top, and the one filters apply to
			images.remove(touched);
			images.add(touched);
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			startScale = touched.scale;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 && startDistance > 0) {
				// Scale follows the ratio of the current finger spread to the spread at pinch
				// start: starting at scale 2.0 and spreading the fingers twice as far apart gives
				// 4.0.
				touched.scale = startScale * distance(event) / startDistance;
			} else {
				// A one-finger drag shifts the offset by the finger's pixels, independent of the
				// image's scale.
				touched.x += event.getX() - lastX;
				touched.y += event.getY() - lastY;
			}
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			startDistance = 0;
			// the finger left down goes on dragging from where it is
			int left = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(left);
			lastY = event.getY(left);
			break;
		}
		return true;
	}

	float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
