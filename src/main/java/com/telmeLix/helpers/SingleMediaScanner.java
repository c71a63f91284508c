/*
 * Drives one scan through the connection's callbacks: the constructor connects,
 * onMediaScannerConnected starts the scan, and onScanCompleted disconnects. A subclass that
 * overrides onScanCompleted must call super to release the connection.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Connects to the media scanner as soon as it is built, scans its one file into the media store
 * and disconnects when the scan is done.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection mMs;
	private File mFile;

	public SingleMediaScanner(Context context, File f) {
		mFile = f;
		mMs = new MediaScannerConnection(context, this);
		mMs.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner work out the type from the file extension.
		mMs.scanFile(mFile.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mMs.disconnect();
	}
}
