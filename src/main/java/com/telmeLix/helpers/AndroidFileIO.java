/*
 * Implements FileIO over one folder under the external storage root, named from the app_name
 * string. Both methods join the given name onto that folder, and only writeFile touches the disk.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.os.Environment;

import com.telmeLix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files in the app's folder (named after the app) on external storage; writeFile creates the
 * folder when it is missing.
 */
public class AndroidFileIO implements FileIO {

	File folder;

	public AndroidFileIO(Context context) {
		folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
	}

	@Override
	public OutputStream writeFile(String fileName) throws IOException {
		// The mkdirs result is not checked; if the folder can't be made, the failure shows up as
		// the FileOutputStream's IOException.
		folder.mkdirs();
		return new FileOutputStream(returnFile(fileName));
	}

	@Override
	public File returnFile(String fileName) {
		return new File(folder, fileName);
	}
}
