package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

public class BeginActivity extends Activity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_begin);
		// A photo shared to the app (the manifest takes only image shares) opens in the editor; a
		// share without one goes to the start screen as a launch does.
		if (Intent.ACTION_SEND.equals(getIntent().getAction())
				&& getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null) {
			handleSendImage(getIntent());
			return;
		}
		 // Only the exact, case-sensitive text "YES" opens NewStartActivity; any other value falls
		 // through to OldStartActivity.
		 if (getString(R.string.newStartActivity).equals("YES")) {
			 Intent i = new Intent(this, NewStartActivity.class);
		startActivity(i);
		 } else {
		 Intent i = new Intent(this, OldStartActivity.class);
		 startActivity(i);
		 }
		// This screen only routes, so it finishes at once and Back from the start screen does not
		// land on it.
		finish();
	}
	/**
	 * Opens a shared image directly in the plain editor: stores it as the only path and clears
	 * every special mode flag first.
	 */
	void handleSendImage(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			
			
			String[] allPath = new String[1];
		 
			allPath[0] = getRealPathFromURI(imageUri);
			TelmeLix.allPaths = allPath;
			
			Intent i = new Intent(this, EditorActivity.class);
			i.putExtra("all_path", allPath);
			Settings.getInstance(getApplicationContext()).setBlender(false);
			Settings.getInstance(getApplicationContext()).setMirror(false);
			Settings.getInstance(getApplicationContext()).setPip(false);
			Settings.getInstance(getApplicationContext()).setFaceSwap(false);
			Settings.getInstance(getApplicationContext()).setSplash(false);
			Settings.getInstance(getApplicationContext()).setCollage(false);
			Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);

			startActivity(i);
			finish();
		}
	}

	/**
	 * Falls back to the URI's own path when the resolver returns no cursor, no row or no data
	 * column.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) { 
			return contentURI.getPath();
		} else {
			try {
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (!cursor.moveToFirst() || idx < 0) {
					return contentURI.getPath();
				}
				return cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
	}
}
