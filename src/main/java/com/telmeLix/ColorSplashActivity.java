/*
 * Color splash: firstInitWindow decodes the photo, makes a grey copy and an empty output bitmap,
 * and drawSplash redraws the output as the grey copy plus the brush path painted with the color
 * bitmap through a shader. The touch listener maps each point into photo pixels and extends
 * splashPath, so every drag is kept and redrawn in full. setImageWithFilter swaps only the color
 * source, which leaves the drags in place.
 */
package com.telmeLix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ImageHelper;

/**
 * Color splash on top of EditorActivity: the photo is shown in grey, and a finger drag brings
 * the photo's own colors back where it passes. A filter applies to the colors that the drags
 * bring back.
 */
public class ColorSplashActivity extends EditorActivity {

	ImageView splashImage;
	// the photo in grey, the colors that a drag brings back (the photo, filtered), and what is shown
	Bitmap grey, colors, splash;
	// every drag so far, in the photo's pixels
	Path splashPath = new Path();
	/**
	 * Style, caps and joins are set once in initView; the shader and the width are set again on
	 * every draw.
	 */
	Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);

	View.OnTouchListener splashTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// from the view's coordinates to the photo's
			Matrix toPhoto = new Matrix();
			// The image matrix maps photo to view, so its inverse maps the touch back: with no
			// offset, a photo shown at half size turns a touch at (100, 50) into (200, 100).
			splashImage.getImageMatrix().invert(toPhoto);
			float[] point = { event.getX(), event.getY() };
			toPhoto.mapPoints(point);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Each down starts a new contour, so separate drags are not joined to each other;
				// lineTo then runs for every event, the down point included.
				splashPath.moveTo(point[0], point[1]);
			}
			splashPath.lineTo(point[0], point[1]);
			// a finger's width: 40 dp on the screen
			brush.setStrokeWidth(toPhoto.mapRadius(40 * scale));
			// The whole path is redrawn on every touch event, so the cost of a draw grows with the
			// length of all drags so far.
			drawSplash();
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		displayLayout = R.layout.activity_color_splash;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		splashImage = (ImageView) findViewById(R.id.splashImage);
		// Round caps and joins give smooth stroke ends and corners along a drag.
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeCap(Paint.Cap.ROUND);
		brush.setStrokeJoin(Paint.Join.ROUND);
		super.initView();
	}

	@Override
	public void firstInitWindow() {
		// The photo is decoded for the container's size; image stays unfiltered and is the source
		// of every later filter.
		image = ImageHelper.decodeUpright(getApplicationContext(), allPath[0], centerContainer.getLayoutParams().width,
				centerContainer.getLayoutParams().height);
		grey = toGrey(image);
		// Until a filter is chosen, the colors are the photo itself, not a copy.
		colors = image;
		splash = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		// Old drags are cleared, because after new photos come back the old path would lie over a
		// different photo.
		splashPath.reset();
		drawSplash();
		// drawSplash draws into splash in place, so its invalidate call is enough to show each
		// change.
		splashImage.setImageBitmap(splash);
		splashImage.setOnTouchListener(splashTouchListener);
		super.firstInitWindow();
	}

	/** The photo with equal red, green and blue: its saturation taken away. */
	static Bitmap toGrey(Bitmap photo) {
		Bitmap grey = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 puts the same weighted luminance in all three color channels and keeps
		// alpha.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(grey).drawBitmap(photo, 0, 0, paint);
		return grey;
	}

	/** The grey photo, with the colors along the drags over it. */
	void drawSplash() {
		Canvas canvas = new Canvas(splash);
		// The grey copy covers the whole previous frame before the path is painted.
		canvas.drawBitmap(grey, 0, 0, null);
		// The shader sits at the photo's origin, so each stroke pixel takes the color at the same
		// spot of colors, and CLAMP repeats the edge pixels beyond the photo; it is rebuilt on
		// each draw because colors may have changed.
		brush.setShader(new BitmapShader(colors, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawPath(splashPath, brush);
		splashImage.invalidate();
	}

	/** The filter on the colors, always from the photo itself, so that it replaces the one before. */
	@Override
	public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
		colors = filtered(mContext, image, filter);
		drawSplash();
	}

	@Override
	public void openActivityToAddNewImage() {
		// One photo at a time.
		openGallery(ColorSplashGallery.class, 1, true);
	}

	@Override
	public void openActivityOnFinish() {
		openGallery(ColorSplashGallery.class, 1, false);
	}
}
