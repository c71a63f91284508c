/*
 * SDCardImageLoaderGalleryAdapter reads only sdcardPath of these fields and loads it as a file.
 */
package com.lanbetec.helpers;

import android.net.Uri;

/**
 * A photo on the device: its file path, its media store id and its thumbnail Uri.
 */
public class SDCardGallery extends GalleryItem {
	public String sdcardPath;
	public int id;
	public Uri myUri;
}
