/*
 * Drives the galleries under Robolectric. open builds the home activity, clicks one of its buttons
 * by tag, and builds whatever activity that click started as a NewMainActivity. Each test then
 * taps grid cells with GalleryAdapterTest.tap and checks what the gallery hands on: the class of
 * the next activity, the all_path extra and TelmeLix.allPaths. setUp gives every test twelve
 * photos in the media store and resets static flags that other tests may have changed.
 */
package com.telmeLix.galleries;

import static com.lanbetec.adapters.GalleryAdapterTest.tap;
import static com.lanbetec.adapters.GalleryAdapterTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import android.app.*;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.lanbetec.adapters.GalleryAdapter;
import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.SDCardGallery;
import com.telmeLix.*;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

/** The galleries that the home screen's buttons open: they pick photos and hand them on. */
@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Storage is mounted and permissions are granted before any photo is inserted, as a device
		// would have them when the gallery loads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestDevice.grantStorage(app);
		// Twelve photos is more than the ten that the free edit gallery takes, so a test can cross
		// that limit.
		TestDevice.insertSome(app, 12);
		// The Settings singleton and TelmeLix.isCameraOn are static, so they outlive a test.
		// Resetting them here keeps the tests from depending on their order.
		Settings.getInstance(app).setSinglePhoto(false);
		TelmeLix.isCameraOn = false;
	}

	/** The gallery that the home screen's button with this tag opens. */
	NewMainActivity open(int tag) throws Exception {
		// setup() takes the home activity through create, start and resume before the click.
		NewStartActivity start = Robolectric.buildActivity(NewStartActivity.class).setup().get();
		start.onClick(tag);
		// Robolectric only records the started intent and does not run it. The gallery is
		// therefore built from that intent by hand, and the cast fails if the button opened
		// anything but a NewMainActivity.
		Intent intent = shadowOf(start).getNextStartedActivity();
		return (NewMainActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	static GalleryView grid(Activity gallery) {
		return (GalleryView) gallery.findViewById(R.id.gridGallery);
	}

	static String path(Activity gallery, int position) {
		// Reads the adapter's backing list directly: position is a grid position, and sdcardPath
		// is the path the media store gave that photo.
		return ((SDCardGallery) ((GalleryAdapter) grid(gallery).getAdapter()).data.get(position)).sdcardPath;
	}

	@Test
	public void freeEditTakesUpToTenWithOkAfterTheFirst() throws Exception {
		NewMainActivity gallery = open(0);
		View ok = gallery.findViewById(R.id.btnGalleryOk);
		// All twelve inserted photos show, and OK stays hidden until something is picked.
		assertEquals(12, grid(gallery).getAdapter().getItemCount());
		assertEquals(View.GONE, ok.getVisibility());
		tap(grid(gallery), 0);
		assertEquals(View.VISIBLE, ok.getVisibility());
		// Taps 1 to 10 follow tap 0, eleven taps in all, so the last one goes past the limit and
		// should bring the over-limit toast.
		for (int i = 1; i <= 10; i++) {
			tap(grid(gallery), i);
		}
		assertEquals(gallery.getString(R.string.MoreThenXPhotosSelectedMessage), ShadowToast.getTextOfLatestToast());
		// The expected picks are grid positions 0 to 9 in grid order. This holds only if the
		// eleventh tap was refused.
		String[] picked = new String[10];
		for (int i = 0; i < 10; i++) {
			picked[i] = path(gallery, i);
		}

		ok.performClick();

		Intent next = shadowOf(gallery).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
		assertArrayEquals(picked, next.getStringArrayExtra("all_path"));
		assertArrayEquals(picked, TelmeLix.allPaths);
		// The gallery closes itself once it has handed the photos on.
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void blenderTakesExactlyTwo() throws Exception {
		NewMainActivity gallery = open(1);
		View ok = gallery.findViewById(R.id.btnGalleryOk), info = gallery.findViewById(R.id.infoTextView);
		// The info text shows while fewer than two photos are picked; it is checked again after
		// the second tap.
		assertEquals(View.VISIBLE, info.getVisibility());
		tap(grid(gallery), 0);
		assertEquals(View.GONE, ok.getVisibility());
		tap(grid(gallery), 1);
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals(View.GONE, info.getVisibility());
		// A third tap, on position 2. The result still holds only positions 0 and 1, so this tap
		// adds nothing.
		tap(grid(gallery), 2);

		ok.performClick();

		Intent next = shadowOf(gallery).getNextStartedActivity();
		assertEquals(BlenderEditorActivity.class.getName(), next.getComponent().getClassName());
		assertArrayEquals(new String[] { path(gallery, 0), path(gallery, 1) }, next.getStringArrayExtra("all_path"));
	}

	@Test
	public void onePhotoGalleriesGoOnAtTheFirstTap() throws Exception {
		// Indexed by tag - 2, so tag 2 maps to index 0 and tag 7 to index 5
		// (EraseBackgroundActivity). Index 4 (tag 6) is null and never read, because tag 6 is not
		// in the loop.
		Class<?>[] editors = { MirrorEditorActivity.class, PipEditorActivity.class, SelectFacesActivity.class,
				ColorSplashActivity.class, null, EraseBackgroundActivity.class };
		for (int tag : new int[] { 2, 3, 4, 5, 7 }) {
			NewMainActivity gallery = open(tag);
			// A single tap on position 3 is enough: these galleries have no OK step.
			tap(grid(gallery), 3);

			Intent next = shadowOf(gallery).getNextStartedActivity();
			assertEquals(editors[tag - 2].getName(), next.getComponent().getClassName());
			assertArrayEquals(new String[] { path(gallery, 3) }, next.getStringArrayExtra("all_path"));
			assertArrayEquals(new String[] { path(gallery, 3) }, TelmeLix.allPaths);
		}
	}

	@Test
	public void withoutStartNewActivityOnlyTheResultIsSet() {
		// As the mirror editor asks for another photo.
		NewMainActivity.CURRENT_MAX_SELECT = 1;
		// With startNewActivity false, the gallery returns its pick to the caller as a result
		// instead of starting an editor.
		Intent intent = new Intent(app, MirrorGallery.class).putExtra("startNewActivity", false);
		NewMainActivity gallery = Robolectric.buildActivity(MirrorGallery.class, intent).setup().get();
		tap(grid(gallery), 0);

		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		assertArrayEquals(new String[] { path(gallery, 0) }, shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void photoTakenWithTheCameraShowsAndBackClosesTheGallery() throws Exception {
		NewMainActivity gallery = open(0);
		gallery.findViewById(R.id.btnCamera).performClick();
		// The capture request is kept so that its result can be delivered later, with the
		// request's own intent.
		ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
		// The camera app takes the photo; the device's media scanner (which this host lacks) then
		// puts it in the media store.
		String scanned = TestDevice.insert(app, "camera.jpg", TestDevice.solid(64, 48, Color.BLACK));
		// Before the result arrives the grid still shows 12, even though the store now has 13
		// rows. The gallery does not pick up the new row by itself.
		assertEquals(12, grid(gallery).getAdapter().getItemCount());

		// RESULT_OK is delivered with no data intent, so the gallery has to find the photo itself.
		shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, null);

		// The count is polled rather than read once, since the grid may fill after receiveResult
		// returns.
		waitFor(() -> grid(gallery).getAdapter().getItemCount() == 13);
		boolean shown = false;
		// The new photo's grid position is not fixed, so all 13 positions are searched for its
		// path.
		for (int i = 0; i < 13; i++) {
			shown |= scanned.equals(path(gallery, i));
		}
		assertTrue(shown);

		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
	}
}
