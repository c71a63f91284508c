/*
 * Drives the app's start in Robolectric. The photos are inserted into the media store as JPEG
 * rows, then the loop follows the activities: each one built is kept only if it does not finish at
 * once; one that finishes is replaced by the activity it started. The last one is drawn through
 * its decor view into a PNG.
 */
package com.telmeLix;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

/**
 * The host's part of starting the app, as a device would (not a test; the default test run
 * leaves it out): grants the storage permission as the user would, puts the photos of a folder
 * into the media store, starts the manifest's launcher activity and each activity that it starts
 * in turn until one stays open, prints that chain and saves a screenshot of the screen where it
 * stays.
 * <p>
 * mvn -q test -Dtest=AppStart [-Dphotos=samples/photos] [-Dscreenshot=target/start.png]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestDevice.grantStorage(app);
		// listFiles returns null for a missing folder or a plain file; then no photos are
		// inserted.
		File[] photos = new File(System.getProperty("photos", "samples/photos")).listFiles();
		for (File photo : photos == null ? new File[0] : photos) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
			// Every file is stored as image/jpeg, whatever its content.
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
				out.write(Files.readAllBytes(photo.toPath()));
			}
		}

		// The manifest's launcher intent; if there is none the loop never runs and activity stays
		// null.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		StringBuilder chain = new StringBuilder();
		Activity activity = null;
		while (intent != null) {
			// The activity class is loaded by name from the intent; asSubclass throws
			// ClassCastException for a class that is not an Activity.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			chain.append(chain.length() == 0 ? "" : " -> ").append(cls.getSimpleName());
			// Only a finishing activity leads on. When BeginActivity finishes and starts
			// NewStartActivity, which stays open, the chain reads "BeginActivity ->
			// NewStartActivity".
			intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
		}
		System.out.println("Started: " + chain);

		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File(System.getProperty("screenshot", "target/start.png"));
		// getAbsoluteFile is needed because a bare name such as "start.png" has no parent, and
		// getParentFile would return null.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
