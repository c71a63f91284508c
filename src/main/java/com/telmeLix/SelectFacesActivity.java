/*
 * Face-swap flavour of EditorActivity. firstInitWindow decodes allPath[0] into image, shows it
 * through the current filter, and calls changesInAspectRatio. That method fits the photo into
 * centerContainer with the matrix fit and places the two marks. Marks are worked out in photo
 * pixels, from FaceDetector results or defaults, then mapped through fit to view pixels. swapFaces
 * maps the dragged marks back through the inverse of fit and replaces image with a copy whose two
 * regions are exchanged. Filters change only facesFilter and the displayed bitmap, so image stays
 * unfiltered and every swap works on unfiltered pixels.
 */
package com.telmeLix;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.DragMoveListener;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/**
 * Face swap on top of EditorActivity: the photo with two marks, placed on the faces that
 * FaceDetector finds (side by side in the middle where it finds fewer), which a drag moves. Swap
 * puts each marked region, scaled to the other's size, in the other's place. A filter applies to
 * the photo. Back goes back to FaceSwapGallery.
 */
public class SelectFacesActivity extends EditorActivity {

	// the tag of the swap tool
	public static int FACES_SWAP = 30;

	ImageView facesImage;
	View face1, face2;
	// the photo fitted into the picture (photo pixels to the picture's)
	Matrix fit = new Matrix();
	// the filter chosen last; the photo is shown through it
	GPUImageFilter facesFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		displayLayout = R.layout.activity_select_faces;
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, because it uses the inherited toolMenuLayout and
		// getImageViewByNumber.
		populateFaces();
	}

	@Override
	public void initView() {
		facesImage = (ImageView) findViewById(R.id.facesImage);
		face1 = findViewById(R.id.face1);
		face2 = findViewById(R.id.face2);
		// One listener instance serves both marks.
		DragMoveListener moveMark = new DragMoveListener();
		face1.setOnTouchListener(moveMark);
		face2.setOnTouchListener(moveMark);
		super.initView();
		// yes to the back question goes back to the gallery, which closed itself when it handed
		// the photo on; there it skips the settings check
		dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a yes while yesNoChooseMeaning is 0 acts; every other answer does nothing.
				if (which == DialogInterface.BUTTON_POSITIVE && yesNoChooseMeaning == 0) {
					TelmeLix.backFromEditor = true;
					TelmeLix.isBackFromFaceSelect = true;
					openActivityOnFinish();
					finish();
				}
			}
		};
	}

	@Override
	public void firstInitWindow() {
		image = ImageHelper.decodeUpright(getApplicationContext(), allPath[0], centerContainer.getLayoutParams().width,
				centerContainer.getLayoutParams().height);
		// A plain GPUImageFilter stands as the filter until the user picks one.
		facesFilter = new GPUImageFilter();
		showPhoto();
		// Fitting and marking need image, so they run after the decode.
		changesInAspectRatio();
		super.firstInitWindow();
	}

	/** The photo fitted into the picture, and the marks placed on it again. */
	@Override
	public void changesInAspectRatio() {
		// With CENTER, a 2000x1000 photo in a 1000x1000 picture is scaled by 0.5 to 1000x500 and
		// moved down 250.
		fit.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()), new RectF(0, 0,
				centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height),
				Matrix.ScaleToFit.CENTER);
		facesImage.setImageMatrix(fit);
		placeMarks();
	}

	/** The marks on the first two faces found, else side by side in the middle of the photo. */
	void placeMarks() {
		// The default marks are squares a third of the shorter side wide, centred at a quarter and
		// three quarters of the width at half height. For a 1200x900 photo they are 300 wide,
		// centred at (300,450) and (900,450).
		float half = Math.min(image.getWidth(), image.getHeight()) / 6f;
		RectF[] marks = { square(image.getWidth() / 4f, image.getHeight() / 2f, half),
				square(image.getWidth() * 3 / 4f, image.getHeight() / 2f, half) };
		// FaceDetector takes an RGB_565 bitmap of even width
		Bitmap faces = Bitmap.createBitmap(image.getWidth() & ~1, image.getHeight(), Bitmap.Config.RGB_565);
		// Drawing into the RGB_565 bitmap converts the pixels and drops any alpha.
		new Canvas(faces).drawBitmap(image, 0, 0, null);
		FaceDetector.Face[] found = new FaceDetector.Face[2];
		// At most two faces are looked for. Only the first count entries are filled, and marks
		// past count keep their defaults.
		int count = new FaceDetector(faces.getWidth(), faces.getHeight(), 2).findFaces(faces, found);
		for (int i = 0; i < count; i++) {
			PointF middle = new PointF();
			found[i].getMidPoint(middle);
			// a face is about two and a half eye distances wide
			marks[i] = square(middle.x, middle.y, found[i].eyesDistance() * 1.25f);
		}
		View[] views = { face1, face2 };
		for (int i = 0; i < 2; i++) {
			// mapRect changes the rectangle in place into view pixels. In the 0.5 example, a
			// 300-pixel mark becomes 150 on screen.
			fit.mapRect(marks[i]);
			views[i].getLayoutParams().width = Math.round(marks[i].width());
			views[i].getLayoutParams().height = Math.round(marks[i].height());
			views[i].setX(marks[i].left);
			views[i].setY(marks[i].top);
			views[i].requestLayout();
		}
	}

	static RectF square(float x, float y, float half) {
		return new RectF(x - half, y - half, x + half, y + half);
	}

	/** Swap: the photo's two marked regions exchanged. */
	void swapFaces() {
		Matrix toPhoto = new Matrix();
		// fit is a scale plus a translation, so its inverse maps view pixels back to photo pixels.
		fit.invert(toPhoto);
		// image is replaced by the swapped copy, so a later swap works on the result of this one.
		image = swapRegions(image, markInPhoto(face1, toPhoto), markInPhoto(face2, toPhoto));
		showPhoto();
	}

	Rect markInPhoto(View mark, Matrix toPhoto) {
		// The position comes from getX and getY, which include drags. The size comes from the
		// layout params that placeMarks set.
		RectF r = new RectF(mark.getX(), mark.getY(), mark.getX() + mark.getLayoutParams().width,
				mark.getY() + mark.getLayoutParams().height);
		toPhoto.mapRect(r);
		Rect inPhoto = new Rect();
		// The mapped rectangle is rounded to whole photo pixels for the bitmap drawing.
		r.round(inPhoto);
		return inPhoto;
	}

	/** A copy of the photo with each region drawn, scaled to the other's size, in the other's place. */
	static Bitmap swapRegions(Bitmap photo, Rect first, Rect second) {
		// The copy is mutable, so the canvas can draw on it.
		Bitmap swapped = photo.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(swapped);
		// Bitmap filtering smooths the scaling when the two marks differ in size.
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Both draws read from the original photo, so the second region is copied before the first
		// one overwrites it on the copy.
		canvas.drawBitmap(photo, first, second, paint);
		canvas.drawBitmap(photo, second, first, paint);
		return swapped;
	}

	void showPhoto() {
		facesImage.setImageBitmap(filtered(this, image, facesFilter));
	}

	/** The filter on the photo; the one before is replaced. */
	@Override
	public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
		facesFilter = filter;
		showPhoto();
	}

	/** The swap tool in the footer. */
	public void populateFaces() {
		toolMenuLayout.setVisibility(View.VISIBLE);
		getImageViewByNumber(0, false).setImageResource(getResources().getIdentifier("switch_icon", "drawable", getPackageName()));
		// This tag value is the one clickedOnSomethingElse tests for.
		getImageViewByNumber(0, false).setTag(FACES_SWAP);
		getImageViewByNumber(0, false).setVisibility(View.VISIBLE);
		// A weight sum of 1 gives the single swap tool the whole footer.
		toolMenuLayout.setWeightSum(1);
	}

	@Override
	public void selectSpecificType() {
		populateFaces();
	}

	@Override
	public void clickedOnSomethingElse(View v, int type) {
		// Any other tool type is ignored here.
		if (type == FACES_SWAP) {
			swapFaces();
		}
	}

	@Override
	public void openActivityToAddNewImage() {
		openGallery(FaceSwapGallery.class, 1, true);
	}

	@Override
	public void openActivityOnFinish() {
		openGallery(FaceSwapGallery.class, 1, false);
	}
}
