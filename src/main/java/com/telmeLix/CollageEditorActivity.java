/*
 * Builds a photo collage from a mask bitmap. firstInitWindow finds the mask's open regions once
 * through findCells, then decodes one photo per cell at the size the cell takes on screen. compose
 * draws each photo centre-cropped and clipped into its cell. A touch maps back to mask pixels to
 * choose selectedCell, and setImageWithFilter refilters that cell's photo from nativePhotos and
 * composes again. During the scan findCells fills GalleryCollageActivity's static size and pixel
 * fields, and it drops the arrays afterwards.
 */
package com.telmeLix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.galleries.CollageGallery;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.floodFill.FloodFillThread;

import java.util.ArrayList;

/**
 * The collage: the cells of the mask TelmeLix.CURRENT_COLLAGE, found as the collage galleries
 * find them, each holding the photo of "all_path" of the same index, cut to the cell's shape.
 * The rest of the mask shows centerContainer's background. A filter applies to the photo of the
 * cell touched last.
 */
public class CollageEditorActivity extends EditorActivity {

	ImageView collageImage;
	/**
	 * The mask decoded for the container's size; cells, bounds and touch lookups all work in its
	 * pixels.
	 */
	Bitmap mask;
	// the cells at the mask's size (opaque inside the cell), in the galleries' order
	ArrayList<Bitmap> cells;
	// each cell's bounds in the mask
	ArrayList<Rect> bounds;
	// the photo of each cell (null for a cell without one), and the same photo unfiltered
	Bitmap[] photos, nativePhotos;
	/**
	 * Index into cells, photos and nativePhotos; reset to 0 whenever the photos are reloaded.
	 */
	int selectedCell = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		displayLayout = R.layout.activity_collage_editor;
		super.onCreate(savedInstanceState);
		collageImage = (ImageView) findViewById(R.id.collageImage);
		collageImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && cells != null) {
					// From view to mask pixels: a touch at x 150 on a 300 px wide view over a 600
					// px wide mask reads mask column 300.
					int x = (int) (event.getX() * mask.getWidth() / v.getWidth());
					int y = (int) (event.getY() * mask.getHeight() / v.getHeight());
					// Every cell is tested and the last one opaque at the point wins; a touch
					// outside all cells keeps the previous selection.
					for (int k = 0; k < cells.size(); k++) {
						if (x >= 0 && y >= 0 && x < mask.getWidth() && y < mask.getHeight()
								&& Color.alpha(cells.get(k).getPixel(x, y)) != 0) {
							selectedCell = k;
						}
					}
				}
				// Returning true consumes the down event, so the rest of the gesture keeps coming
				// to this listener.
				return true;
			}
		});
	}

	@Override
	public void firstInitWindow() {
		// Cells are found only once; a later call, as after new photos come back through
		// onActivityResult, reuses them and only decodes the photos again.
		if (cells == null) {
			findCells();
		}
		// each photo decoded for the size its cell takes in the picture
		int width = centerContainer.getLayoutParams().width, height = centerContainer.getLayoutParams().height;
		photos = new Bitmap[cells.size()];
		nativePhotos = new Bitmap[cells.size()];
		// Photos beyond the number of cells are ignored, and cells beyond the photos keep null and
		// stay empty in compose.
		for (int k = 0; k < cells.size() && k < allPath.length; k++) {
			// Target size example: a cell 200 px wide in a 400 px mask with a 1000 px wide
			// container asks for a 500 px wide photo.
			photos[k] = ImageHelper.decodeUpright(getApplicationContext(), allPath[k],
					bounds.get(k).width() * width / mask.getWidth(), bounds.get(k).height() * height / mask.getHeight());
			nativePhotos[k] = photos[k];
		}
		selectedCell = 0;
		compose();
		// The base call comes last, so the progress indicator is hidden only after the collage is
		// drawn.
		super.firstInitWindow();
	}

	/** The galleries' scan: each open pixel not yet in a cell starts the next one. */
	void findCells() {
		mask = Resources.decodeSampledBitmapFromResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE,
				centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
		int w = mask.getWidth(), h = mask.getHeight();
		// The mask's size and pixels are put in GalleryCollageActivity's static fields for the
		// length of the scan; the arrays are dropped at its end.
		GalleryCollageActivity.maskWidth = w;
		GalleryCollageActivity.maskHeight = h;
		GalleryCollageActivity.pixels = new int[w * h];
		mask.getPixels(GalleryCollageActivity.pixels, 0, w, 0, 0, w, h);
		GalleryCollageActivity.pixelsChecked = new boolean[w * h];
		cells = new ArrayList<Bitmap>();
		bounds = new ArrayList<Rect>();
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				// A seed is a pixel not yet marked checked whose alpha (the top byte) is below
				// 127; the row-by-row scan orders the cells by their first such pixel.
				if (!GalleryCollageActivity.pixelsChecked[w * j + i] && (GalleryCollageActivity.pixels[w * j + i] >>> 24) < 127) {
					// Each cell gets a bitmap and a buffer of the full mask size, so memory grows
					// with the number of cells times w * h.
					Bitmap cell = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					int[] buffer = new int[w * h];
					new FloodFillThread(null, null, cell, new Point(i, j), Color.BLACK, Color.RED, buffer, true);
					// The rectangle starts inverted (left w, top h, right 0, bottom 0) so the
					// first marked pixel sets all four sides; right and bottom are exclusive, e.g.
					// a single pixel at (3, 5) gives (3, 5, 4, 6).
					Rect r = new Rect(w, h, 0, 0);
					for (int p = 0; p < buffer.length; p++) {
						if (buffer[p] != 0) {
							r.left = Math.min(r.left, p % w);
							r.top = Math.min(r.top, p / w);
							r.right = Math.max(r.right, p % w + 1);
							r.bottom = Math.max(r.bottom, p / w + 1);
						}
					}
					cells.add(cell);
					bounds.add(r);
				}
			}
		}
		// Dropping the arrays lets the large pixel buffers be collected once the scan is done.
		GalleryCollageActivity.pixels = null;
		GalleryCollageActivity.pixelsChecked = null;
	}

	/** Each photo fills its cell's bounds (centre cropped) and is cut to the cell's shape. */
	void compose() {
		int width = centerContainer.getLayoutParams().width, height = centerContainer.getLayoutParams().height;
		// A new bitmap on each call, so the earlier composite is replaced, not drawn over.
		Bitmap collage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(collage);
		Paint srcIn = new Paint(Paint.FILTER_BITMAP_FLAG);
		// SRC_IN keeps photo pixels only where the layer already has the cell's opaque pixels,
		// which cuts the photo to the cell's shape.
		srcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		for (int k = 0; k < cells.size(); k++) {
			if (photos[k] == null) {
				continue;
			}
			// The cell bitmap scaled from mask size to container size, used as the clip layer.
			Bitmap layer = Bitmap.createScaledBitmap(cells.get(k), width, height, true);
			Rect cell = bounds.get(k);
			// Bounds go from mask to container pixels with integer division, e.g. left 100 in a
			// 400 px mask on a 1000 px container gives 250.
			Rect dst = new Rect(cell.left * width / mask.getWidth(), cell.top * height / mask.getHeight(),
					cell.right * width / mask.getWidth(), cell.bottom * height / mask.getHeight());
			Bitmap photo = photos[k];
			// the largest part of the photo with the cell's proportions, from its centre
			float scale = Math.max((float) dst.width() / photo.getWidth(), (float) dst.height() / photo.getHeight());
			int srcWidth = Math.round(dst.width() / scale), srcHeight = Math.round(dst.height() / scale);
			Rect src = new Rect((photo.getWidth() - srcWidth) / 2, (photo.getHeight() - srcHeight) / 2,
					(photo.getWidth() + srcWidth) / 2, (photo.getHeight() + srcHeight) / 2);
			new Canvas(layer).drawBitmap(photo, src, dst, srcIn);
			// Layers stack in cell order, so where cells overlap the later cell covers the earlier
			// one.
			canvas.drawBitmap(layer, 0, 0, null);
			// The scaled layer is recycled at once, since one is made per cell on every compose.
			layer.recycle();
		}
		collageImage.setImageBitmap(collage);
	}

	/** The filter on the photo of the cell touched last, from its unfiltered photo. */
	@Override
	public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
		// A cell with no photo is left as it is.
		if (nativePhotos[selectedCell] != null) {
			photos[selectedCell] = filtered(mContext, nativePhotos[selectedCell], filter);
			compose();
		}
	}

	@Override
	public void changesInAspectRatio() {
		super.changesInAspectRatio();
		// Composes again at the new container size; the photos keep the resolution decoded in
		// firstInitWindow.
		compose();
	}

	/** New photos for the cells; they come back to onActivityResult, which starts the collage again. */
	@Override
	public void openActivityToAddNewImage() {
		// The gallery's limit is the number of cells, one photo per cell.
		openGallery(CollageGallery.class, cells.size(), true);
	}

	@Override
	public void openActivityOnFinish() {
		openGallery(CollageGallery.class, cells.size(), false);
	}
}
