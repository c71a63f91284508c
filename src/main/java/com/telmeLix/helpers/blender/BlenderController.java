/*
 * Connects a BlenderMasks to two BlenderArea views. loadImages puts one decoded photo from
 * TelmeLix.allPaths into each area and gives blender2 the mask bitmap. The mask-layer listener,
 * changeBlenderMask and update all redraw into that same bitmap, so invalidating blender2 is
 * enough to show the change. update must run whenever the masks' width or height change, because
 * the areas size their images from the values copied to them there.
 */
package com.telmeLix.helpers.blender;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/**
 * Blends two pictures: blender1 holds the first photo, blender2 the second drawn over it through
 * the mask, so the first shows where the mask is clear and the second where it is opaque.
 */
public class BlenderController {

	public static String PATH_FIRST, PATH_SECOND;

	public BlenderMasks blenderMasks;
	public boolean changeImageInProgress = false;
	Context context;
	BlenderArea blender1, blender2;
	// where the mask has been dragged to, over the picture
	float maskLeft, maskTop, lastX, lastY;

	/** The mask layer's touch listener: a drag moves the mask over the picture. */
	public View.OnTouchListener onClickListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// Offsets add up across drags, so the mask keeps its place between gestures; lastX
				// and lastY are refreshed on every event, so a new drag starts from its own touch
				// point.
				maskLeft += event.getX() - lastX;
				maskTop += event.getY() - lastY;
				blenderMasks.drawMask(maskLeft, maskTop);
				blender2.invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}
	};

	public BlenderController(Context context, BlenderMasks blenderMasks, BlenderArea blender1,
			BlenderArea blender2, BlenderEditorActivity editorActivity) {
		this.context = context;
		this.blenderMasks = blenderMasks;
		this.blender1 = blender1;
		this.blender2 = blender2;
	}

	/** Decodes the two picked photos into blender1 and blender2 and blends them. */
	public void loadImages() {
		// The paths are kept in the statics so that changeImages can swap them together with the
		// images.
		PATH_FIRST = TelmeLix.allPaths[0];
		PATH_SECOND = TelmeLix.allPaths[1];
		blender1.images.clear();
		blender1.addImage(decode(PATH_FIRST));
		blender2.images.clear();
		blender2.addImage(decode(PATH_SECOND));
		blender2.mask = blenderMasks.mask;
		blender2.invalidate();
	}

	Bitmap decode(String path) {
		// Decoded at the mask size, so the sample size suits the blend area rather than the
		// screen.
		return ImageHelper.decodeUpright(context, path, blenderMasks.width,
				blenderMasks.height);
	}

	/** Swaps the two photos (with their filters). */
	public void changeImages() {
		changeImageInProgress = true;
		// Swaps the whole lists, so each image keeps its offset, scale and filtered bitmap when it
		// changes sides.
		ArrayList<BlenderArea.Img> images = blender1.images;
		blender1.images = blender2.images;
		blender2.images = images;
		String path = PATH_FIRST;
		PATH_FIRST = PATH_SECOND;
		PATH_SECOND = path;
		blender1.invalidate();
		blender2.invalidate();
		changeImageInProgress = false;
	}

	/** Loads mask i (0 to 19). */
	public void changeBlenderMask(int i) {
		blenderMasks.blenderType = i;
		// The new shape is drawn at the current drag offset rather than centred again.
		blenderMasks.drawMask(maskLeft, maskTop);
		blender2.invalidate();
	}

	/** Rebuilds the blend at the masks' (new) width and height. */
	public void update() {
		// The areas must get these sizes before drawing, since bounds() uses them instead of the
		// views' own sizes.
		blender1.setWidth(blenderMasks.width);
		blender1.setHeight(blenderMasks.height);
		blender2.setWidth(blenderMasks.width);
		blender2.setHeight(blenderMasks.height);
		blenderMasks.drawMask(maskLeft, maskTop);
		blender2.mask = blenderMasks.mask;
		blender1.invalidate();
		blender2.invalidate();
	}
}
