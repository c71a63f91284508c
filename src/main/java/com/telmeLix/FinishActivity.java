/*
 * Final screen that shows TelmeLix.finishBitmap, with one shared listener for four buttons. Save
 * writes the bitmap as a full-quality PNG twice, once through AndroidFileIO and once into
 * MediaStore, and keeps the MediaStore uri in savedUri. Share reuses that uri and saves first only
 * when there is none. Back sets TelmeLix.backFromFinish and closes the screen. New asks the static
 * editor to open its gallery, then closes the editor and this screen, so setEditor must have run
 * before that tap.
 */
package com.telmeLix;

import java.io.IOException;
import java.io.OutputStream;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.telmeLix.helpers.AndroidFileIO;
import com.telmeLix.helpers.FileIO;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/**
 * Shows the editor's picture (TelmeLix.finishBitmap): save writes it as a PNG and puts it in the
 * device's gallery, share sends it, back returns to the editor, new starts again from the
 * editor's gallery and closes both.
 */
public class FinishActivity extends CMSActivity {

	// the editor that rendered the picture; set right after it starts this screen
	static EditorActivity editor;
	// the saved picture in the media store, null until saved
	Uri savedUri;

	public static void setEditor(EditorActivity editorActivity) {
		// The field is static and holds the last editor set, across every FinishActivity instance.
		editor = editorActivity;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.finishBack) {
				TelmeLix.backFromFinish = true;
				finish();
			} else if (v.getId() == R.id.finishSave) {
				// Each tap writes a new file under a new time-based name; the toast shows whenever
				// savedUri is non-null after the call.
				if (saveImage() != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.finish_saved), Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.finishShare) {
				// Sharing saves at most once, and later shares send the same MediaStore uri.
				if (savedUri == null) {
					saveImage();
				}
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");
				share.putExtra(Intent.EXTRA_STREAM, savedUri);
				// Lets the receiving app read the content uri without its own storage permission.
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(share, getString(R.string.finish_share)));
			} else if (v.getId() == R.id.finishNew) {
				// The editor opens its gallery before it and this screen are finished, so the user
				// lands in that gallery.
				editor.openActivityOnFinish();
				editor.finish();
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish);
		((ImageView) findViewById(R.id.finishImage)).setImageBitmap(TelmeLix.finishBitmap);
		findViewById(R.id.finishBack).setOnClickListener(clickListener);
		findViewById(R.id.finishSave).setOnClickListener(clickListener);
		findViewById(R.id.finishShare).setOnClickListener(clickListener);
		findViewById(R.id.finishNew).setOnClickListener(clickListener);
	}

	/**
	 * Writes the picture as a PNG named by the time into the app's folder, and the same PNG into
	 * the media store so that the gallery shows it. Returns its media store uri, or null when it
	 * could not be written.
	 */
	Uri saveImage() {
		// The name is the current time in milliseconds plus ".png", so saves made in different
		// milliseconds get different names.
		String name = String.valueOf(System.currentTimeMillis()) + ".png";
		FileIO files = new AndroidFileIO(this);
		try {
			OutputStream outStream = files.writeFile(name);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			TelmeLix.finishBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// insert returns the uri of the new media row, which is then opened for writing the
			// same PNG.
			Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream storeStream = getContentResolver().openOutputStream(uri);
			TelmeLix.finishBitmap.compress(Bitmap.CompressFormat.PNG, 100, storeStream);
			storeStream.close();
			// savedUri changes only after both writes finish; an IOException leaves it at its
			// earlier value, which may be null.
			savedUri = uri;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return savedUri;
	}
}
