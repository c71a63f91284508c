/*
 * Checks FloodFillThread on a 6 x 3 mask placed in GalleryCollageActivity's static fields. Filling
 * first from (0,0) and then from (3,0) must paint only that start point's cell red in a fresh
 * bitmap, leave every other pixel transparent, and mark the filled pixels in the shared
 * pixelsChecked array.
 */
package com.telmeLix.helpers.floodFill;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.telmeLix.GalleryCollageActivity;

/** The fill the collage galleries rely on: one cell of open pixels, painted and marked at once. */
@RunWith(RobolectricTestRunner.class)
public class FloodFillThreadTest {

	@Test
	public void fillsAndMarksTheCellOfTheDotOnly() {
		// o open (alpha 0), s a soft edge (alpha 100, open by GalleryCollageActivity's rule), # frame
		String[] rows = { "oo#ooo", "os#o#o", "######" };
		int w = 6, h = rows.length;
		GalleryCollageActivity.maskWidth = w;
		GalleryCollageActivity.maskHeight = h;
		GalleryCollageActivity.pixels = new int[w * h];
		for (int i = 0; i < w * h; i++) {
			char c = rows[i / w].charAt(i % w);
			// An o pixel is fully transparent, an s pixel has alpha 100, and a # pixel is opaque
			// white.
			GalleryCollageActivity.pixels[i] = c == 'o' ? 0 : c == 's' ? Color.argb(100, 0, 0, 0) : Color.WHITE;
		}
		GalleryCollageActivity.pixelsChecked = new boolean[w * h];

		// Holds two expected 3-row masks, and n * 3 picks the rows of cell n. Cell 0 includes the
		// soft pixel at (1,1). Cell 1 reaches (3,1) and (5,1) through row 0.
		String[] cells = { "xx....", "xx....", "......", "...xxx", "...x.x", "......" };
		for (int n = 0; n < 2; n++) {
			Bitmap flood = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// start() is never called, so the checks that follow rely on the constructor doing the
			// fill.
			new FloodFillThread(null, null, flood, new Point(n * 3, 0), Color.BLACK, Color.RED, new int[w * h], true);
			for (int i = 0; i < w * h; i++) {
				boolean in = cells[n * 3 + i / w].charAt(i % w) == 'x';
				assertEquals(in ? Color.RED : 0, flood.getPixel(i % w, i / w));
				if (in) {
					assertEquals(true, GalleryCollageActivity.pixelsChecked[i]);
				}
			}
		}
		// Index w + 4 is (4,1), a frame pixel with open pixels of cell 1 on three sides; the fill
		// must not mark it.
		assertEquals(false, GalleryCollageActivity.pixelsChecked[w + 4]);
	}
}
