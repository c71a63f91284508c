/*
 * Maps an album name to a folder under the shared public pictures directory; the folder is only
 * named here, not created, so callers such as CameraHelper make it themselves.
 */
package com.telmeLix.customComponents;

import android.os.Environment;

import java.io.File;

/**
 * The album folder of the given name in the device's shared pictures storage.
 */
public class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
