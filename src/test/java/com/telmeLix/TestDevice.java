/*
 * Sets up device state for the Robolectric tests, working through the content resolver, the shadow
 * application and reflection. freshSettings clears the cached Settings singleton, so the next
 * getInstance builds a new one from the file. insert writes a JPEG into the media store and reads
 * back the DATA path that the store gave that row, so the gallery tests can compare that path with
 * what a gallery shows. assertNoLooperLeft is meant to run after a test, when only leftover
 * threads should still be looping.
 */
package com.telmeLix;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.telmeLix.models.Settings;

/**
 * The device around the app: the user's permissions, photos in the media store as the camera or a
 * download would put them, and the settings a new process reads.
 */
public class TestDevice {

	/** The settings as a new process reads them: the Settings singleton is built again from its file. */
	public static void freshSettings() throws Exception {
		// The field is private and static, so it is reached by reflection and set with a null
		// target. After that, the next Settings.getInstance call builds a new instance instead of
		// returning the cached one.
		Field instance = Settings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Fails while a thread that the app started still runs a looper of its own. */
	public static void assertNoLooperLeft() throws InterruptedException {
		// Every live thread is checked. A thread counts as left over only when its stack is inside
		// Looper.loop and also has a frame from a com.telmeLix. class.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			String stack = Arrays.toString(thread.getValue());
			if (stack.contains("android.os.Looper.loop(") && stack.contains("com.telmeLix.")) {
				// The thread gets up to one second to end. If it is still alive, the failure
				// message is its stack from the first app frame on.
				thread.getKey().join(1000);
				assertFalse(stack.substring(stack.indexOf("com.telmeLix.")), thread.getKey().isAlive());
			}
		}
	}

	/** Grants the storage permission, as the device's user would. */
	public static void grantStorage(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	/** A plain photo of one color. */
	public static Bitmap solid(int width, int height, int color) {
		// ARGB_8888 keeps the full color, alpha included, when eraseColor fills every pixel.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Inserts the bitmap as a JPEG into the media store and returns the file path it got. */
	public static String insert(Application app, String name, Bitmap bitmap) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
			// JPEG at quality 95 is lossy, so the decoded pixels can differ slightly from the
			// color that was passed in.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		try (Cursor cursor = app.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			// The row was inserted just above, so the cursor is expected to hold exactly that row;
			// the DATA column holds its file path.
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	/** Inserts n photos of distinct colors; returns their paths in insertion order. */
	public static String[] insertSome(Application app, int n) throws Exception {
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA };
		String[] paths = new String[n];
		for (int i = 0; i < n; i++) {
			// Colors cycle through the six in the array, so for n = 12 photo0 and photo6 are both
			// red. Every photo is 64 x 48.
			paths[i] = insert(app, "photo" + i + ".jpg", solid(64, 48, colors[i % colors.length]));
		}
		return paths;
	}
}
