/*
 * A gallery item whose picture is a drawable resource id, shown by ResourcesGalleryAdapter.
 */
package com.lanbetec.helpers;

public class ResourceGallery extends GalleryItem {
	public int resourceId;
}
