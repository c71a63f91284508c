/*
 * Runs an iterative fill over mask arrays held statically by GalleryCollageActivity, so maskWidth,
 * maskHeight, pixels and pixelsChecked must all be set, with pixels and pixelsChecked at least
 * maskWidth * maskHeight long, before the constructor runs. The buffer passed in takes the cell's
 * pixels and is then copied whole into flood.
 */
package com.telmeLix.helpers.floodFill;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;

import com.telmeLix.GalleryCollageActivity;

/**
 * Finds one cell of the collage mask: the open pixels (alpha below 127) of
 * GalleryCollageActivity.pixels that are joined to dot, sideways or up and down. The constructor
 * paints them in replacementColor into flood and marks them in GalleryCollageActivity.pixelsChecked,
 * so the caller's scan does not start the same cell again. The callers never start the thread and
 * always pass fillNow true; handler, onDone and targetColor (the cells are found by their alpha)
 * are not used.
 */
public class FloodFillThread extends Thread {

	Bitmap flood;
	Point dot;
	int replacementColor;
	// the pixels of flood, row by row (width * y + x), 0 outside the cell
	int[] buffer;

	public FloodFillThread(Handler handler, Runnable onDone, Bitmap flood, Point dot, int targetColor, int replacementColor, int[] buffer, boolean fillNow) {
		this.flood = flood;
		this.dot = dot;
		this.replacementColor = replacementColor;
		this.buffer = buffer;
		fill();
	}

	/**
	 * A 4-way fill with its own stack of pixel indexes, so a big cell cannot overflow the call
	 * stack. A pixel is put on the stack once, when it is marked.
	 */
	void fill() {
		int width = GalleryCollageActivity.maskWidth;
		int height = GalleryCollageActivity.maskHeight;
		int[] pixels = GalleryCollageActivity.pixels;
		boolean[] checked = GalleryCollageActivity.pixelsChecked;

		// One slot per pixel is enough: a pixel is marked before it is pushed and never pushed
		// again, so top never passes width * height.
		int[] stack = new int[width * height];
		int top = 0;
		int start = width * dot.y + dot.x;
		// A start pixel in the frame leaves buffer, flood and pixelsChecked untouched.
		if (!isOpen(pixels[start])) {
			return;
		}
		checked[start] = true;
		stack[top++] = start;
		while (top > 0) {
			int px = stack[--top];
			buffer[px] = replacementColor;
			// Turns the index back into coordinates: with width 100, index 250 gives x 50 and y 2.
			int x = px % width;
			int y = px / width;
			// The x checks keep px - 1 and px + 1 from wrapping to the end of the row above or the
			// start of the row below.
			if (x > 0 && !checked[px - 1] && isOpen(pixels[px - 1])) {
				checked[px - 1] = true;
				stack[top++] = px - 1;
			}
			if (x < width - 1 && !checked[px + 1] && isOpen(pixels[px + 1])) {
				checked[px + 1] = true;
				stack[top++] = px + 1;
			}
			if (y > 0 && !checked[px - width] && isOpen(pixels[px - width])) {
				checked[px - width] = true;
				stack[top++] = px - width;
			}
			if (y < height - 1 && !checked[px + width] && isOpen(pixels[px + width])) {
				checked[px + width] = true;
				stack[top++] = px + width;
			}
		}
		// Every pixel of buffer is written into flood, so pixels outside the cell take whatever
		// buffer held before.
		flood.setPixels(buffer, 0, width, 0, 0, width, height);
	}

	/**
	 * GalleryCollageActivity's rule (alpha below 127). NewCollageGallery starts a cell only at
	 * alpha 0 and takes every other pixel as frame, so its cells get their soft edge pixels too
	 * and none of them starts a cell of its own.
	 */
	static boolean isOpen(int color) {
		// The unsigned shift leaves the alpha alone, 0 to 255. 0x7E000000 gives 126, open;
		// 0x80FFFFFF gives 128, frame.
		return (color >>> 24) < 127;
	}
}
