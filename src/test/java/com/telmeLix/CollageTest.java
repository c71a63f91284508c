/*
 * Drives the collage flow under Robolectric: a mask is picked in ChoseCollageActivity, its cells
 * are filled from NewCollageGallery or GalleryCollageActivity, and the result goes through
 * CollageEditorActivity to FinishActivity. Each test builds the activities itself and hands the
 * intent one activity started to the next, with next() popping it from the shadow. State travels
 * through static fields of TelmeLix and NewCollageGallery, so setUp resets them and inserts four
 * solid JPEG photos before every test. Pixel checks use points on a 120-unit grid scaled to the
 * bitmap, and assertColor allows for JPEG loss.
 */
package com.telmeLix;

import static com.lanbetec.adapters.GalleryAdapterTest.tap;
import static com.lanbetec.adapters.GalleryAdapterTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbetec.gallery.GalleryView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmeLix.adapters.IndicatorAdapter;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

/** A collage mask is chosen, its cells are filled with photos, edited and finished. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

	Application app;
	// red, green, blue, yellow; the galleries list them newest first
	String[] paths;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestDevice.grantStorage(app);
		TestDevice.freshSettings();
		// Destroying an initialised ImageLoader singleton keeps a configuration from an earlier
		// test out of this one.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		// These TelmeLix statics persist across tests in the same JVM, so each goes back to its
		// starting value; the white CURRENT_BACKGROUND is what the finished collage shows in its
		// frame.
		TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
		TelmeLix.isStartedFromEditor = false;
		TelmeLix.finishBitmap = null;
		TelmeLix.CURRENT_BACKGROUND = Color.WHITE;
		// Inserted in this order, the photos appear newest first in the grids: position 0 is
		// yellow, 1 blue, 2 green and 3 red.
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		paths = new String[colors.length];
		for (int i = 0; i < colors.length; i++) {
			paths[i] = TestDevice.insert(app, "photo" + i + ".jpg", TestDevice.solid(240, 240, colors[i]));
		}
	}

	@Test
	public void fromTheStartTheCellsAreFilledInOrderEditedAndFinished() throws Exception {
		NewStartActivity start = Robolectric.buildActivity(NewStartActivity.class).setup().get();
		start.onClick(6);
		ChoseCollageActivity chose = build(ChoseCollageActivity.class, next(start));
		ViewGroup masks = (ViewGroup) chose.findViewById(R.id.collageHolder);
		// The third of the five masks is tapped, and its drawable id becomes TelmeLix's
		// CURRENT_COLLAGE, which the galleries build their cells from.
		assertEquals(5, masks.getChildCount());
		masks.getChildAt(2).performClick();
		assertEquals(drawable("collage_3"), TelmeLix.getInstance().CURRENT_COLLAGE);

		NewCollageGallery gallery = build(NewCollageGallery.class, next(chose));
		// The cells are built on the first window focus, not on create; the third test leaves a
		// gallery before this call to cover the case with no cells.
		gallery.onWindowFocusChanged(true);
		RecyclerView indicators = (RecyclerView) gallery.findViewById(R.id.indicatorsListView);
		IndicatorAdapter cells = (IndicatorAdapter) indicators.getAdapter();
		// collage_3 has three cells, one indicator each.
		assertEquals(3, cells.getItemCount());
		GalleryView grid = (GalleryView) gallery.findViewById(R.id.gridGallery);
		View ok = gallery.findViewById(R.id.btnGalleryOk);

		// Taps fill the first empty cell in turn, so grid 0 (yellow) goes to cell 0 and grid 1
		// (blue) to cell 1; cell bitmaps are sampled at raw points that are scaled later for the
		// editor's picture.
		tap(grid, 0);
		tap(grid, 1);
		assertColor(Color.YELLOW, cells.bitmaps.get(0), 31, 60);
		assertColor(Color.BLUE, cells.bitmaps.get(1), 88, 31);
		// A filled cell shows its clean control, and the still empty cell 2 hides it.
		assertEquals(View.VISIBLE, indicator(indicators, 0).findViewById(R.id.clean).getVisibility());
		assertEquals(View.GONE, indicator(indicators, 2).findViewById(R.id.clean).getVisibility());

		// a tap on the filled first indicator empties it and deselects its photo
		indicator(indicators, 0).performClick();
		// Once emptied, cell 0 reads as red at this point, and only the blue photo stays selected.
		assertColor(Color.RED, cells.bitmaps.get(0), 31, 60);
		assertEquals(1, grid.getSelectedItems().size());
		assertEquals(View.GONE, indicator(indicators, 0).findViewById(R.id.clean).getVisibility());

		// Green refills the emptied cell 0 rather than going to cell 2, so the rule is first empty
		// cell, not next in sequence; OK stays hidden while any cell is empty.
		tap(grid, 2);
		assertColor(Color.GREEN, cells.bitmaps.get(0), 31, 60);
		assertEquals(View.GONE, ok.getVisibility());
		// Red fills the last empty cell, cell 2, and OK appears.
		tap(grid, 3);
		assertColor(Color.RED, cells.bitmaps.get(2), 88, 88);
		assertEquals(View.VISIBLE, ok.getVisibility());

		ok.performClick();
		Intent toEditor = next(gallery);
		assertEquals(CollageEditorActivity.class.getName(), toEditor.getComponent().getClassName());
		// all_path follows cell order, not tap order: cell 0 green (paths[1]), cell 1 blue
		// (paths[2]), cell 2 red (paths[0]).
		assertArrayEquals(new String[] { paths[1], paths[2], paths[0] }, toEditor.getStringArrayExtra("all_path"));

		CollageEditorActivity editor = build(CollageEditorActivity.class, toEditor);
		editor.onWindowFocusChanged(true);
		// Idling the main looper lets the editor finish composing the collage before its drawable
		// is read.
		idle();
		ImageView collage = (ImageView) editor.findViewById(R.id.collageImage);
		Bitmap shown = ((BitmapDrawable) collage.getDrawable()).getBitmap();
		int size = shown.getWidth();
		assertEquals(size, shown.getHeight());
		// Grid points scale to the square picture: with a 600-pixel side, 31 * 600 / 120 = 155 and
		// 60 * 600 / 120 = 300; the multiply runs before the integer division, so small products
		// are not lost to rounding.
		assertColor(Color.GREEN, shown, 31 * size / 120, 60 * size / 120);
		assertColor(Color.BLUE, shown, 88 * size / 120, 31 * size / 120);
		assertColor(Color.RED, shown, 88 * size / 120, 88 * size / 120);
		// Near the left edge lies the frame, which the editor's picture leaves fully transparent.
		assertEquals(0, Color.alpha(shown.getPixel(size / 120, size / 2)));

		// the filter (negative) goes to the cell touched last
		long now = SystemClock.uptimeMillis();
		collage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				88 * collage.getWidth() / 120f, 31 * collage.getHeight() / 120f, 0));
		// Slot 0 of the main buttons opens the filter chooser here; item 3 is the negative, which
		// turns blue into yellow.
		editor.getImageViewByNumber(0, true).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		shown = ((BitmapDrawable) collage.getDrawable()).getBitmap();
		// Only the cell touched last changes, so cell 0 stays green.
		assertColor(Color.GREEN, shown, 31 * size / 120, 60 * size / 120);
		assertColor(Color.YELLOW, shown, 88 * size / 120, 31 * size / 120);

		// Finishing stores the composed picture in TelmeLix.finishBitmap, where the frame takes
		// the white CURRENT_BACKGROUND from setUp instead of staying transparent.
		editor.buttonFinish.performClick();
		assertEquals(FinishActivity.class.getName(), next(editor).getComponent().getClassName());
		Bitmap finished = TelmeLix.finishBitmap;
		assertColor(Color.YELLOW, finished, 88 * finished.getWidth() / 120, 31 * finished.getHeight() / 120);
		assertColor(Color.WHITE, finished, finished.getWidth() / 120, finished.getHeight() / 2);
	}

	@Test
	public void theOlderGalleryFillsTheCellsTheSameWay() throws Exception {
		// as ChoseCollageActivity opens it where the older start screen is in use
		TelmeLix.getInstance().CURRENT_COLLAGE = drawable("collage_1");
		GalleryCollageActivity gallery = build(GalleryCollageActivity.class, null);
		// The grid's photo list fills after create; waitFor polls until all four photos are listed
		// before the cells are built on focus.
		waitFor(() -> gallery.adapter.getItemCount() == 4);
		gallery.onWindowFocusChanged(true);
		RecyclerView indicators = (RecyclerView) gallery.findViewById(R.id.indicatorsListView);
		assertEquals(2, indicators.getAdapter().getItemCount());
		RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gridGallery);
		View ok = gallery.findViewById(R.id.btnGalleryOk);

		// Tapping grid 0 and then its filled indicator clears the cell and also the photo's
		// isSeleted flag.
		tap(grid, 0);
		indicator(indicators, 0).performClick();
		assertFalse(gallery.adapter.data.get(0).isSeleted);
		// Grid 1 and grid 2 fill cells 0 and 1, and OK shows only once both are full.
		tap(grid, 1);
		assertEquals(View.GONE, ok.getVisibility());
		tap(grid, 2);
		assertEquals(View.VISIBLE, ok.getVisibility());

		ok.performClick();
		Intent toEditor = next(gallery);
		assertEquals(CollageEditorActivity.class.getName(), toEditor.getComponent().getClassName());
		// The expected paths come from the adapter's own data, in cell order.
		assertArrayEquals(new String[] { gallery.adapter.data.get(1).sdcardPath, gallery.adapter.data.get(2).sdcardPath },
				toEditor.getStringArrayExtra("all_path"));

		// while an editor is open, OK closes the gallery and hands the paths back
		TelmeLix.isStartedFromEditor = true;
		ok.performClick();
		assertTrue(gallery.isFinishing());
		assertArrayEquals(toEditor.getStringArrayExtra("all_path"), shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
	}

	@Test
	public void backFromTheGalleriesFreesTheirOwnBitmapsOnly() throws Exception {
		// left before the first focus, when no cells are built yet
		ActivityController<NewCollageGallery> early = Robolectric.buildActivity(NewCollageGallery.class).setup();
		early.get().onBackPressed();
		early.pause().stop();
		TelmeLix.getInstance().CURRENT_COLLAGE = drawable("collage_1");
		GalleryCollageActivity earlyToo = build(GalleryCollageActivity.class, null);
		earlyToo.onBackPressed();
		// After an early back the older gallery's progress bar still has to reach GONE, and the
		// test waits for that.
		waitFor(() -> earlyToo.findViewById(R.id.progressBar).getVisibility() == View.GONE);

		GalleryCollageActivity gallery = build(GalleryCollageActivity.class, null);
		waitFor(() -> gallery.adapter.getItemCount() == 4);
		gallery.onWindowFocusChanged(true);
		tap((RecyclerView) gallery.findViewById(R.id.gridGallery), 0);
		View cell = indicator((RecyclerView) gallery.findViewById(R.id.indicatorsListView), 0);
		// The indicator's preview holds the picked photo's bitmap; back must recycle it, possibly
		// later, so waitFor polls isRecycled.
		Bitmap photo = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.previewBitmap)).getDrawable()).getBitmap();
		gallery.onBackPressed();
		waitFor(photo::isRecycled);
		// the frame's picture is the resources' own, which the mask chooser below still shows
		assertFalse(((BitmapDrawable) app.getResources().getDrawable(drawable("collage_1"))).getBitmap().isRecycled());
	}

	@Test
	public void eachMaskGivesItsCellsEachFilledOnlyInside() throws Exception {
		// Cell counts of collage_1 to collage_5, in that order.
		int[] cellsOf = { 2, 2, 3, 4, 3 };
		for (int m = 0; m < cellsOf.length; m++) {
			int id = drawable("collage_" + (m + 1));
			TelmeLix.getInstance().CURRENT_COLLAGE = id;
			// Each build overwrites the static NewCollageGallery.bitmaps with the cells of the
			// current mask; they are read at the mask's own coordinates, so each cell must be at
			// least as large as the mask.
			build(NewCollageGallery.class, null).onWindowFocusChanged(true);
			assertEquals(cellsOf[m], NewCollageGallery.bitmaps.size());
			Bitmap mask = BitmapFactory.decodeResource(app.getResources(), id);
			// Every pixel is checked, so gaps between cells or overlapping cells fail with the
			// mask number and the point in the message.
			for (int y = 0; y < mask.getHeight(); y++) {
				for (int x = 0; x < mask.getWidth(); x++) {
					int in = 0;
					for (Bitmap cell : NewCollageGallery.bitmaps) {
						in += Color.alpha(cell.getPixel(x, y)) != 0 ? 1 : 0;
					}
					// a transparent pixel is in exactly one cell, a frame pixel in none
					assertEquals("mask " + (m + 1) + " at " + x + "," + y, Color.alpha(mask.getPixel(x, y)) == 0 ? 1 : 0, in);
				}
			}
		}
	}

	int drawable(String name) {
		// getIdentifier returns 0 when no drawable has the name, and the comparisons that use the
		// id then fail.
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	static <T extends Activity> T build(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent next(Activity activity) {
		// Each call pops the oldest started intent, so a second call sees the next launch, or null
		// if there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	static void idle() {
		// Runs every task posted to the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The indicators are measured and laid out at 480 by 80 so their view holders exist; without a
	 * layout findViewHolderForAdapterPosition returns null and the call below throws.
	 */
	static View indicator(RecyclerView indicators, int position) {
		idle();
		indicators.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		indicators.layout(0, 0, 480, 80);
		return indicators.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The pixel is the color, give or take what the JPEG photos lose. */
	static void assertColor(int color, Bitmap bitmap, int x, int y) {
		// Each channel may be off by less than 16 and alpha must exceed 240, so a transparent
		// frame pixel never passes.
		int pixel = bitmap.getPixel(x, y);
		assertTrue(Integer.toHexString(pixel) + " at " + x + "," + y + " is not " + Integer.toHexString(color),
				Math.abs(Color.red(pixel) - Color.red(color)) < 16 && Math.abs(Color.green(pixel) - Color.green(color)) < 16
						&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 16 && Color.alpha(pixel) > 240);
	}
}
