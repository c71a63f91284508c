/*
 * Extends the shared gallery item with one public field; GalleryHelper fills only the inherited
 * fields and leaves timestamp at 0.
 */
package com.telmeLix.customGallery;

import com.lanbetec.helpers.SDCardGallery;

/**
 * A device photo of the older galleries: the same item as SDCardGallery (sdcardPath, id,
 * isSeleted, failed) plus the time it was picked, which orders the selection.
 */
public class CustomGallery extends SDCardGallery {
	public long timestamp;
}
