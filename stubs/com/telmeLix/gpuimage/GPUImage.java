package com.telmeLix.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the GPU image renderer (no OpenGL here): it takes an image and a filter and gives
 * a new bitmap of the image with the filter's color matrix applied, drawn on the CPU. The
 * surface view is accepted and not used.
 */
public class GPUImage {

	Bitmap image;
	GPUImageFilter filter = new GPUImageFilter();

	public GPUImage(Context context) {
	}

	public void setGLSurfaceView(GLSurfaceView view) {
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public Bitmap getBitmapWithFilterApplied() {
		Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
		new Canvas(result).drawBitmap(image, 0, 0, paint);
		return result;
	}
}
