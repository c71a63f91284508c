/*
 * Follows three editors from the start screen: picture in picture, color splash and face swap.
 * fromStart() inserts one photo, taps the feature by tag, and opens its gallery from the started
 * intent. It then taps the photo and opens the editor the gallery started. Each test reads the
 * shown picture through shown(), drives touches and dialogs, and ends with assertFinished(), which
 * relies on setUp() clearing TelmeLix.finishBitmap. The last test calls
 * SelectFacesActivity.swapRegions directly; touch, choose, tapMain, idle and open come from
 * EditorActivityTest.
 */
package com.telmeLix;

import static com.telmeLix.EditorActivityTest.choose;
import static com.telmeLix.EditorActivityTest.idle;
import static com.telmeLix.EditorActivityTest.tapMain;
import static com.telmeLix.EditorActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

/** Picture in picture, color splash and face swap, each from the start screen with one photo. */
@RunWith(RobolectricTestRunner.class)
public class ModeEditorsTest {

	/**
	 * Index of the negative filter in the filter chooser; negative() gives the color it should
	 * produce.
	 */
	static final int NEGATIVE = 3;

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestDevice.grantStorage(app);
		TestDevice.freshSettings();
		TelmeLix.finishBitmap = null;
		// Cleared so the face swap test can see the back path set it to true.
		TelmeLix.isBackFromFaceSelect = false;
	}

	/** The start screen's button of this tag, its gallery, a tap on the one photo, and the editor it opens. */
	<T extends EditorActivity> T fromStart(int tag, Class<? extends Activity> gallery, Class<T> editor, Bitmap photo)
			throws Exception {
		// fromStart() taps the first grid item, which the tests take to be this photo.
		TestDevice.insert(app, "photo.jpg", photo);
		NewStartActivity start = Robolectric.buildActivity(NewStartActivity.class).setup().get();
		start.onClick(tag);
		Activity g = Robolectric.buildActivity(gallery, shadowOf(start).getNextStartedActivity()).setup().get();
		idle();
		((ViewGroup) g.findViewById(R.id.gridGallery)).getChildAt(0).findViewById(R.id.imgQueue).performClick();
		Intent toEditor = shadowOf(g).getNextStartedActivity();
		// Fails early if the gallery starts a screen other than the one asked for.
		assertEquals(editor.getName(), toEditor.getComponent().getClassName());
		return EditorActivityTest.open(editor, toEditor);
	}

	static Bitmap shown(EditorActivity editor) {
		idle();
		return editor.loadBitmapFromView(editor.centerContainer);
	}

	static void drag(View v, float dx, float dy) {
		// Presses at (0, 0), moves to (dx, dy) and lifts there, so dx and dy are the distance
		// dragged, in the coordinates touch() takes.
		touch(v, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, MotionEvent.ACTION_MOVE, dx, dy);
		touch(v, MotionEvent.ACTION_UP, dx, dy);
	}

	static void assertFinished(EditorActivity editor, Bitmap shown) {
		editor.buttonFinish.performClick();
		assertEquals(FinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		// sameAs compares size and pixels, so the finished bitmap must match what was shown.
		assertTrue(shown.sameAs(TelmeLix.finishBitmap));
	}

	static void assertColor(String where, int expected, int actual) {
		// Alpha is ignored and each channel may differ by up to 11; for example, expected red 255
		// passes against 244 but fails against 243.
		assertTrue(String.format("%s: expected #%08X, got #%08X", where, expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 12
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	static int negative(int c) {
		// For example, RED (255, 0, 0) becomes (0, 255, 255).
		return Color.rgb(255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c));
	}

	@Test
	public void pipShowsThePhotoBehindAndFramedInFront() throws Exception {
		PipEditorActivity editor = fromStart(3, PipGallery.class, PipEditorActivity.class,
				TestDevice.solid(64, 48, Color.RED));
		View front = editor.pipFront;
		int w = editor.centerContainer.getWidth(), h = editor.centerContainer.getHeight();
		// The picture area is square even though the photo is 64x48.
		assertEquals(w, h);
		Bitmap shown = shown(editor);
		assertColor("background", Color.RED, shown.getPixel(2, 2));
		assertColor("front", Color.RED, shown.getPixel(w / 2, h / 2));
		// One pixel right of the framed copy's left edge lies on its white frame.
		int frameX = (int) front.getX() + 1;
		assertColor("frame", Color.WHITE, shown.getPixel(frameX, h / 2));

		// a drag moves the framed copy
		drag(front, -20, -10);
		// The drag moved the copy 20 to the left.
		assertEquals(frameX - 1 - 20, front.getX(), 0.01f);
		shown = shown(editor);
		assertColor("frame moved", Color.WHITE, shown.getPixel(frameX - 20, h / 2));
		// At the old column, 40 below the middle, the red background shows.
		assertColor("background where it was", Color.RED, shown.getPixel(frameX, h / 2 + 40));

		// a filter changes the background copy only
		tapMain(editor, TelmeLix.FILTER);
		choose(NEGATIVE);
		shown = shown(editor);
		assertColor("background", negative(Color.RED), shown.getPixel(2, 2));
		// The framed copy keeps its colors, since only the background was filtered.
		assertColor("front", Color.RED, shown.getPixel(w / 2, h / 2));
		assertFinished(editor, shown);
	}

	@Test
	public void splashShowsGreyAndADragBringsBackTheColorsUnderIt() throws Exception {
		Bitmap photo = TestDevice.solid(64, 48, Color.RED);
		// Left half red and right half blue, split at x = 32.
		new Canvas(photo).drawRect(32, 0, 64, 48, paint(Color.BLUE));
		ColorSplashActivity editor = fromStart(5, ColorSplashGallery.class, ColorSplashActivity.class, photo);
		int w = editor.centerContainer.getWidth(), h = editor.centerContainer.getHeight();
		// Before any touch, every pixel is grey.
		assertGreyAway(shown(editor), -1);

		// across the middle: the colors come back along the line (40 dp wide) and nowhere else
		touch(editor.splashImage, MotionEvent.ACTION_DOWN, w / 8f, h / 2f);
		touch(editor.splashImage, MotionEvent.ACTION_MOVE, w * 7 / 8f, h / 2f);
		touch(editor.splashImage, MotionEvent.ACTION_UP, w * 7 / 8f, h / 2f);
		Bitmap shown = shown(editor);
		// 15 above or below the line, still inside it, each side shows its original color.
		assertColor("left", Color.RED, shown.getPixel(w / 4, h / 2 + 15));
		assertColor("right", Color.BLUE, shown.getPixel(w * 3 / 4, h / 2 - 15));
		// Rows more than 25 from the line stay grey.
		assertGreyAway(shown, h / 2);

		// a filter changes the colors brought back
		tapMain(editor, TelmeLix.FILTER);
		choose(NEGATIVE);
		shown = shown(editor);
		// Sampled on the line itself, the restored color is now the negative of red.
		assertColor("left filtered", negative(Color.RED), shown.getPixel(w / 4, h / 2));
		assertGreyAway(shown, h / 2);
		assertFinished(editor, shown);
	}

	/** Equal red, green and blue everywhere but within 25 px of row y (none when y is -1). */
	static void assertGreyAway(Bitmap b, int y) {
		for (int j = 0; j < b.getHeight(); j++) {
			// The loop test also ends a row at once when row j lies within 25 of y, so those rows
			// are skipped whole; with y = -1 every row is checked.
			for (int i = 0; i < b.getWidth() && (y < 0 || Math.abs(j - y) > 25); i++) {
				int c = b.getPixel(i, j);
				// Grey means equal channels, so exact equality is required here, unlike in
				// assertColor.
				assertTrue(i + "," + j, Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
			}
		}
	}

	static Paint paint(int color) {
		Paint p = new Paint();
		p.setColor(color);
		return p;
	}

	@Test
	public void facesAreMarkedSwappedFinishedAndBackGoesToTheGallery() throws Exception {
		// grey with a green square (top left) and a magenta one (bottom right), each of a mark's size (16)
		Bitmap photo = TestDevice.solid(64, 48, Color.GRAY);
		// (4, 4) to (20, 20) is 16 wide, the same size as a mark.
		new Canvas(photo).drawRect(4, 4, 20, 20, paint(Color.GREEN));
		new Canvas(photo).drawRect(40, 28, 56, 44, paint(Color.MAGENTA));
		SelectFacesActivity editor = fromStart(4, FaceSwapGallery.class, SelectFacesActivity.class, photo);
		assertEquals(View.VISIBLE, editor.face1.getVisibility());
		assertEquals(View.VISIBLE, editor.face2.getVisibility());
		assertTrue(editor.face1.getWidth() > 0 && editor.face2.getWidth() > 0);

		// the marks moved onto the two squares, then swap
		float[] at = { 4, 4, 40, 28 };
		// fit maps photo coordinates to view coordinates, giving where each square's top-left
		// corner lies on screen.
		editor.fit.mapPoints(at);
		// Each mark is dragged by the distance from its current position to its square's corner.
		drag(editor.face1, at[0] - editor.face1.getX(), at[1] - editor.face1.getY());
		drag(editor.face2, at[2] - editor.face2.getX(), at[3] - editor.face2.getY());
		// Button 0 swaps the two marked regions.
		editor.getImageViewByNumber(0, false).performClick();
		// The centers of the green square (12, 12) and the magenta one (48, 36), and a point
		// between them (30, 24), are mapped the same way.
		float[] middles = { 12, 12, 48, 36, 30, 24 };
		editor.fit.mapPoints(middles);
		Bitmap shown = shown(editor);
		assertColor("first", Color.MAGENTA, shown.getPixel((int) middles[0], (int) middles[1]));
		assertColor("second", Color.GREEN, shown.getPixel((int) middles[2], (int) middles[3]));
		assertColor("between", Color.GRAY, shown.getPixel((int) middles[4], (int) middles[5]));
		assertFinished(editor, shown);

		// back: on yes, the gallery again, told to skip its settings check
		editor.buttonBack.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());
		Intent back = shadowOf(editor).getNextStartedActivity();
		assertEquals(FaceSwapGallery.class.getName(), back.getComponent().getClassName());
		assertTrue(TelmeLix.isBackFromFaceSelect);
		// Building the gallery from the returned intent resets the flag, so it applies to one
		// start only.
		Robolectric.buildActivity(FaceSwapGallery.class, back).setup();
		assertFalse(TelmeLix.isBackFromFaceSelect);
	}

	@Test
	public void swapPutsEachRegionScaledToTheOthersSizeInItsPlace() {
		// a 10x10 region (red left, green right) and a 20x20 one (blue top, yellow bottom) on white
		Bitmap photo = TestDevice.solid(60, 30, Color.WHITE);
		Canvas canvas = new Canvas(photo);
		canvas.drawRect(0, 0, 5, 10, paint(Color.RED));
		canvas.drawRect(5, 0, 10, 10, paint(Color.GREEN));
		canvas.drawRect(30, 5, 50, 15, paint(Color.BLUE));
		canvas.drawRect(30, 15, 50, 25, paint(Color.YELLOW));
		// Rect leaves out its right and bottom edges, so first covers x and y 0..9, and second
		// covers x 30..49 and y 5..24.
		Rect first = new Rect(0, 0, 10, 10), second = new Rect(30, 5, 50, 25);
		Bitmap swapped = SelectFacesActivity.swapRegions(photo, first, second);
		// First now holds the 20x20 region scaled down to 10x10: blue above its middle row 5,
		// yellow below.
		assertColor("first, top", Color.BLUE, swapped.getPixel(5, 2));
		assertColor("first, bottom", Color.YELLOW, swapped.getPixel(5, 7));
		// Second now holds the 10x10 region scaled up to 20x20: red left of x = 40, green right of
		// it.
		assertColor("second, left", Color.RED, swapped.getPixel(34, 15));
		assertColor("second, right", Color.GREEN, swapped.getPixel(46, 15));
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 60; x++) {
				if (!first.contains(x, y) && !second.contains(x, y)) {
					// Outside both regions every pixel must be identical, with no tolerance.
					assertEquals(x + "," + y, photo.getPixel(x, y), swapped.getPixel(x, y));
				}
			}
		}
		// The input keeps its pixels; the swap is written only to the returned bitmap.
		assertEquals("the photo stays as it was", Color.RED, photo.getPixel(2, 2));
	}
}
