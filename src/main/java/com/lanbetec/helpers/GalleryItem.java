/*
 * Flags shared by every gallery item type; the adapters read and change both of them directly.
 */
package com.lanbetec.helpers;

/**
 * One entry of a GalleryView. failed is set when the item's image could not be loaded, so a tap
 * on it reports an error instead of selecting it.
 */
public class GalleryItem {
	public boolean isSeleted = false;
	public boolean failed = false;
}
