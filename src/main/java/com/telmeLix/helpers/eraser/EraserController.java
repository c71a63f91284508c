/*
 * Erases parts of a photo to transparency along a dragged finger, for the eraser editor. The
 * constructor makes a drawable copy of the photo, shows it in the image view and attaches the
 * touch listener. Each touch down or move then clears a round-capped line from the previous touch
 * point to the current one, in the photo's own pixel coordinates, and redraws the view. The
 * background choice and the cut-out are kept in static fields, so they outlive any one controller.
 */
package com.telmeLix.helpers.eraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Erases the photo to transparency where a finger drags over it, and keeps the cut-out photo for
 * the eraser editor.
 */
public class EraserController {

	// the chosen new background: 0 color, 1 pattern, 2 the current background, 3 a photo
	public static int CURRENT_BGD_SELECTED = 2;
	public static int CURRENT_BACKGROUND = Color.WHITE;
	// the chosen pattern's drawable id, kept apart from the color above
	public static int CURRENT_PATTERN;
	// true while the eraser editor has opened GalleryEraserActivity to change the background
	public static boolean CLICKED_ON_EDIT = false;

	// the cut-out photo
	public static Bitmap cutOutBitmap;

	ImageView imageView;
	Canvas canvas;
	Paint paint;
	// brush radius on the screen, in pixels
	float brushRadius;
	float lastX, lastY;

	public EraserController(ImageView imageView, Bitmap photo) {
		this.imageView = imageView;
		// The copy is mutable and ARGB_8888, so the canvas can draw into it and cleared pixels can
		// hold alpha 0. Each new controller replaces the static cutOutBitmap.
		cutOutBitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
		cutOutBitmap.setHasAlpha(true);
		canvas = new Canvas(cutOutBitmap);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With CLEAR, every pixel under the stroke becomes fully transparent whatever color the
		// paint has, so no color is ever set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// 15 dp turned into screen pixels: at density 2 the radius is 30 px.
		brushRadius = 15 * imageView.getResources().getDisplayMetrics().density;
		imageView.setImageBitmap(cutOutBitmap);
		imageView.setOnTouchListener(mOnTouchListener);
	}

	public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// from the view's pixels to the photo's
			Matrix inverse = new Matrix();
			// The inverse is rebuilt on every event, so a change of the view's scale or position
			// is followed. If the matrix cannot be inverted, invert returns false and inverse
			// stays the identity.
			imageView.getImageMatrix().invert(inverse);
			float[] point = { event.getX(), event.getY() };
			inverse.mapPoints(point);
			// On a down the last point is the touch itself, so the line below has zero length and
			// the round cap leaves one dot.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastX = point[0];
				lastY = point[1];
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				// mapRadius turns the screen radius into photo pixels. For a photo shown at half
				// size the inverse doubles it: 30 becomes 60, so the stroke is 120 wide.
				paint.setStrokeWidth(2 * inverse.mapRadius(brushRadius));
				canvas.drawLine(lastX, lastY, point[0], point[1], paint);
				lastX = point[0];
				lastY = point[1];
				imageView.invalidate();
			}
			// Returning true keeps the move events of the gesture coming to this listener.
			return true;
		}
	};
}
