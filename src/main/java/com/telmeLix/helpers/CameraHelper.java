/*
 * Works in two steps that share mCurrentPhotoPath. dispatchTakePictureIntent creates an empty JPEG
 * in the album folder, remembers its path and asks the camera app to write there. Once the
 * activity has the camera's result, handleBigCameraPhoto scans that path into the media store.
 * When the activity is a NewMainActivity, it then refreshes that activity's gallery on the UI
 * thread. A second dispatch before handling replaces the first path.
 */
package com.telmeLix.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.telmeLix.R;
import com.telmeLix.customComponents.AlbumStorageDirFactory;
import com.telmeLix.customComponents.BaseAlbumDirFactory;
import com.telmeLix.galleries.NewMainActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a photo with the device's camera app into a new file of the app's album folder, and
 * hands the taken photo to the media scanner. The activity gets the camera's result in its
 * onActivityResult with the request code given to dispatchTakePictureIntent.
 */
public class CameraHelper {

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	public String mCurrentPhotoPath;
	public Bitmap mImageBitmap;
	public AlbumStorageDirFactory mAlbumStorageDirFactory = new BaseAlbumDirFactory();
	Activity activity;

	public CameraHelper(Activity activity) {
		this.activity = activity;
	}

	public void dispatchTakePictureIntent(int actionCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// createTempFile puts a random number between the prefix and the suffix, so two shots
			// within the same second still get distinct files.
			File f = createImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
			// The camera still opens, without EXTRA_OUTPUT; handleBigCameraPhoto then does nothing.
			mCurrentPhotoPath = null;
		}
		activity.startActivityForResult(takePictureIntent, actionCode);
	}

	/**
	 * Sends the taken photo to the media scanner. Once it is in the media store, a gallery of
	 * NewMainActivity reloads so that the photo shows.
	 */
	public void handleBigCameraPhoto() {
		if (mCurrentPhotoPath != null) {
			// The scanner connects while it is being built, so creating this anonymous subclass is
			// all that is needed; the object is not kept.
			new SingleMediaScanner(activity, new File(mCurrentPhotoPath)) {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					// The super call disconnects from the scanner. The refresh is posted to the UI
					// thread because the scan callback may arrive on another thread.
					super.onScanCompleted(path, uri);
					if (activity instanceof NewMainActivity) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((NewMainActivity) activity).refreshGallety();
							}
						});
					}
				}
			};
		}
	}

	private File createImageFile() throws IOException {
		// Names look like IMG_, then year, month and day, an underscore, hour, minute and second,
		// an underscore, a random number, and .jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return File.createTempFile(JPEG_FILE_PREFIX + timeStamp + "_", JPEG_FILE_SUFFIX, getAlbumDir());
	}

	private File getAlbumDir() {
		File storageDir = null;
		// Without mounted external storage this returns null, and createTempFile then places the
		// file in the default temporary directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(activity.getString(R.string.app_name));
			// mkdirs returns false both on failure and when the folder already exists, so exists()
			// tells the two apart.
			if (!storageDir.mkdirs() && !storageDir.exists()) {
				Log.d("CameraSample", "failed to create directory");
				return null;
			}
		}
		return storageDir;
	}
}
