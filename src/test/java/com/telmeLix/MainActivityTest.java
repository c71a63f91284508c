/*
 * Drives MainActivity, the photo picker that OldStartActivity leads to, over twelve photos that
 * setUp() inserts. open() clicks one of the old start buttons only to set the mode in the settings
 * and statics. It then drops the intent that click started and builds a fresh MainActivity whose
 * gallery has filled. The tests tap grid positions and check where the picked paths go, the
 * selection limits and their toasts, the camera capture and saveImage().
 */
package com.telmeLix;

import static com.lanbetec.adapters.GalleryAdapterTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanbetec.adapters.GalleryAdapterTest;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/** The older picker that OldStartActivity opens, in each mode that its buttons set. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Application app;
	/**
	 * Paths of the inserted photos; the grid lists them newest first, so position 0 shows
	 * paths[11] and position 1 shows paths[10].
	 */
	String[] paths;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Marked as mounted before the photos are inserted and before the camera test makes its
		// file under the public Pictures directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestDevice.grantStorage(app);
		paths = TestDevice.insertSome(app, 12);
		TelmeLix.isCameraOn = false;
	}

	/**
	 * MainActivity with its photos listed, in the mode that this button of OldStartActivity sets (0
	 * free edit, 1 blender, 2 mirror, 3 pip, 4 face swap, 5 splash, 6 collage, 7 background eraser).
	 */
	MainActivity open(int mode) throws Exception {
		int[] buttons = { R.id.freeEdit, R.id.blender, R.id.mirror, R.id.pip, R.id.faceSwap, R.id.splash,
				R.id.collage, R.id.backgroundEraser };
		// Fresh settings on every call, so a second open() does not inherit the previous mode's
		// flags.
		TestDevice.freshSettings();
		OldStartActivity home = Robolectric.buildActivity(OldStartActivity.class).setup().get();
		home.findViewById(buttons[mode]).performClick();
		// MainActivity (collage: ChoseCollageActivity, which sets no mode), built below
		shadowOf(home).getNextStartedActivity();
		TelmeLix.isStartedFromEditor = false; // the editor of an earlier pick closed
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list fills after setup, so taps before this wait would find an empty grid.
		waitFor(() -> main.adapter.getItemCount() > 0);
		TestDevice.assertNoLooperLeft();
		return main;
	}

	/**
	 * Taps happen in the given order, which decides which tap a limit refuses.
	 */
	static void tap(MainActivity main, int... positions) {
		for (int position : positions) {
			GalleryAdapterTest.tap((RecyclerView) main.findViewById(R.id.gridGallery), position);
		}
	}

	@Test
	public void eachModeGoesWhereItsCodeSays() throws Exception {
		Class<?>[] screens = { EditorActivity.class, BlenderEditorActivity.class, MirrorEditorActivity.class,
				PipEditorActivity.class, SelectFacesActivity.class, ColorSplashActivity.class, null,
				EraseBackgroundActivity.class };
		GalleryCollageActivity.numOfBitmaps = 1; // a collage of one cell asks for its photo
		for (int mode = 0; mode < 8; mode++) {
			MainActivity main = open(mode);
			tap(main, 0);
			String[] picked = { paths[11] }; // newest first
			if (mode < 2) { // free edit and blender go on with OK, blender's only at two photos
				assertEquals(mode == 0 ? View.VISIBLE : View.GONE, main.findViewById(R.id.btnGalleryOk).getVisibility());
				tap(main, 1);
				// OK after the second tap, position 1 (paths[10]), starts the editor with both
				// photos.
				main.findViewById(R.id.btnGalleryOk).performClick();
				picked = new String[] { paths[11], paths[10] };
			}

			Intent next = shadowOf(main).getNextStartedActivity();
			if (mode == 6) { // collage: the paths go back to the caller
				assertNull(next);
				assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
			} else {
				// screens[mode] is read only for modes other than collage, so its null entry is
				// never used.
				assertEquals(screens[mode].getName(), next.getComponent().getClassName());
				// The picked paths travel under "all_path" in tap order.
				assertArrayEquals(picked, next.getStringArrayExtra("all_path"));
			}
			// The same paths also end up in the static TelmeLix.allPaths.
			assertArrayEquals(picked, TelmeLix.allPaths);
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void aSecondBlenderPickStartsFromNoPhoto() throws Exception {
		for (int pick = 0; pick < 2; pick++) {
			// Each pass opens a fresh picker; OK staying gone after one tap shows that the first
			// pass's selection was not kept.
			MainActivity main = open(1);
			tap(main, 0);
			assertEquals(View.GONE, main.findViewById(R.id.btnGalleryOk).getVisibility());
			tap(main, 1);
			main.findViewById(R.id.btnGalleryOk).performClick();

			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(BlenderEditorActivity.class.getName(), next.getComponent().getClassName());
			assertArrayEquals(new String[] { paths[11], paths[10] }, next.getStringArrayExtra("all_path"));
		}
	}

	@Test
	public void selectionLimitsAndTheirToasts() throws Exception {
		GalleryAdapterTest.insertUnreadable(app); // the newest
		MainActivity main = open(0);
		// Position 0 is the unreadable photo, so the tap is refused with the error toast.
		tap(main, 0);
		assertEquals(main.getString(R.string.error_photos), ShadowToast.getTextOfLatestToast());
		// Eleven readable photos are tapped; the eleventh goes over the limit of ten and is
		// refused.
		tap(main, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		assertEquals(main.getString(R.string.MoreThen10PhotosSelectedMessage), ShadowToast.getTextOfLatestToast());
		assertEquals(10, main.adapter.getSelected().size());

		main = open(1);
		// In blender mode the third tap is refused, leaving two selected.
		tap(main, 1, 2, 3);
		assertEquals(main.getString(R.string.MoreThen2PhotosSelectedMessage), ShadowToast.getTextOfLatestToast());
		assertEquals(2, main.adapter.getSelected().size());
	}

	@Test
	public void cameraTakesIntoTheAlbumAndCancelDeletesTheFile() throws Exception {
		MainActivity main = open(0);
		main.findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The capture writes to the file whose path comes from the EXTRA_OUTPUT Uri.
		File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				app.getString(R.string.app_name)), photo.getParentFile());
		// The file already exists before the camera returns, so a cancel has to delete it.
		assertTrue(photo.exists());

		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

		assertFalse(photo.exists());
	}

	@Test
	public void saveImageWritesAPngByTimeOrTheShareJpg() throws Exception {
		MainActivity main = open(0);
		File saved = main.saveImage(TestDevice.solid(30, 20, Color.BLUE), false);
		File shared = main.saveImage(TestDevice.solid(40, 10, Color.RED), true);

		// A normal save is named by digits alone, while a share save always uses the same hidden
		// name.
		assertTrue(saved.getName().matches("\\d+\\.png"));
		assertEquals(".share.jpg", shared.getName());
		// Checking the width of one file and the height of the other tells the two bitmaps apart.
		assertEquals(30, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		assertEquals(10, BitmapFactory.decodeFile(shared.getPath()).getHeight());
	}
}
