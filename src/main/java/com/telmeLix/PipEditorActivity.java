/*
 * Picture-in-picture flavour of EditorActivity. firstInitWindow decodes allPath[0] to the
 * picture's size into image and shows that one bitmap in both views, then sizes the front view.
 * changesInAspectRatio works the front square out again from centerContainer's layout size and
 * centres it, so it also resets any earlier drag. Filters change only the background view and
 * always start from image, and the new-image and finish paths both open PipGallery.
 */
package com.telmeLix;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.telmeLix.galleries.PipGallery;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.DragMoveListener;
import com.telmeLix.helpers.ImageHelper;

/**
 * Picture in picture on top of EditorActivity: the photo fills the picture as its background and
 * is shown again, smaller and framed, in front of it, where a drag moves it. A filter applies to
 * the background copy.
 */
public class PipEditorActivity extends EditorActivity {

	ImageView pipBackground, pipFront;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		displayLayout = R.layout.activity_pip_editor;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		pipBackground = (ImageView) findViewById(R.id.pipBackground);
		pipFront = (ImageView) findViewById(R.id.pipFront);
		// The drag listener on the front view is what moves the framed copy.
		pipFront.setOnTouchListener(new DragMoveListener());
		super.initView();
	}

	@Override
	public void firstInitWindow() {
		image = ImageHelper.decodeUpright(getApplicationContext(), allPath[0], centerContainer.getLayoutParams().width,
				centerContainer.getLayoutParams().height);
		pipBackground.setImageBitmap(image);
		pipFront.setImageBitmap(image);
		// Sizing runs after the bitmaps are set and before the base setup.
		changesInAspectRatio();
		super.firstInitWindow();
	}

	/** The framed copy: a square of 3/5 of the picture's shorter side, in the middle. */
	@Override
	public void changesInAspectRatio() {
		int width = centerContainer.getLayoutParams().width, height = centerContainer.getLayoutParams().height;
		// The multiplication comes before the integer division. For a 1000x800 picture the side is
		// 800*3/5 = 480, x is (1000-480)/2 = 260 and y is (800-480)/2 = 160.
		int side = Math.min(width, height) * 3 / 5;
		pipFront.getLayoutParams().width = side;
		pipFront.getLayoutParams().height = side;
		pipFront.setX((width - side) / 2f);
		pipFront.setY((height - side) / 2f);
		pipFront.requestLayout();
	}

	/** The filter on the background copy, always from the photo itself, so that it replaces the one before. */
	@Override
	public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
		// image itself stays unfiltered, and so does the front copy; only the background shows the
		// filter.
		pipBackground.setImageBitmap(filtered(mContext, image, filter));
	}

	@Override
	public void openActivityToAddNewImage() {
		openGallery(PipGallery.class, 1, true);
	}

	@Override
	public void openActivityOnFinish() {
		openGallery(PipGallery.class, 1, false);
	}
}
