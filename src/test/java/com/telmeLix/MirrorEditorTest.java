/*
 * Checks the mirror editor, which folds one photo over a middle line in six mirror types held in
 * TelmeLix.CURRENT_MIRROR. The first test goes from the start screen through MirrorGallery into
 * MirrorEditorActivity. It then samples the middles of the four quarters of the shown picture
 * while it steps through the types, drags the photo, uses the chooser and a filter, and finishes.
 * The second test drives MirrorsController alone over a photo whose every pixel differs, and
 * checks each pixel of each type against a reflection computed in the test. reset, idle, drag,
 * filtered and assertColor come from BlenderEditorTest.
 */
package com.telmeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.telmeLix.BlenderEditorTest.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.mirror.MirrorsController;

/** The mirror editor mirrors one photo in each of its mirror types. */
@RunWith(RobolectricTestRunner.class)
public class MirrorEditorTest {

	// the photo's quarters: top-left, top-right, bottom-left, bottom-right
	static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.YELLOW;

	Application app;

	@Before
	public void setUp() throws Exception {
		app = reset();
	}

	@Test
	public void fromTheGalleryOnePhotoIsMirroredStepwiseFilteredAndFinished() throws Exception {
		// 64x48, so each quarter is 32x24.
		TestDevice.insert(app, "quarters.jpg", quarters(64, 48));
		NewStartActivity start = Robolectric.buildActivity(NewStartActivity.class).setup().get();
		// Tag 2 is the mirror button; the gallery and then the editor are built from the intents
		// each screen started.
		start.onClick(2);
		MirrorGallery gallery = Robolectric.buildActivity(MirrorGallery.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		idle();
		((ViewGroup) gallery.findViewById(R.id.gridGallery)).getChildAt(0).findViewById(R.id.imgQueue)
				.performClick();
		MirrorEditorActivity editor = Robolectric.buildActivity(MirrorEditorActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		// Focus is given by hand, and the looper idled, before any view is read.
		editor.onWindowFocusChanged(true);
		idle();
		View previous = editor.getImageViewByNumber(1, false), next = editor.getImageViewByNumber(2, false);

		// type 1, left half onto the right; previous dimmed and staying at 1
		assertEquals(1, TelmeLix.CURRENT_MIRROR);
		assertQuarters(shown(editor), TL, TL, BL, BL);
		// the photo (wider than the square picture) dragged left: its right half is mirrored
		View holder = editor.findViewById(R.id.mirrorHolder);
		int w = holder.getWidth();
		// A drag from three quarters to one quarter of the holder's width moves the photo left by
		// half the width, bringing its right half onto the kept side; the drag back restores it.
		drag(holder, w * 3 / 4, 10, w / 4, 10);
		assertQuarters(shown(editor), TR, TR, BR, BR);
		drag(holder, w / 4, 10, w * 3 / 4, 10);
		// At the first type, previous stays at 1 and is dimmed to half alpha.
		previous.performClick();
		assertEquals(1, TelmeLix.CURRENT_MIRROR);
		assertEquals(0.5f, previous.getAlpha(), 0);
		// Each step raises the type by one and shows previous at full alpha again.
		for (int type = 2; type <= 6; type++) {
			next.performClick();
			assertEquals(type, TelmeLix.CURRENT_MIRROR);
			assertEquals(1f, previous.getAlpha(), 0);
		}
		// At the last type, 6, next does nothing and is the one dimmed.
		next.performClick();
		assertEquals(6, TelmeLix.CURRENT_MIRROR);
		assertEquals(0.5f, next.getAlpha(), 0);
		// Type 6 keeps the bottom-right quarter and reflects it both ways, so all four samples
		// show BR.
		assertQuarters(shown(editor), BR, BR, BR, BR);
		previous.performClick();
		assertEquals(5, TelmeLix.CURRENT_MIRROR);
		assertEquals(1f, next.getAlpha(), 0);

		// the chooser sets type 3, top half onto the bottom
		editor.getImageViewByNumber(3, false).performClick();
		// Item index 2 in the chooser list is type 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(3, TelmeLix.CURRENT_MIRROR);
		assertQuarters(shown(editor), TL, TR, TL, TR);

		// a filter (negative) changes the mirrored picture
		editor.getImageViewByNumber(4, false).performClick();
		// Item index 3 is the negative filter, and filtered() gives the expected colors for it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		int tl = filtered(TL, 3), tr = filtered(TR, 3);
		Bitmap shown = shown(editor);
		assertQuarters(shown, tl, tr, tl, tr);

		editor.buttonFinish.performClick();
		assertEquals(FinishActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		// The finished bitmap must equal the shown picture pixel for pixel.
		assertTrue(shown.sameAs(TelmeLix.finishBitmap));
	}

	@Test
	public void eachTypeReflectsItsPartOverTheMiddle() {
		int w = 40, h = 30;
		// a photo whose every pixel differs: red grows to the right, green downwards
		Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Red x*6 reaches 234 at x = 39 and green y*8 reaches 232 at y = 29, so no channel
				// passes 255 and no two pixels match.
				photo.setPixel(x, y, Color.rgb(x * 6, y * 8, 128));
			}
		}
		MirrorsController controller = new MirrorsController(app);
		RelativeLayout holder = new RelativeLayout(app);
		// The loop covers as many types as the numOfMirrors string resource lists.
		for (int type = 1; type <= Integer.valueOf(app.getString(R.string.numOfMirrors)); type++) {
			controller.setViewByMirrorType(holder, type, photo, w, h);
			controller.refreshAll(holder);
			// Measured and laid out at exactly the photo's size, so each shown pixel maps to one
			// photo pixel.
			holder.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			holder.layout(0, 0, w, h);
			Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			holder.draw(new Canvas(shown));
			// the part kept in place: left (1), right (2), top (3), bottom (4), top-left (5), bottom-right (6)
			boolean foldX = type != 3 && type != 4, foldY = type >= 3;
			boolean keepRight = type == 2 || type == 6, keepBottom = type == 4 || type == 6;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// A pixel in the half that is not kept reads its mirror image; for type 1 with
					// w = 40, x = 30 gives (30 < 20) == false, so sx = 9, and for type 2, x = 5
					// gives sx = 34.
					int sx = foldX && (x < w / 2) == keepRight ? w - 1 - x : x;
					// The same rule applies vertically; for type 4 with h = 30, y = 3 reads row
					// 26.
					int sy = foldY && (y < h / 2) == keepBottom ? h - 1 - y : y;
					assertColor("type " + type + " at " + x + "," + y, photo.getPixel(sx, sy), shown.getPixel(x, y));
				}
			}
		}
	}

	static Bitmap quarters(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Split at w / 2 and h / 2, so for 64x48 the top-left quarter spans x 0..31 and y
				// 0..23.
				b.setPixel(x, y, y < h / 2 ? (x < w / 2 ? TL : TR) : (x < w / 2 ? BL : BR));
			}
		}
		return b;
	}

	static Bitmap shown(MirrorEditorActivity editor) {
		// Idles first so pending drawing is done before the container is copied into a bitmap.
		idle();
		return editor.loadBitmapFromView(editor.centerContainer);
	}

	/** The colors at the middles of the picture's quarters. */
	static void assertQuarters(Bitmap b, int tl, int tr, int bl, int br) {
		int w = b.getWidth(), h = b.getHeight();
		// One pixel per quarter middle, for example (16, 12) and (48, 12) in a 64x48 picture.
		assertColor("top-left", tl, b.getPixel(w / 4, h / 4));
		assertColor("top-right", tr, b.getPixel(w * 3 / 4, h / 4));
		assertColor("bottom-left", bl, b.getPixel(w / 4, h * 3 / 4));
		assertColor("bottom-right", br, b.getPixel(w * 3 / 4, h * 3 / 4));
	}

}
