/*
 * Holds app-wide state mostly as mutable static fields that screens read and write directly, plus
 * a few instance fields reached through the getInstance() singleton. The int type constants are
 * matched against view tags, so each one must stay distinct within its group. They are not final,
 * so assigning one changes it for every reader.
 */
package com.telmeLix.helpers.appHelpers;

import java.util.ArrayList;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.kovacnicaCmsLibrary.models.CMSAd;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.NewCollageGallery;

/**
 * The app's shared state: the paths picked in a gallery, the flags that screens hand to each
 * other, and the type constants that tag the editor's footer buttons.
 */
public class TelmeLix {

	private static TelmeLix instance;

	/**
	 * Created on the first call and kept in the static field from then on, so the instance fields
	 * below persist as long as the class stays loaded.
	 */
	public static TelmeLix getInstance() {
		if (instance == null) {
			instance = new TelmeLix();
		}
		return instance;
	}

	// Main types: the editor's formats (tags of the footer's main buttons).
	public static int BLENDER = 0;
	public static int MIRROR = -2;
	public static int FILTER = 1;
	public static int BACKGROUND = 2;
	public static int ASPECT = 3;
	public static int ADD_PHOTO = 4;

	// Tool types: the tags of the mode editors' tool buttons.
	public static int BLENDER_SELECT_BLENDER = 10;
	public static int BLENDER_SELECT_FIRST_IMAGE = 11;
	public static int BLENDER_SELECT_SECOND_IMAGE = 12;
	public static int BLENDER_CHOSE = 13;
	public static int BLENDER_PREVIOUS = 14;
	public static int BLENDER_NEXT = 15;
	public static int BLENDER_CHANGE_IMAGES = 16;
	public static int MIRROR_PREVIOUS = 20;
	public static int MIRROR_NEXT = 21;
	public static int MIRROR_CHOSE = 22;
	public static int MIRROR_FILTER = 23;

	public static int MAX_PHOTOS = 10;
	public static int NUM_OF_SELECTED_IMAGES = 0;

	/**
	 * BlenderController.loadImages reads entries 0 and 1, so this must hold at least two paths
	 * before the blender loads.
	 */
	public static String[] allPaths;
	public static String selectedPath;
	public static Bitmap finishBitmap;

	public static boolean isBackFromFaceSelect = false;
	public static boolean LOADING_HIDE = false;
	public static boolean isCameraOn = false;
	public static boolean backFromEditor = false;
	public static boolean backFromFinish = false;
	public static boolean backFromMain = false;
	public static boolean WANT_TO_ADD_NEW_IMAGES = false;
	public static boolean isStartedFromEditor = false;
	public static boolean DISPLAY_BLENDER_TUTORIAL = true;

	public static int CURRENT_MIRROR = 1;
	public static int PREVIOUS_MIRROR = 1;
	/**
	 * Must keep the form blender_N: BlenderMasks parses the N after the prefix and uses N - 1 as
	 * the mask index, so blender_1 gives index 0.
	 */
	public static String CURRENT_BLENDER = "blender_1";
	public static String PREVIOUS_BLENDER = "blender_1";
	public static int CURRENT_BACKGROUND = Color.WHITE;

	public int CURRENT_COLLAGE;
	public ArrayList<CMSAd> mynativeAds = new ArrayList<CMSAd>();
	public BgdEraserGallery mBgdEraserGallery;
	public NewCollageGallery mNewCollageGallery;
}
