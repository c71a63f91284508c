/*
 * Abstract base whose subclasses map an album name to a storage directory.
 */
package com.telmeLix.customComponents;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
