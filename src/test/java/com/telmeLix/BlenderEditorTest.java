/*
 * Drives the blender editor end to end and checks what it draws. The photos are one color each, so
 * each check reads a pixel of the drawn container through loadBitmapFromView and compares it,
 * within a tolerance, to one photo's color. tool(i) clicks the editor's i-th tool view, and its
 * meaning changes with the open option: in the first option 1 is previous, 2 next and 3 the mask
 * chooser; after blenderOption2, 1 switches the photos and 2 opens the filters. setUp resets the
 * static state in TelmeLix, which would otherwise carry over between tests in the same process.
 */
package com.telmeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

/** The blender editor blends two photos through one of twenty masks. */
@RunWith(RobolectricTestRunner.class)
public class BlenderEditorTest {

	Application app;
	BlenderEditorActivity editor;

	@Before
	public void setUp() throws Exception {
		app = reset();
		TelmeLix.CURRENT_BACKGROUND = Color.WHITE;
		TelmeLix.CURRENT_BLENDER = "blender_1";
	}

	/** Storage granted, the settings read again from their file, no picture finished. */
	static Application reset() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestDevice.grantStorage(app);
		TestDevice.freshSettings();
		// Cleared so the last check sees the bitmap this test finishes with, not an earlier one.
		TelmeLix.finishBitmap = null;
		return app;
	}

	@Test
	public void fromTheGalleryTwoPhotosAreBlendedEditedAndFinished() throws Exception {
		TestDevice.insertSome(app, 2);
		NewStartActivity start = Robolectric.buildActivity(NewStartActivity.class).setup().get();
		// The intent this choice starts is used to build BlenderGallery.
		start.onClick(1);
		BlenderGallery gallery = Robolectric.buildActivity(BlenderGallery.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		idle();
		ViewGroup grid = (ViewGroup) gallery.findViewById(R.id.gridGallery);
		grid.getChildAt(0).findViewById(R.id.imgQueue).performClick();
		grid.getChildAt(1).findViewById(R.id.imgQueue).performClick();
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		editor = open(shadowOf(gallery).getNextStartedActivity());
		// The order of TelmeLix.allPaths, not of the grid, decides which photo is first.
		int first = colorOf(TelmeLix.allPaths[0]), second = colorOf(TelmeLix.allPaths[1]);

		// blender_1 (a disc), from the preferences: the second photo inside it, the first outside
		assertEquals("blender_1", editor.sharedpreferences.getString("Blenderkey", null));
		// At mid height the disc shows the second photo; the top edge, outside the disc, shows the
		// first.
		assertMiddle(0.5, second, 0, first);
		tool(2); // next
		assertEquals("blender_2", TelmeLix.CURRENT_BLENDER);
		tool(1); // previous
		assertEquals("blender_1", TelmeLix.CURRENT_BLENDER);

		// the chooser picks blender_5, the bottom half
		tool(3);
		// Item 4 is the fifth entry of the chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("blender_5", TelmeLix.CURRENT_BLENDER);
		// The bottom half now holds the second photo: 0.25 shows the first, 0.6 the second.
		assertMiddle(0.25, first, 0.6, second);

		// a drag down by a quarter moves the mask: the band under the middle shows the first photo
		int h = editor.centerContainer.getHeight();
		// Dragged from half to three quarters of the height, the edge of the mask moves down to
		// 3/4, so 0.6 turns to the first photo.
		drag(editor.mask, 10, h / 2, 10, h * 3 / 4);
		assertMiddle(0.6, first, 0.9, second);

		// picture 1, switch: the photos change places
		editor.findViewById(R.id.blenderOption2).performClick();
		tool(1);
		// After the switch, the colors above and below the edge change places.
		assertMiddle(0.25, second, 0.9, first);

		// a filter on picture 1 changes only it; a second filter replaces the first
		tool(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// The expected color runs the same filter on a one-pixel bitmap of the photo's color.
		assertMiddle(0.25, filtered(second, 3), 0.9, first);
		tool(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Filter 1 is applied to the plain photo: the expected color is filtered(second, 1), not
		// filter 1 on top of filter 3.
		assertMiddle(0.25, filtered(second, 1), 0.9, first);

		editor.buttonFinish.performClick();
		assertEquals(FinishActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		// sameAs compares every pixel, so the finished bitmap must match the picture on screen.
		assertTrue(shown(editor).sameAs(TelmeLix.finishBitmap));
	}

	@Test
	public void nextStepsThroughTwentyMasksEachBlendingAsItSaysAndWraps() throws Exception {
		editor = open(editorIntent());
		int first = colorOf(TelmeLix.allPaths[0]), second = colorOf(TelmeLix.allPaths[1]);
		Set<String> shapes = new HashSet<String>();
		for (int i = 1; i <= 20; i++) {
			assertEquals("blender_" + i, TelmeLix.CURRENT_BLENDER);
			Bitmap mask = editor.blenderController.blenderMasks.mask, shown = shown(editor);
			StringBuilder shape = new StringBuilder();
			// The mask is sampled on a grid of about 16 by 16: a 320 px tall mask gives a step of
			// 20 and rows 2, 22, ..., 302. Only fully opaque or fully transparent samples are
			// checked against the photos; soft edge samples only add to the shape.
			for (int y = 2; y < mask.getHeight(); y += mask.getHeight() / 16) {
				for (int x = 2; x < mask.getWidth(); x += mask.getWidth() / 16) {
					int alpha = Color.alpha(mask.getPixel(x, y));
					if (alpha == 255 || alpha == 0) {
						assertColor(alpha == 255 ? second : first, shown.getPixel(x, y));
					}
					shape.append(alpha > 127 ? '#' : '.');
				}
			}
			// Each mask's shape string must be new, so the twenty masks all differ.
			assertTrue("blender_" + i + " differs from the masks before it", shapes.add(shape.toString()));
			tool(2); // next
		}
		// Twenty nexts wrap back to the first mask, whose zero-based index is 0.
		assertEquals("blender_1", TelmeLix.CURRENT_BLENDER);
		assertEquals(0, editor.blenderController.blenderMasks.blenderType);
		tool(1); // previous
		// previous from the first mask wraps to the last, index 19.
		assertEquals("blender_20", TelmeLix.CURRENT_BLENDER);
		assertEquals(19, editor.blenderController.blenderMasks.blenderType);
	}

	Intent editorIntent() throws Exception {
		// Opens the editor straight away, without the gallery; the paths go into both the static
		// field and the extra.
		TelmeLix.allPaths = TestDevice.insertSome(app, 2);
		return new Intent(app, BlenderEditorActivity.class).putExtra("all_path", TelmeLix.allPaths);
	}

	BlenderEditorActivity open(Intent intent) {
		BlenderEditorActivity editor = Robolectric.buildActivity(BlenderEditorActivity.class, intent)
				.setup().get();
		// Called by hand so the work the editor does on gaining focus runs before any check.
		editor.onWindowFocusChanged(true);
		idle();
		return editor;
	}

	void tool(int i) {
		editor.getImageViewByNumber(i, false).performClick();
		idle();
	}

	static Bitmap shown(BlenderEditorActivity editor) {
		return editor.loadBitmapFromView(editor.centerContainer);
	}

	/** The picture's colors on its middle line at two heights (fractions of it). */
	void assertMiddle(double y1, int c1, double y2, int c2) {
		Bitmap b = shown(editor);
		assertColor(c1, b.getPixel(b.getWidth() / 2, (int) (b.getHeight() * y1)));
		assertColor(c2, b.getPixel(b.getWidth() / 2, (int) (b.getHeight() * y2)));
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// One move straight to the end point, sharing the down's time; the editor sees a single
		// step.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The color of a (one-color) photo. */
	static int colorOf(String path) {
		Bitmap b = android.graphics.BitmapFactory.decodeFile(path);
		// The centre pixel stands for the whole one-color photo.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The color through the editor's filter i. */
	static int filtered(int color, int i) {
		GPUImage image = new GPUImage(RuntimeEnvironment.getApplication());
		image.setImage(TestDevice.solid(1, 1, color));
		image.setFilter(new GPUImageFilter(EditorActivity.FILTERS[i]));
		return image.getBitmapWithFilterApplied().getPixel(0, 0);
	}

	static void assertColor(int expected, int actual) {
		assertColor("", expected, actual);
	}

	static void assertColor(String where, int expected, int actual) {
		// Each color channel may differ by up to 11 and alpha is ignored: expected red 200 accepts
		// 189 to 211, leaving room for small rounding.
		assertTrue(String.format("%s expected #%08X, got #%08X", where, expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 12
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	static void idle() {
		// Runs the tasks posted to the main looper, which Robolectric does not run on its own in
		// the tests.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
