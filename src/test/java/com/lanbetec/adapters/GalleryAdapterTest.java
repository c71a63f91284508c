/*
 * Tests the selection rules of GalleryAdapter through a GalleryView in a blank Robolectric
 * activity. setUp gives each test a 3-column grid with check marks shown and records every
 * GalleryInterface callback as a string in events, so the asserts check both the order of the
 * callbacks and the selection they leave. The helpers idle the main looper and measure and lay out
 * the grid by hand, because no view holder exists until that is done. tap, layout and waitFor are
 * static and public, so other tests can drive a grid the same way.
 */
package com.lanbetec.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import android.app.*;
import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.*;
import android.view.View;

import com.lanbetec.R;
import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.GalleryItem;
import com.telmeLix.TestDevice;

/** The selection rules that GalleryAdapter runs on a tap, as a GalleryView reports them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAdapterTest {

	Activity activity;
	GalleryView view;
	List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new GalleryView(activity);
		view.setLayoutManager(new GridLayoutManager(activity, 3));
		view.setDisplayChech(true);
		activity.setContentView(view);
		view.setGalleryInterface(new GalleryView.GalleryInterface() {
			public void onItemSelected(GalleryItem item, int position) { events.add("select " + position); }
			public void onItemDeselected(GalleryItem item, int position) { events.add("deselect " + position); }
			public void clickOnErrorImage(GalleryItem item, int position) { events.add("error " + position); }
			public void selectedItemsOverflow(GalleryItem item, int position) { events.add("overflow " + position); }
			public void maxSelectedItemsReached(GalleryItem item, int position) { events.add("max " + position); }
		});
	}

	@Test
	public void multiSelectReportsErrorImagesMaximumAndOverflow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestDevice.grantStorage(app);
		// Three readable photos and one unreadable file give four items. The media store decides
		// their order, so the broken position is found below by its failed flag.
		TestDevice.insertSome(app, 3);
		insertUnreadable(app);
		view.setMultiSelect(true);
		view.setMaxSelected(2);
		view.displayImagesFromSDCard(activity, GalleryView.IMAGE_LOADER);
		GalleryAdapter adapter = (GalleryAdapter) view.getAdapter();
		layout(view);
		// Waits for loading to mark the unreadable item failed; the positions below depend on it.
		waitFor(() -> adapter.data.stream().anyMatch(item -> item.failed));
		int broken = 0;
		while (!adapter.data.get(broken).failed) {
			broken++;
		}
		// The other three positions, in order after the broken one: broken 2 gives a 3, b 0 and c
		// 1.
		int a = (broken + 1) % 4, b = (broken + 2) % 4, c = (broken + 3) % 4;

		// broken reports only an error; a and b are selected, and b, which reaches the maximum of
		// 2, also reports max; c reports overflow and stays unselected; a second tap on a
		// deselects it.
		for (int position : new int[] { broken, a, b, c, a }) {
			tap(view, position);
		}

		assertEquals(Arrays.asList("error " + broken, "select " + a, "select " + b, "max " + b, "overflow " + c,
				"deselect " + a), events);
		assertFalse(adapter.data.get(c).isSeleted);
		assertEquals(Collections.singletonList(adapter.data.get(b)), view.getSelectedItems());
		assertEquals(View.VISIBLE, check(view, b).getVisibility());
		assertEquals(View.GONE, check(view, a).getVisibility());
	}

	@Test
	public void singleSelectReplacesItsOneSelection() {
		// Bitmaps given directly need no loading, so nothing is waited for.
		view.displayBitmaps(new ArrayList<>(Collections.nCopies(3, TestDevice.solid(8, 8, Color.RED))));
		GalleryAdapter adapter = (GalleryAdapter) view.getAdapter();

		tap(view, 0);
		tap(view, 1);

		// Selecting 1 reports no deselect of 0, yet 0 is cleared, as the asserts below show.
		assertEquals(Arrays.asList("select 0", "select 1"), events);
		assertFalse(adapter.data.get(0).isSeleted);
		assertEquals(Collections.singletonList(adapter.data.get(1)), view.getSelectedItems());
	}

	@Test
	public void selectAllAndDeselectAllHoldEveryItemOrNone() {
		view.displayBitmaps(new ArrayList<>(Collections.nCopies(4, TestDevice.solid(8, 8, Color.RED))));
		view.selectAll();
		// The selection equals the data in the same order.
		assertEquals(((GalleryAdapter) view.getAdapter()).data, view.getSelectedItems());
		view.deselectAll();
		assertTrue(view.getSelectedItems().isEmpty());
	}

	@Test
	public void aFolderShowsOnlyThePhotosInIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestDevice.grantStorage(app);
		// The folder that insertSome put its photos in, found from the first returned path.
		File pictures = new File(TestDevice.insertSome(app, 2)[0]).getParentFile();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "camera.jpg");
		// A third photo in another folder: all folders show 3 items, the first folder only its 2.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
			// One byte is enough; only the media store row is counted.
			out.write(1);
		}

		view.displayImagesFromSDCard(activity, GalleryView.IMAGE_LOADER);
		assertEquals(3, view.getAdapter().getItemCount());
		view.displayImagesFromFolderOnSDCard(Uri.fromFile(pictures), activity, GalleryView.IMAGE_LOADER);
		assertEquals(2, view.getAdapter().getItemCount());
	}

	/** Puts a file that is no photo into the media store. */
	public static void insertUnreadable(Application app) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "broken.jpg");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
			// Bytes that no image decoder reads, so the item's load fails.
			out.write("not a photo".getBytes());
		}
	}

	/** Taps the picture of the item at position, laying the grid out first as a frame would. */
	public static void tap(RecyclerView grid, int position) {
		// Scrolling first makes the item bound once the grid is laid out; otherwise
		// findViewHolderForAdapterPosition would return null.
		grid.scrollToPosition(position);
		layout(grid);
		grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgQueue).performClick();
	}

	static void layout(RecyclerView grid) {
		// Runs posted work first, then lays the grid out at a fixed 480 x 800 so the same rows are
		// bound in every run.
		shadowOf(Looper.getMainLooper()).idle();
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
	}

	static View check(RecyclerView grid, int position) {
		layout(grid);
		return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgCheck);
	}

	/** Runs the main looper until done holds (other threads post their work to it). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about 5 seconds; the final assert fails the test if done
		// never holds.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
