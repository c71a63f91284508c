package com.telmeLix.galleries;

import static com.lanbetec.adapters.GalleryAdapterTest.tap;
import static com.lanbetec.adapters.GalleryAdapterTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.lanbetec.adapters.GalleryAdapter;
import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.SDCardGallery;
import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.ColorSplashActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.MirrorEditorActivity;
import com.telmeLix.NewStartActivity;
import com.telmeLix.PipEditorActivity;
import com.telmeLix.R;
import com.telmeLix.SelectFacesActivity;
import com.telmeLix.TestPhotos;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

/** The galleries that the home screen's buttons open: they pick photos and hand them on. */
@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestPhotos.grantStorage(app);
		TestPhotos.insertSome(app, 12);
		Settings.getInstance(app).setSinglePhoto(false);
		TelmeLix.allPaths = null;
		TelmeLix.isCameraOn = false;
	}

	/** The gallery that the home screen's button with this tag opens. */
	NewMainActivity open(int tag) throws Exception {
		NewStartActivity start = Robolectric.buildActivity(NewStartActivity.class).setup().get();
		start.onClick(tag);
		Intent intent = shadowOf(start).getNextStartedActivity();
		return (NewMainActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	@Test
	public void freeEditTakesUpToTenWithOkAfterTheFirst() throws Exception {
		NewMainActivity gallery = open(0);
		GalleryView grid = (GalleryView) view(gallery, R.id.gridGallery);
		assertEquals(12, grid.getAdapter().getItemCount());
		assertEquals(View.GONE, view(gallery, R.id.btnGalleryOk).getVisibility());
		tap(grid, 0);
		assertEquals(View.VISIBLE, view(gallery, R.id.btnGalleryOk).getVisibility());
		for (int i = 1; i <= 10; i++) {
			tap(grid, i);
		}
		assertEquals(gallery.getString(R.string.MoreThenXPhotosSelectedMessage), ShadowToast.getTextOfLatestToast());
		assertEquals(10, grid.getSelectedItems().size());

		view(gallery, R.id.btnGalleryOk).performClick();

		Intent next = shadowOf(gallery).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
		String[] picked = new String[10];
		for (int i = 0; i < 10; i++) {
			picked[i] = path(grid, i);
		}
		assertArrayEquals(picked, next.getStringArrayExtra("all_path"));
		assertArrayEquals(picked, TelmeLix.allPaths);
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void blenderTakesExactlyTwo() throws Exception {
		NewMainActivity gallery = open(1);
		GalleryView grid = (GalleryView) view(gallery, R.id.gridGallery);
		assertEquals(View.VISIBLE, view(gallery, R.id.infoTextView).getVisibility());
		tap(grid, 0);
		assertEquals(View.GONE, view(gallery, R.id.btnGalleryOk).getVisibility());
		tap(grid, 1);
		assertEquals(View.VISIBLE, view(gallery, R.id.btnGalleryOk).getVisibility());
		assertEquals(View.GONE, view(gallery, R.id.infoTextView).getVisibility());
		tap(grid, 2);
		assertEquals(2, grid.getSelectedItems().size());

		view(gallery, R.id.btnGalleryOk).performClick();

		Intent next = shadowOf(gallery).getNextStartedActivity();
		assertEquals(BlenderEditorActivity.class.getName(), next.getComponent().getClassName());
		assertArrayEquals(new String[] { path(grid, 0), path(grid, 1) }, next.getStringArrayExtra("all_path"));
	}

	@Test
	public void onePhotoGalleriesGoOnAtTheFirstTap() throws Exception {
		Object[][] kinds = { { 2, MirrorEditorActivity.class }, { 3, PipEditorActivity.class },
				{ 4, SelectFacesActivity.class }, { 5, ColorSplashActivity.class }, { 7, EraseBackgroundActivity.class } };
		for (Object[] kind : kinds) {
			NewMainActivity gallery = open((Integer) kind[0]);
			GalleryView grid = (GalleryView) view(gallery, R.id.gridGallery);
			tap(grid, 3);

			Intent next = shadowOf(gallery).getNextStartedActivity();
			assertEquals(((Class<?>) kind[1]).getName(), next.getComponent().getClassName());
			assertArrayEquals(new String[] { path(grid, 3) }, next.getStringArrayExtra("all_path"));
			assertArrayEquals(new String[] { path(grid, 3) }, TelmeLix.allPaths);
		}
	}

	@Test
	public void withoutStartNewActivityOnlyTheResultIsSet() {
		// As the mirror editor asks for another photo.
		NewMainActivity.CURRENT_MAX_SELECT = 1;
		Intent intent = new Intent(app, MirrorGallery.class).putExtra("startNewActivity", false);
		NewMainActivity gallery = Robolectric.buildActivity(MirrorGallery.class, intent).setup().get();
		GalleryView grid = (GalleryView) view(gallery, R.id.gridGallery);
		tap(grid, 0);

		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		assertArrayEquals(new String[] { path(grid, 0) }, shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void photoTakenWithTheCameraShowsAndBackClosesTheGallery() throws Exception {
		NewMainActivity gallery = open(0);
		GalleryView grid = (GalleryView) view(gallery, R.id.gridGallery);
		view(gallery, R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				app.getString(R.string.app_name)), photo.getParentFile());

		// The camera app writes the photo; the device's media scanner (which this host lacks) then
		// puts it in the media store.
		Bitmap taken = TestPhotos.solid(64, 48, Color.BLACK);
		try (OutputStream out = new FileOutputStream(photo)) {
			taken.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		String scanned = TestPhotos.insert(app, photo.getName(), taken);
		assertEquals(12, grid.getAdapter().getItemCount());
		shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, null);

		waitFor(() -> grid.getAdapter().getItemCount() == 13);
		boolean shown = false;
		for (int i = 0; i < 13; i++) {
			shown |= scanned.equals(path(grid, i));
		}
		assertTrue(shown);
		assertEquals(false, TelmeLix.isCameraOn);

		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
	}

	static String path(GalleryView grid, int position) {
		return ((SDCardGallery) ((GalleryAdapter) grid.getAdapter()).data.get(position)).sdcardPath;
	}
}
