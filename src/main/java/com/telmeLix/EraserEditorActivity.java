/*
 * Eraser flavour of EditorActivity. The layout is set before the base onCreate, and initView makes
 * EraserController.cutOutBitmap the edited image before the base view setup. firstInitWindow
 * paints the background selected in EraserController's static fields before the base window setup.
 * The BACKGROUND tool is sent to GalleryEraserActivity for a result, and an OK result redraws the
 * background, with a new "all_path" if one came back. Filters always start from the unfiltered
 * cut-out, and both the new-image and finish paths open BgdEraserGallery.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

/**
 * Eraser editor on top of EditorActivity: the cut-out photo of EraserController over the
 * background chosen in GalleryEraserActivity (EraserController.CURRENT_BGD_SELECTED).
 */
public class EraserEditorActivity extends EditorActivity {

	// request code of GalleryEraserActivity, opened to change the background
	static final int CHANGE_BACKGROUND = 2;

	ImageView eraserBackground, eraserImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every editor flavour assigns displayLayout ahead of super.onCreate; keep that order when
		// changing this.
		displayLayout = R.layout.activity_eraser_editor;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initStaticValues() {
		// nothing: the photo edited is EraserController's cut-out, and "all_path" (given only for a
		// photo background) is the background
	}

	@Override
	public void initView() {
		eraserBackground = (ImageView) findViewById(R.id.eraserBackground);
		eraserImage = (ImageView) findViewById(R.id.eraserImage);
		// image is set before super.initView, so the base code already holds the cut-out when it
		// runs.
		image = EraserController.cutOutBitmap;
		eraserImage.setImageBitmap(image);
		super.initView();
	}

	@Override
	public void firstInitWindow() {
		showBackground();
		super.firstInitWindow();
	}

	/** The chosen background behind the cut-out photo. */
	void showBackground() {
		// The photo view is hidden first, so only the photo case at the end shows it and a colour
		// or pattern isn't covered by an older photo.
		eraserBackground.setVisibility(View.GONE);
		// Selection 0 uses EraserController's colour, 1 its pattern resource, 2 TelmeLix's colour,
		// and any other value a photo decoded from allPath[0] at the picture's size.
		if (EraserController.CURRENT_BGD_SELECTED == 0) {
			centerContainer.setBackgroundColor(EraserController.CURRENT_BACKGROUND);
		} else if (EraserController.CURRENT_BGD_SELECTED == 1) {
			centerContainer.setBackgroundResource(EraserController.CURRENT_PATTERN);
		} else if (EraserController.CURRENT_BGD_SELECTED == 2) {
			centerContainer.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
		} else {
			// This branch needs allPath to hold a path, either from the starting intent or from a
			// later result.
			Bitmap photo = ImageHelper.decodeUpright(getApplicationContext(), allPath[0],
					centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
			eraserBackground.setImageBitmap(photo);
			eraserBackground.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void openDialog(int type, boolean backToMode) {
		if (type == TelmeLix.BACKGROUND) {
			// the background is chosen again in GalleryEraserActivity, which then only sets its result
			EraserController.CLICKED_ON_EDIT = true;
			startActivityForResult(new Intent(this, GalleryEraserActivity.class), CHANGE_BACKGROUND);
		} else {
			super.openDialog(type, backToMode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHANGE_BACKGROUND) {
			EraserController.CLICKED_ON_EDIT = false;
			if (resultCode == RESULT_OK) {
				// A result without "all_path", such as a colour pick, keeps the earlier photo
				// path.
				if (data != null && data.getStringArrayExtra("all_path") != null) {
					allPath = data.getStringArrayExtra("all_path");
				}
				// Only an OK result redraws, so a cancelled pick leaves the old background
				// showing.
				showBackground();
			}
		}
	}

	/** The filter applied to the cut-out photo, always from the unfiltered one. */
	@Override
	public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
		// The source is always cutOutBitmap, never the current image, so a second filter replaces
		// the first instead of stacking on it.
		image = filtered(mContext, EraserController.cutOutBitmap, filter);
		eraserImage.setImageBitmap(image);
	}

	@Override
	public void openActivityToAddNewImage() {
		// a new photo is erased first, so the gallery goes on to EraseBackgroundActivity
		openActivityOnFinish();
	}

	@Override
	public void openActivityOnFinish() {
		openGallery(BgdEraserGallery.class, 1, false);
	}
}
