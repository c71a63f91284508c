/*
 * Covers the background eraser: a photo is cut out in EraseBackgroundActivity, a new background is
 * chosen in GalleryEraserActivity, and the result is shown and finished in EraserEditorActivity.
 * The cut-out travels as the static EraserController.cutOutBitmap and the chosen background as
 * other EraserController fields, so setUp resets them and inserts a blue and a red 64 by 48 photo.
 * In the background grid three choice tiles (the current background, a color dialog and a pattern
 * dialog) come before the photos. assertCutOutOver samples the shown picture above the erased
 * middle band and inside it.
 */
package com.telmeLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Settings;

/** The background eraser erases a photo, puts a new background behind it and edits it. */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {

	Application app;
	String red, blue;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestDevice.grantStorage(app);
		TestDevice.freshSettings();
		// Blender and collage off with the background eraser on is the mode these editors are
		// tested in.
		Settings.getInstance(app).setBlender(false);
		Settings.getInstance(app).setCollage(false);
		Settings.getInstance(app).setBackgroundEraser(true);
		// EraserController statics outlive a test, so each is set back here along with the
		// TelmeLix ones.
		EraserController.CURRENT_BGD_SELECTED = 2;
		EraserController.CURRENT_BACKGROUND = Color.WHITE;
		EraserController.CLICKED_ON_EDIT = false;
		TelmeLix.CURRENT_BACKGROUND = Color.WHITE;
		TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
		TelmeLix.finishBitmap = null;
		// Red is inserted last, so it is newest and first in BgdEraserGallery's grid, which
		// erasedFromTheStart taps.
		blue = TestDevice.insert(app, "blue.jpg", TestDevice.solid(64, 48, Color.BLUE));
		red = TestDevice.insert(app, "red.jpg", TestDevice.solid(64, 48, Color.RED));
	}

	/** From the start screen: the background eraser, the red photo erased across its middle, done. */
	static GalleryEraserActivity erasedFromTheStart() throws Exception {
		NewStartActivity start = Robolectric.buildActivity(NewStartActivity.class).setup().get();
		start.onClick(7);
		BgdEraserGallery photos = Robolectric.buildActivity(BgdEraserGallery.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		// idle lets the grid lay out so that child 0 exists.
		idle();
		((ViewGroup) photos.findViewById(R.id.gridGallery)).getChildAt(0).findViewById(R.id.imgQueue).performClick();
		EraseBackgroundActivity erase = Robolectric.buildActivity(EraseBackgroundActivity.class,
				shadowOf(photos).getNextStartedActivity()).setup().get();
		View image = erase.findViewById(R.id.eraseImage);
		// A horizontal drag across the middle row erases a band there, which assertCutOutOver
		// later finds as background.
		drag(image, image.getWidth() / 4, image.getHeight() / 2, image.getWidth() * 3 / 4,
				image.getHeight() / 2);
		erase.findViewById(R.id.buttonDone).performClick();
		// Done starts the background gallery, which is returned once its photos are loaded.
		return gallery(shadowOf(erase).getNextStartedActivity());
	}

	@Test
	public void fromTheGalleryAPhotoIsErasedPutOnANewBackgroundFilteredAndFinished() throws Exception {
		// the photo background: a tap on the blue photo
		GalleryEraserActivity gallery = erasedFromTheStart();
		// The blue photo is found by path rather than position, and a tap on it makes it the
		// background; the gallery finishes as the editor starts.
		tapTile(gallery, positionOf(gallery, blue));
		EraserEditorActivity editor = editor(shadowOf(gallery).getNextStartedActivity());
		assertTrue(gallery.isFinishing());
		assertCutOutOver(editor, Color.RED, Color.BLUE);

		// a filter (negative) changes the cut-out, not the background
		mainButton(editor, TelmeLix.FILTER).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertCutOutOver(editor, Color.CYAN, Color.BLUE);

		// the background changed from the editor comes back to it: a color of the dialog
		mainButton(editor, TelmeLix.BACKGROUND).performClick();
		// The background button opens the gallery for a result.
		Intent change = shadowOf(editor).getNextStartedActivityForResult().intent;
		// The same launch is also queued as a plain start; popping it here lets the later check
		// for FinishActivity see that launch first.
		shadowOf(editor).getNextStartedActivity();
		GalleryEraserActivity again = gallery(change);
		// Tile 1 opens the color dialog, and its fifth item is clicked.
		tapTile(again, 1);
		View color = ((ViewGroup) again.dialog.findViewById(R.id.backgroundHolder)).getChildAt(4);
		color.performClick();
		idle();
		// Opened for a result, the gallery starts no editor and finishes instead.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
		// The gallery's result goes back to the editor, which then has CLICKED_ON_EDIT false and
		// shows the color held in the clicked item's tag.
		shadowOf(editor).receiveResult(change, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertFalse(EraserController.CLICKED_ON_EDIT);
		Bitmap shown = assertCutOutOver(editor, Color.CYAN, (Integer) color.getTag());

		editor.buttonFinish.performClick();
		assertEquals(FinishActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		// The finished picture has the same pixels as the picture last shown.
		assertTrue(shown.sameAs(TelmeLix.finishBitmap));
	}

	@Test
	public void theCurrentBackgroundAfterAPatternIsTheColorNotThePatternsId() throws Exception {
		GalleryEraserActivity gallery = erasedFromTheStart();
		// A pattern is chosen first; later tile 0, which keeps the current background, is chosen
		// from the editor.
		tapTile(gallery, 2);
		((ViewGroup) gallery.dialog.findViewById(R.id.backgroundHolder)).getChildAt(0).performClick();
		idle();
		EraserEditorActivity editor = editor(shadowOf(gallery).getNextStartedActivity());

		mainButton(editor, TelmeLix.BACKGROUND).performClick();
		Intent change = shadowOf(editor).getNextStartedActivityForResult().intent;
		GalleryEraserActivity again = gallery(change);
		tapTile(again, 0);
		shadowOf(editor).receiveResult(change, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());

		// Keeping the current background after a pattern must show white, the color set in setUp,
		// rather than read the pattern's resource id as a color.
		assertCutOutOver(editor, Color.RED, Color.WHITE);
	}

	@Test
	public void aDragErasesThePhotoToTransparencyAlongItsWayOnly() {
		// Opened straight from the red photo's path, with neither the start screen nor the
		// gallery.
		Intent intent = new Intent(app, EraseBackgroundActivity.class).putExtra("all_path", new String[] { red });
		EraseBackgroundActivity erase = Robolectric.buildActivity(EraseBackgroundActivity.class, intent).setup().get();
		View image = erase.findViewById(R.id.eraseImage);
		int w = image.getWidth(), h = image.getHeight();
		// the photo (64 x 48) fills the view's width; from its left quarter to its right one
		drag(image, w / 4, h / 2, w * 3 / 4, h / 2);
		// The cut-out keeps the photo's 64-pixel width, and the view's quarters map to x 16 and x
		// 48.
		Bitmap cut = EraserController.cutOutBitmap;
		assertEquals(64, cut.getWidth());
		// Samples at x 17, 22 and so on up to 47 on row 24 must be fully transparent, so the
		// single move erases along the whole segment, not only at its ends.
		for (int x = 17; x <= 47; x += 5) {
			assertEquals("erased at " + x, 0, Color.alpha(cut.getPixel(x, 24)));
		}
		// Points left and right of the drag, points 14 rows above and below it, and a corner must
		// stay opaque red, so the band reaches less than 14 rows from row 24.
		int[][] kept = { { 5, 24 }, { 58, 24 }, { 32, 10 }, { 32, 38 }, { 0, 0 } };
		for (int[] p : kept) {
			assertColor("kept at " + p[0] + "," + p[1], Color.RED, cut.getPixel(p[0], p[1]));
			assertEquals(255, Color.alpha(cut.getPixel(p[0], p[1])));
		}
	}

	@Test
	public void eachBackgroundChoiceOpensTheEditorWithTheCutOutOverIt() throws Exception {
		// A cut-out built by hand with rows 20 to 27 transparent: on a picture of the photo's
		// proportions the middle sample, row 24 of 48, is background and the sample at 3/10, row
		// 14, is cut-out.
		Bitmap cut = TestDevice.solid(64, 48, Color.RED);
		for (int y = 20; y < 28; y++) {
			for (int x = 0; x < 64; x++) {
				cut.setPixel(x, y, Color.TRANSPARENT);
			}
		}
		EraserController.cutOutBitmap = cut;
		Intent open = new Intent(app, GalleryEraserActivity.class);

		// no new background: the current one, left out of the finished picture
		EraserController.CURRENT_BACKGROUND = Color.YELLOW;
		GalleryEraserActivity gallery = gallery(open);
		tapTile(gallery, 0);
		// Tile 0 leaves CURRENT_BGD_SELECTED at 2.
		assertEquals(2, EraserController.CURRENT_BGD_SELECTED);
		EraserEditorActivity editor = editor(shadowOf(gallery).getNextStartedActivity());
		assertCutOutOver(editor, Color.RED, Color.YELLOW);
		editor.buttonFinish.performClick();
		Bitmap finished = TelmeLix.finishBitmap;
		// With tile 0 the finished picture leaves the background out, so its erased middle is
		// transparent.
		assertEquals(0, Color.alpha(finished.getPixel(finished.getWidth() / 2, finished.getHeight() / 2)));

		// a color and a pattern of the dialog
		for (int tile = 1; tile <= 2; tile++) {
			gallery = gallery(open);
			tapTile(gallery, tile);
			// Tile 1 records 0 and tile 2 records 1, before its dialog is answered.
			assertEquals(tile - 1, EraserController.CURRENT_BGD_SELECTED);
			ViewGroup items = (ViewGroup) gallery.dialog.findViewById(R.id.backgroundHolder);
			items.getChildAt(1).performClick();
			idle();
			editor = editor(shadowOf(gallery).getNextStartedActivity());
			int tag = (Integer) items.getChildAt(1).getTag();
			// A color item's tag is the color itself, while a pattern item's tag is a drawable id,
			// so its expected centre pixel is drawn with patternAtCenter.
			int expected = tile == 1 ? tag : patternAtCenter(tag, editor.centerContainer);
			assertCutOutOver(editor, Color.RED, expected);
		}

		// a photo
		gallery = gallery(open);
		tapTile(gallery, positionOf(gallery, blue));
		// A photo tile records 3.
		assertEquals(3, EraserController.CURRENT_BGD_SELECTED);
		editor = editor(shadowOf(gallery).getNextStartedActivity());
		assertCutOutOver(editor, Color.RED, Color.BLUE);
	}

	/** GalleryEraserActivity once its photos are loaded (as on a device, before its first layout). */
	static GalleryEraserActivity gallery(Intent intent) throws Exception {
		ActivityController<GalleryEraserActivity> controller = Robolectric.buildActivity(GalleryEraserActivity.class,
				intent).create();
		// Only create runs at first; up to 250 polls of 20 ms, about 5 seconds, wait for the
		// adapter's data.
		for (int i = 0; i < 250 && controller.get().adapter.data.isEmpty(); i++) {
			Thread.sleep(20);
			idle();
		}
		TestDevice.assertNoLooperLeft();
		// The rest of the life cycle runs only once the data is there.
		return controller.start().resume().visible().get();
	}

	static int positionOf(GalleryEraserActivity gallery, String path) {
		for (int i = 0; i < gallery.adapter.data.size(); i++) {
			if (gallery.adapter.data.get(i).sdcardPath.equals(path)) {
				// Three choice tiles come before the photos, so data index i is adapter position i
				// + 3.
				return i + 3;
			}
		}
		// An unknown path fails with the path as its message.
		throw new AssertionError(path);
	}

	static void tapTile(GalleryEraserActivity gallery, int position) {
		RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gridGallery);
		// idle before the lookup so the grid has bound its view holders; an unbound position gives
		// null and the click throws.
		idle();
		grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imagePreview).performClick();
	}

	static EraserEditorActivity editor(Intent intent) {
		assertEquals(EraserEditorActivity.class.getName(), intent.getComponent().getClassName());
		EraserEditorActivity editor = Robolectric.buildActivity(EraserEditorActivity.class, intent).setup().get();
		// setup() gives no window focus, so the editor gets it here as it would on a device.
		editor.onWindowFocusChanged(true);
		return editor;
	}

	static View mainButton(EditorActivity editor, int type) {
		for (int i = 0; i <= 6; i++) {
			// Comparing with Integer.valueOf(type).equals copes with untagged slots, whose tag is
			// null.
			if (Integer.valueOf(type).equals(editor.getImageViewByNumber(i, true).getTag())) {
				return editor.getImageViewByNumber(i, true);
			}
		}
		throw new AssertionError(type);
	}

	/** The picture: the cut-out above and below the erased middle, the background in it. */
	static Bitmap assertCutOutOver(EraserEditorActivity editor, int cutOut, int background) {
		idle();
		// The container is drawn into a bitmap, so the background and the cut-out are seen as they
		// are drawn together.
		Bitmap shown = editor.loadBitmapFromView(editor.centerContainer);
		int w = shown.getWidth(), h = shown.getHeight();
		// 3/10 of the height lies above the erased band and 1/2 inside it; with 48 rows these are
		// row 14 and row 24.
		assertColor("cut-out", cutOut, shown.getPixel(w / 2, h * 3 / 10));
		assertColor("background", background, shown.getPixel(w / 2, h / 2));
		return shown;
	}

	/** The pattern's color at the middle of the picture, drawn as the container's background. */
	static int patternAtCenter(int id, View container) {
		Drawable pattern = RuntimeEnvironment.getApplication().getDrawable(id);
		// The pattern is drawn at the container's size so that its centre pixel matches the point
		// assertCutOutOver samples.
		Bitmap b = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
		pattern.setBounds(0, 0, b.getWidth(), b.getHeight());
		pattern.draw(new Canvas(b));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		// There is one move straight to the end point, so anything between the two points has to
		// be covered by the view itself.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static void assertColor(String where, int expected, int actual) {
		// Each channel may differ by less than 12, and alpha is not compared.
		assertTrue(String.format("%s: expected #%08X, got #%08X", where, expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 12
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
