/*
 * Runs the free editor from the start screen through the gallery, editing and FinishActivity, then
 * checks the footer's slot layout and click dispatch, aspect sizing and how filters replace one
 * another. Galleries are driven by pick() and editors by open(), which also gives window focus and
 * drains the main looper; choosers are AlertDialogs answered by item index through choose(). Main
 * buttons are found by the type in their tag rather than by slot, because the slots shift with the
 * mode. TelmeLix statics carry state between screens, so setUp resets the ones the tests read.
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.*;

import com.lanbetec.adapters.GalleryAdapterTest;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.blender.BlenderArea;
import com.telmeLix.models.Settings;

/** Free edit from the gallery to FinishActivity, and the rules of the editor's footer, aspects and filters. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestDevice.grantStorage(app);
		TestDevice.freshSettings();
		// backFromEditor must start false so that the final check shows that leaving the editor
		// set it.
		TelmeLix.backFromEditor = false;
		TelmeLix.finishBitmap = null;
		TelmeLix.CURRENT_BACKGROUND = Color.WHITE;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The gallery of this intent with the photos at these positions picked and OK tapped. */
	static Activity pick(Intent intent, int... positions) {
		// idle runs what setup posted, so the grid has its tiles before the taps.
		Activity gallery = Robolectric.buildActivity(FreeHandGallery.class, intent).setup().get();
		idle();
		RecyclerView grid = gallery.findViewById(R.id.gridGallery);
		for (int position : positions) {
			GalleryAdapterTest.tap(grid, position);
		}
		// OK either starts the editor or, when the gallery was opened for a result, finishes with
		// one; each caller reads whichever it expects.
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		return gallery;
	}

	static <T extends EditorActivity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		// Window focus is given and the looper drained before the editor is returned, so its
		// picture and sizes are in place when the test reads them.
		controller.windowFocusChanged(true);
		idle();
		return controller.get();
	}

	/** Taps the main button of this type. */
	static void tapMain(EditorActivity editor, int type) {
		// Slots 0 to 6 are searched, and the null check skips untagged slots before the tag is
		// unboxed, which would otherwise throw.
		for (int i = 0; i <= 6; i++) {
			if (editor.getImageViewByNumber(i, true).getTag() != null
					&& (Integer) editor.getImageViewByNumber(i, true).getTag() == type) {
				editor.getImageViewByNumber(i, true).performClick();
				return;
			}
		}
		// When no slot carries the type, the test fails here rather than clicking nothing.
		throw new AssertionError("no main button " + type);
	}

	/** Picks item `which` of the chooser that is open. */
	static void choose(int which) {
		// Takes the most recent dialog, so this works only right after the tap that opened the
		// chooser.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
		idle();
	}

	static void assertNear(int expected, int actual) {
		// Alpha is not compared, and each color channel may differ by up to 3.
		assertEquals(Color.red(expected), Color.red(actual), 3);
		assertEquals(Color.green(expected), Color.green(actual), 3);
		assertEquals(Color.blue(expected), Color.blue(actual), 3);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void freeEditFromTheGalleryToFinish() throws Exception {
		// Three photos are inserted: two are picked now and the third is added later from the
		// editor.
		TestDevice.insertSome(app, 3);
		NewStartActivity home = Robolectric.buildActivity(NewStartActivity.class).setup().get();
		// The start screen's launch intent is handed to pick(), which builds FreeHandGallery with
		// it.
		home.onClick(0);
		Activity gallery = pick(shadowOf(home).getNextStartedActivity(), 0, 1);
		Intent toEditor = shadowOf(gallery).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), toEditor.getComponent().getClassName());
		EditorActivity editor = open(EditorActivity.class, toEditor);

		// both photos are on workArea, side by side
		BlenderArea area = (BlenderArea) editor.workArea;
		// The two picks become two BlenderArea images, and their first pixels differ because they
		// come from different photos.
		assertEquals(2, area.images.size());
		int width = editor.centerContainer.getWidth(), height = editor.centerContainer.getHeight();
		assertEquals(width, height); // the first aspect, 1:1
		Bitmap first = area.images.get(0).b, second = area.images.get(1).b;
		assertNotEquals(first.getPixel(1, 1), second.getPixel(1, 1));

		// a drag moves the photo under the finger (the left one), which becomes the last touched
		float x = area.images.get(0).x;
		touch(area, MotionEvent.ACTION_DOWN, width / 4f, height / 2f);
		touch(area, MotionEvent.ACTION_MOVE, width / 4f + 10, height / 2f + 5);
		touch(area, MotionEvent.ACTION_UP, width / 4f + 10, height / 2f + 5);
		// The touched image becomes getLastImage(), which the filter below applies to.
		assertSame(first, area.getLastImage().b);
		assertEquals(x + 10, area.getLastImage().x, 0.01f);

		// a filter (Grey) changes its pixels
		tapMain(editor, TelmeLix.FILTER);
		// Item 1 of the filter chooser is grey, so a pixel's channels end up within 2 of each
		// other.
		choose(1);
		int grey = area.getLastImage().b.getPixel(1, 1);
		assertNotEquals(first.getPixel(1, 1), grey);
		assertEquals(Color.red(grey), Color.green(grey), 2);
		assertEquals(Color.green(grey), Color.blue(grey), 2);

		// an aspect (16:9) resizes the picture; a background color (black) shows behind the photos
		tapMain(editor, TelmeLix.ASPECT);
		// Item 3 of the aspect chooser is 16:9, in the order eachAspectIsTheLargestThatFits lists;
		// item 1 of the background chooser gives the black checked later at pixel 0,0 of the
		// finished picture.
		choose(3);
		assertEquals(16 / 9f, (float) editor.centerContainer.getWidth() / editor.centerContainer.getHeight(), 0.02f);
		tapMain(editor, TelmeLix.BACKGROUND);
		choose(1);

		// added photos join the picture
		tapMain(editor, TelmeLix.ADD_PHOTO);
		// The add-photo button starts the gallery for a result, and the same intent goes back to
		// receiveResult so the request matches.
		Intent toGallery = shadowOf(editor).getNextStartedActivityForResult().intent;
		Activity more = pick(toGallery, 2);
		// Opened for a result, the gallery finishes instead of starting an editor, and its result
		// intent carries the added path.
		assertTrue(more.isFinishing());
		shadowOf(editor).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(more).getResultIntent());
		idle();
		assertEquals(3, area.images.size());
		// allPath grows to three with the added photo.
		assertEquals(3, editor.allPath.length);

		// finish: FinishActivity shows the composed picture
		editor.buttonFinish.performClick();
		Intent toFinish = shadowOf(editor).getNextStartedActivity();
		assertEquals(FinishActivity.class.getName(), toFinish.getComponent().getClassName());
		Bitmap picture = TelmeLix.finishBitmap;
		// The finished picture has the container's width at the 16:9 aspect.
		assertEquals(editor.centerContainer.getWidth(), picture.getWidth());
		assertEquals(Color.BLACK, picture.getPixel(0, 0));
		// The drag moved the first photo to the end of the list, and the added photo went after
		// it, so the first photo now sits at index 1; nativeBitmap still holds its unfiltered
		// bitmap.
		BlenderArea.Img moved = area.images.get(1);
		assertSame(first, moved.nativeBitmap);
		// the grey photo, near its top (the added photo may lie over its lower part)
		float half = moved.height * moved.scale / 2
				* Math.max((float) picture.getWidth() / moved.width, (float) picture.getHeight() / moved.height);
		// half is half the photo's drawn height in picture pixels, its height times scale rescaled
		// by the larger picture-to-photo ratio, and x and y are offsets from the centre, so the
		// sample lies 3 pixels below the photo's top edge; for example height 200, scale 1 and
		// ratio 2 give half = 200.
		assertNear(grey, picture.getPixel(Math.round(picture.getWidth() / 2f + moved.x),
				Math.round(picture.getHeight() / 2f + moved.y - half + 3)));
		FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, toFinish).setup().get();

		// save leaves a readable PNG in the media store; share sends it
		finish.findViewById(R.id.finishSave).performClick();
		// savedUri is set by the save click, and its media store row gives the file path and the
		// MIME type.
		Uri saved = finish.savedUri;
		String path;
		try (Cursor cursor = app.getContentResolver().query(saved,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE }, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			path = cursor.getString(0);
			assertEquals("image/png", cursor.getString(1));
		}
		// Decoding the file shows the PNG is readable and matches the picture in width and at
		// pixel 0,0.
		Bitmap read = BitmapFactory.decodeFile(path);
		assertEquals(picture.getWidth(), read.getWidth());
		assertEquals(picture.getPixel(0, 0), read.getPixel(0, 0));
		finish.findViewById(R.id.finishShare).performClick();
		// Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent, which must carry
		// the saved URI as its stream.
		Intent send = shadowOf(finish).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));

		// back asks first, and leaves on yes
		editor.buttonBack.performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.getString(R.string.GoBackFromEditorMessage), shadowOf(question).getMessage().toString());
		// The negative answer leaves the editor open, and the second back asks again.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(editor.isFinishing());
		editor.buttonBack.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());
		// Leaving with yes also sets TelmeLix.backFromEditor.
		assertTrue(TelmeLix.backFromEditor);
	}

	/** A mode editor as the blender and mirror editors are: it records what the base hands it. */
	public static class ModeEditor extends EditorActivity {
		/**
		 * -100 marks that clickedOnSomethingElse was never called, and selected counts calls to
		 * selectSpecificType.
		 */
		int clickedType = -100, selected;

		@Override
		public void clickedOnSomethingElse(View v, int type) {
			clickedType = type;
		}

		@Override
		public void selectSpecificType() {
			selected++;
		}
	}

	/**
	 * The paths that insertSome returns go in as all_path, so the editor opens without a gallery.
	 */
	static Intent photos(Application app, int n) throws Exception {
		return new Intent().putExtra("all_path", TestDevice.insertSome(app, n));
	}

	@Test
	public void footerMainButtonsAndDispatch() throws Exception {
		// With the blender off and the mirror on, the editor runs in mirror mode; these settings
		// still hold for the free editor opened at the end.
		Settings.getInstance(app).setBlender(false);
		Settings.getInstance(app).setMirror(true);
		ModeEditor editor = open(ModeEditor.class, photos(app, 1));
		// the mode's own button in slot 0, then the formats, each tagged with its type
		int[] tags = { TelmeLix.MIRROR, TelmeLix.FILTER, TelmeLix.BACKGROUND, TelmeLix.ASPECT, TelmeLix.ADD_PHOTO };
		for (int i = 0; i < tags.length; i++) {
			assertEquals(tags[i], editor.getImageViewByNumber(i, true).getTag());
		}
		// Only five main slots are used in this mode, and slot 5 is hidden.
		assertEquals(View.GONE, editor.getImageViewByNumber(tags.length, true).getVisibility());

		// the mode's button goes to clickedOnSomethingElse with currentImage set to it
		editor.currentMainType = TelmeLix.MIRROR;
		editor.getImageViewByNumber(0, true).performClick();
		assertEquals(TelmeLix.MIRROR, editor.clickedType);
		assertSame(editor.getImageViewByNumber(0, true), editor.currentImage);
		assertEquals(TelmeLix.MIRROR, editor.previousMainType);

		// a format's main button becomes the current type, and its chooser returns to the mode when it closes
		tapMain(editor, TelmeLix.FILTER);
		// A format button leaves previousMainType at the mode and takes currentMainType for
		// itself.
		assertEquals(TelmeLix.MIRROR, editor.previousMainType);
		assertEquals(TelmeLix.FILTER, editor.currentMainType);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		idle();
		// Dismissing the chooser called selectSpecificType once, handing control back to the mode.
		assertEquals(1, editor.selected);

		// a tool button with a tag of the mode's goes to clickedOnSomethingElse, not changing the main type
		editor.getImageViewByNumber(1, false).setTag(TelmeLix.MIRROR_NEXT);
		editor.getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
		editor.getImageViewByNumber(1, false).performClick();
		assertEquals(TelmeLix.MIRROR_NEXT, editor.clickedType);
		assertEquals(TelmeLix.MIRROR, editor.previousMainType);

		// free edit has no mode button: the formats start at slot 0
		Settings.getInstance(app).setMirror(false);
		EditorActivity free = open(EditorActivity.class, photos(app, 1));
		assertEquals(TelmeLix.FILTER, free.getImageViewByNumber(0, true).getTag());
	}

	@Test
	public void eachAspectIsTheLargestThatFits() throws Exception {
		EditorActivity editor = open(EditorActivity.class, photos(app, 1));
		// The parent is the space the picture may take, and each aspect must fill it along one
		// side.
		View space = (View) editor.centerContainer.getParent();
		int spaceWidth = space.getWidth(), spaceHeight = space.getHeight();
		String[] aspects = { "1:1", "4:3", "3:4", "16:9" };
		for (int i = 0; i < aspects.length; i++) {
			tapMain(editor, TelmeLix.ASPECT);
			// Chooser items 0 to 3 are 1:1, 4:3, 3:4 and 16:9.
			choose(i);
			String[] sides = aspects[i].split(":");
			int width = editor.centerContainer.getWidth(), height = editor.centerContainer.getHeight();
			// The ratio is compared within 0.01, which allows for whole-pixel rounding of the
			// sides.
			assertEquals(Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]), (float) width / height, 0.01f);
			assertTrue(width <= spaceWidth && height <= spaceHeight);
			assertTrue(width == spaceWidth || height == spaceHeight);
			// workArea follows the container's width after each change.
			assertEquals(width, ((BlenderArea) editor.workArea).getWidth());
		}
	}

	@Test
	public void aFilterReplacesTheOneBefore() throws Exception {
		EditorActivity editor = open(EditorActivity.class, photos(app, 1));
		BlenderArea.Img img = ((BlenderArea) editor.workArea).getLastImage();
		// A pixel of the single photo, read before any filter.
		int original = img.b.getPixel(2, 2);
		tapMain(editor, TelmeLix.FILTER);
		choose(3); // Negative
		int negative = img.b.getPixel(2, 2);
		assertNotEquals(original, negative);
		tapMain(editor, TelmeLix.FILTER);
		choose(3); // Negative again: the same picture, not the original back
		// A filter works from the unfiltered bitmap, not from the current one, so a second
		// negative does not invert the pixel back.
		assertEquals(negative, img.b.getPixel(2, 2));
		tapMain(editor, TelmeLix.FILTER);
		choose(0); // Original
		assertEquals(original, img.b.getPixel(2, 2));
		// nativeBitmap keeps the unfiltered bitmap that choosing item 0 brings back.
		assertNotNull(img.nativeBitmap);
	}
}
