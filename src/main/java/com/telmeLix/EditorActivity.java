/*
 * Sets up the layout, the footer buttons and the shared choosers, and runs the lifecycle that the
 * mode editors hook into. onCreate reads the photo paths and builds the views. The first window
 * focus sizes centerContainer to the first aspect and calls firstInitWindow, where the photos get
 * loaded. Footer taps go through footerClickListener to openDialog for filters, backgrounds and
 * aspects, to openGallery for new photos, or to clickedOnSomethingElse. Gallery results with
 * request code 1 come back to onActivityResult, which adds photos to free edit or starts the mode
 * again with the new paths.
 */
package com.telmeLix;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.blender.BlenderArea;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Settings;

/**
 * The editor. On its own it is free edit: the photos of "all_path" lie on workArea (a BlenderArea
 * in activity_editor), where a touch moves and scales the one under it. The mode editors extend
 * it: they set displayLayout before onCreate, keep their photos in their own views (workArea,
 * where their layout has one, is then a plain view, left empty) and override the hooks.
 * <p>
 * The footer: main buttons (the mode's own in slot 0, then the formats of Settings.formatResIDs,
 * each tagged with its type) over tool buttons (tagged by the mode). The base handles FILTER,
 * BACKGROUND, ASPECT and ADD_PHOTO; a tap on any other button goes to clickedOnSomethingElse.
 */
public class EditorActivity extends CMSActivity {

	/**
	 * getImageViewByNumber indexes these arrays; there are seven of each, so slot numbers run from
	 * 0 to 6.
	 */
	static final int[] MAIN_BUTTONS = { R.id.mainButton0, R.id.mainButton1, R.id.mainButton2,
			R.id.mainButton3, R.id.mainButton4, R.id.mainButton5, R.id.mainButton6 };
	static final int[] TOOL_BUTTONS = { R.id.toolButton0, R.id.toolButton1, R.id.toolButton2,
			R.id.toolButton3, R.id.toolButton4, R.id.toolButton5, R.id.toolButton6 };

	// The filters of the FILTER chooser, in the order of R.array.editor_filters: color matrices
	// (4 x 5, the last column an offset on the 0-255 scale).
	static final float[][] FILTERS = {
			{ 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 },
			{ 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0 },
			{ 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 },
			{ -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 },
			{ 1.2f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0 },
			{ 0.8f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.2f, 0, 0, 0, 0, 0, 1, 0 },
			{ 1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0 } };
	// The colors of the BACKGROUND chooser, in the order of R.array.editor_backgrounds.
	static final int[] BACKGROUNDS = { Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
			Color.YELLOW };
	/**
	 * Number of entries offered by the BLENDER_CHOSE chooser; picking entry i sets blender_(i +
	 * 1).
	 */
	static final int BLENDER_MASKS = 20;

	// The layout; a mode editor assigns its own before super.onCreate.
	int displayLayout = R.layout.activity_editor;

	Bitmap image;
	String[] allPath;
	/**
	 * Screen density, used to turn dp into pixels, e.g. 250 dp at density 2 is 500 px.
	 */
	float scale;

	RelativeLayout centerContainer;
	View workArea;
	ImageView progressBar;
	LinearLayout toolMenuLayout;
	ImageButton buttonBack, buttonFinish;

	// -1: no main type yet
	int currentMainType = -1;
	int previousMainType = -1;
	int WHAT_IS_SELECTED;
	// the footer button tapped last
	ImageView currentImage;
	boolean selectBackground;

	SharedPreferences sharedpreferences;
	// what the yes/no question of dialogClickListener asks; 0: leave the editor
	int yesNoChooseMeaning;
	AlertDialog dialog;
	/**
	 * Guards the one-time setup in onWindowFocusChanged, because focus comes back every time a
	 * dialog or another activity closes.
	 */
	boolean windowInitialized = false;

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the leave question is handled; the negative button just closes the dialog.
			if (which == DialogInterface.BUTTON_POSITIVE && yesNoChooseMeaning == 0) {
				TelmeLix.backFromEditor = true;
				finish();
			}
		}
	};

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.buttonBack) {
				yesNoChooseMeaning = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
				builder.setMessage(getString(R.string.GoBackFromEditorMessage))
						.setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
						.setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
			} else if (v.getId() == R.id.buttonFinish) {
				// With the background eraser and background 2 or 3 selected, the container's
				// background is removed before the capture, so the capture does not include it.
				if (Settings.getInstance(getApplicationContext()).isBackgroundEraser()
						&& (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3)) {
					centerContainer.setBackgroundResource(0);
				}
				// The previous capture is recycled before it is replaced; only one finish bitmap
				// is kept.
				if (TelmeLix.finishBitmap != null) {
					TelmeLix.finishBitmap.recycle();
				}
				TelmeLix.finishBitmap = loadBitmapFromView(centerContainer);
				startActivity(new Intent(EditorActivity.this, FinishActivity.class));
				// FinishActivity gets this editor so it can call back into it, e.g.
				// openActivityOnFinish.
				FinishActivity.setEditor(EditorActivity.this);
			}
		}
	};

	View.OnClickListener footerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every footer button carries its type as an Integer tag: main buttons get theirs from
			// setMainButton, tool buttons hold -1 until a mode sets them.
			int type = (Integer) v.getTag();
			boolean main = isMainButton(v);
			if (main) {
				// Only main buttons move the current type into previousMainType; tool taps leave
				// both types as they are.
				previousMainType = currentMainType;
			}
			if (type == TelmeLix.FILTER || type == TelmeLix.BACKGROUND || type == TelmeLix.ASPECT) {
				// A main format button highlights itself, hides the tools and becomes the current
				// type before its chooser opens; a tool button of the same type only opens the
				// chooser.
				if (main) {
					refreshAlloptions(type);
					visibilityToGone();
					currentMainType = type;
					changeMainType(currentMainType);
				}
				openDialog(type, main);
			} else if (type == TelmeLix.ADD_PHOTO) {
				openActivityToAddNewImage();
			} else {
				// Stored before the hook runs, so the mode can tell which button was tapped.
				currentImage = (ImageView) v;
				clickedOnSomethingElse(v, type);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(displayLayout);
		scale = getResources().getDisplayMetrics().density;
		// Paths come from the starting intent; initStaticValues reads the first one, so the array
		// must be present and not empty.
		allPath = getIntent().getStringArrayExtra("all_path");
		sharedpreferences = getSharedPreferences("EditorPreferences", Context.MODE_PRIVATE);
		// Static values come before the views; subclasses override both and call back into these.
		initStaticValues();
		initView();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only now does centerContainer's parent have its size.
		if (hasFocus && !windowInitialized) {
			windowInitialized = true;
			// The first aspect of Settings is applied before any photo is decoded, since the
			// decodes read centerContainer's layout size.
			sizeCenterContainer(Settings.getInstance(getApplicationContext()).getAspects().get(0));
			firstInitWindow();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared on every result, cancel included, which ends the add-photo state set in
		// openGallery.
		TelmeLix.WANT_TO_ADD_NEW_IMAGES = false;
		if (requestCode == 1 && resultCode == RESULT_OK && data != null
				&& data.getStringArrayExtra("all_path") != null) {
			String[] paths = data.getStringArrayExtra("all_path");
			if (workArea instanceof BlenderArea) {
				// free edit: the new photos join the picture
				String[] all = new String[allPath.length + paths.length];
				System.arraycopy(allPath, 0, all, 0, allPath.length);
				System.arraycopy(paths, 0, all, allPath.length, paths.length);
				int first = allPath.length;
				allPath = all;
				layImages(first);
			} else {
				// a mode editor starts again with the new photos
				allPath = paths;
				// The mode's firstInitWindow loads again from the new paths.
				firstInitWindow();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// MainActivity starts an editor again only once no editor is open.
		TelmeLix.isStartedFromEditor = false;
	}

	/** Static state of one editing session; a mode editor adds its own after this. */
	public void initStaticValues() {
		// The first photo becomes the session's selected path.
		TelmeLix.selectedPath = allPath[0];
	}

	public void initView() {
		centerContainer = (RelativeLayout) findViewById(R.id.centerContainer);
		centerContainer.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
		workArea = findViewById(R.id.workArea);
		progressBar = (ImageView) findViewById(R.id.progressBar);
		progressBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_picture));
		toolMenuLayout = (LinearLayout) findViewById(R.id.toolMenuLayout);
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(buttonClickListener);
		buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
		buttonFinish.setOnClickListener(buttonClickListener);

		int slot = 0;
		// At most one mode button goes in slot 0, blender before mirror; the formats follow in the
		// next free slots, so with no mode button they start at slot 0. All of them together must
		// fit the seven main slots.
		if (Settings.getInstance(getApplicationContext()).isBlender()) {
			setMainButton(slot++, getResources().getIdentifier("blenders_btn", "drawable", getPackageName()),
					TelmeLix.BLENDER);
		} else if (Settings.getInstance(getApplicationContext()).isMirror()) {
			setMainButton(slot++, getResources().getIdentifier("mirrors_btn", "drawable", getPackageName()),
					TelmeLix.MIRROR);
		}
		for (Pair<Integer, Integer> format : Settings.formatResIDs) {
			setMainButton(slot++, format.first, format.second);
		}
		// All tool buttons get the footer listener here, so a mode only sets an icon, a tag and
		// the visibility.
		for (int i = 0; i <= 6; i++) {
			// -1: no tool yet (the modes compare the tags of all tool slots)
			getImageViewByNumber(i, false).setTag(-1);
			getImageViewByNumber(i, false).setOnClickListener(footerClickListener);
		}
	}

	void setMainButton(int slot, int icon, int type) {
		ImageView button = getImageViewByNumber(slot, true);
		button.setImageResource(icon);
		button.setTag(type);
		// Only the slots filled here are made visible; the rest keep the visibility they have in
		// the layout.
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(footerClickListener);
	}

	/** Main button i (main) or tool button i, 0 to 6. */
	public ImageView getImageViewByNumber(int i, boolean main) {
		return (ImageView) findViewById(main ? MAIN_BUTTONS[i] : TOOL_BUTTONS[i]);
	}

	boolean isMainButton(View v) {
		for (int id : MAIN_BUTTONS) {
			if (v.getId() == id) {
				return true;
			}
		}
		return false;
	}

	/** The picture at its current size: centerContainer is ready; free edit lays its photos. */
	public void firstInitWindow() {
		// The image list is cleared first, so a repeated call lays the photos once rather than
		// twice.
		if (workArea instanceof BlenderArea) {
			((BlenderArea) workArea).images.clear();
			layImages(0);
		}
		progressBar.setVisibility(View.GONE);
		progressBar.clearAnimation();
	}

	/**
	 * Free edit: the photos of allPath from index first on go on workArea, each fitted into its
	 * cell of a grid over the picture (one cell a photo of allPath), so that all are seen.
	 */
	void layImages(int first) {
		BlenderArea area = (BlenderArea) workArea;
		int width = centerContainer.getLayoutParams().width, height = centerContainer.getLayoutParams().height;
		area.setWidth(width);
		area.setHeight(height);
		// The grid covers all photos: 5 photos give ceil(sqrt 5) = 3 columns and (5 + 2) / 3 = 2
		// rows, so a 900x600 area has 300x300 cells.
		int columns = (int) Math.ceil(Math.sqrt(allPath.length));
		int rows = (allPath.length + columns - 1) / columns;
		float cellWidth = (float) width / columns, cellHeight = (float) height / rows;
		for (int i = first; i < allPath.length; i++) {
			// Each photo is decoded for a 250 dp square, whatever the cell's size.
			Bitmap b = ImageHelper.decodeUpright(getApplicationContext(), allPath[i], (int) (250 * scale + 0.5f),
					(int) (250 * scale + 0.5f));
			area.addImage(b);
			// Scale example: a 1000x500 image in a 900x600 area with 300x300 cells gets min(0.3,
			// 0.6) / max(0.9, 1.2) = 0.25, which on top of the cover scale of 1.2 shows it at
			// 300x150.
			BlenderArea.Img img = area.getLastImage();
			// BlenderArea scales an image to cover the area; scale takes it down to fit the cell.
			img.scale = Math.min(cellWidth / img.width, cellHeight / img.height)
					/ Math.max((float) width / img.width, (float) height / img.height);
			// Positions are relative to the area's centre: index 4 with 3 columns is in column 1,
			// row 1, at x = 1.5 * 300 - 450 = 0 and y = 1.5 * 300 - 300 = 150.
			img.x = (i % columns + 0.5f) * cellWidth - width / 2f;
			img.y = (i / columns + 0.5f) * cellHeight - height / 2f;
		}
		area.invalidate();
	}

	/** centerContainer takes the largest size of this aspect ("w:h") that fits in its parent. */
	void sizeCenterContainer(String aspect) {
		View space = (View) centerContainer.getParent();
		String[] sides = aspect.split(":");
		// The aspect must be "w:h" with a non-zero h. Example: 4:3 gives 1.333, and a 1080x1500
		// parent has 1080 < 1500 * 1.333, so the width stays 1080 and the height becomes 810.
		float ratio = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
		int width = space.getWidth(), height = space.getHeight();
		if (width > height * ratio) {
			width = Math.round(height * ratio);
		} else {
			height = Math.round(width / ratio);
		}
		centerContainer.getLayoutParams().width = width;
		centerContainer.getLayoutParams().height = height;
		// Callers read the new size back from the layout params, not from getWidth, because layout
		// has not run yet at this point.
		centerContainer.requestLayout();
	}

	/** After an aspect change: free edit's workArea takes the new size. */
	public void changesInAspectRatio() {
		if (workArea instanceof BlenderArea) {
			((BlenderArea) workArea).setWidth(centerContainer.getLayoutParams().width);
			((BlenderArea) workArea).setHeight(centerContainer.getLayoutParams().height);
			workArea.invalidate();
		}
	}

	/**
	 * Free edit: the filter applied to the photo touched last, always from its unfiltered bitmap,
	 * so that a filter replaces the one before.
	 */
	public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
		if (workArea instanceof BlenderArea) {
			BlenderArea.Img img = ((BlenderArea) workArea).getLastImage();
			if (img != null) {
				if (img.nativeBitmap == null) {
					img.nativeBitmap = img.b;
				}
				img.b = filtered(mContext, img.nativeBitmap, filter);
				// The drawable is built again because the old one wraps the previous bitmap.
				img.drawable = new BitmapDrawable(getResources(), img.b);
				workArea.invalidate();
			}
		}
	}

	/** The bitmap through the filter, as a new bitmap (the mode editors' filters come here too). */
	Bitmap filtered(Context mContext, Bitmap bitmap, GPUImageFilter filter) {
		// A new GPUImage and GL surface view are made on every call.
		GPUImage gpuImage = new GPUImage(mContext);
		gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
		gpuImage.setImage(bitmap);
		gpuImage.setFilter(filter);
		return gpuImage.getBitmapWithFilterApplied();
	}

	/**
	 * The chooser of a type: FILTER, BACKGROUND, ASPECT, BLENDER_CHOSE or MIRROR_CHOSE. With
	 * backToMode (a main button opened it) the footer goes back to the mode's own type when it
	 * closes.
	 */
	public void openDialog(int type, boolean backToMode) {
		// Only one chooser is open at a time; a new one closes the old.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (type == TelmeLix.FILTER) {
			builder.setItems(getResources().getStringArray(R.array.editor_filters), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					// The row index picks both the label from editor_filters and the matrix, so
					// the two must stay in the same order.
					setImageWithFilter(EditorActivity.this, new GPUImageFilter(FILTERS[which]), which);
				}
			});
		} else if (type == TelmeLix.BACKGROUND) {
			builder.setItems(getResources().getStringArray(R.array.editor_backgrounds), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					// Stored on TelmeLix, where initView reads it, so a later editor starts with
					// this background.
					TelmeLix.CURRENT_BACKGROUND = BACKGROUNDS[which];
					centerContainer.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
				}
			});
		} else if (type == TelmeLix.ASPECT) {
			final ArrayList<String> aspects = Settings.getInstance(getApplicationContext()).getAspects();
			builder.setItems(aspects.toArray(new String[0]), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					// The container is resized first, then the mode relays its content at the new
					// size.
					sizeCenterContainer(aspects.get(which));
					changesInAspectRatio();
				}
			});
		} else if (type == TelmeLix.BLENDER_CHOSE) {
			String[] masks = new String[BLENDER_MASKS];
			for (int i = 0; i < masks.length; i++) {
				masks[i] = getString(R.string.editor_mask, i + 1);
			}
			builder.setItems(masks, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					// as BLENDER_NEXT does, for the mask picked
					BlenderEditorActivity blender = (BlenderEditorActivity) EditorActivity.this;
					TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
					blender.blenderController.blenderMasks.blenderType = which;
					blender.blenderController.changeBlenderMask(which);
					// Index 0 selects blender_1; the previous name was saved in PREVIOUS_BLENDER
					// just before.
					TelmeLix.CURRENT_BLENDER = "blender_" + (which + 1);
					CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.cms_change_effect));
					blender.mask.setOnTouchListener(blender.blenderController.onClickListener);
				}
			});
		} else if (type == TelmeLix.MIRROR_CHOSE) {
			// The number of mirrors comes from a string resource; CURRENT_MIRROR counts from 1.
			String[] mirrors = new String[Integer.valueOf(getString(R.string.numOfMirrors))];
			for (int i = 0; i < mirrors.length; i++) {
				mirrors[i] = getString(R.string.editor_mirror, i + 1);
			}
			builder.setItems(mirrors, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;
					TelmeLix.CURRENT_MIRROR = which + 1;
					((MirrorEditorActivity) EditorActivity.this).changeMirror();
				}
			});
		}
		// Dismiss runs after a pick and after a cancel alike; the mode's own type is restored
		// unless it is already current.
		if (backToMode) {
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface d) {
					if (!checkIfSpecificTypeIsSelect()) {
						selectSpecificType();
					}
				}
			});
		}
		// Kept so that the next openDialog can close it.
		dialog = builder.show();
	}

	/** The footer's main buttons unselected but the one of this type, and the tools hidden. */
	public void refreshAlloptions(int type) {
		// All seven slots are reset, then only the main button tagged with this type gets the
		// selected background; untagged slots are skipped.
		for (int i = 0; i <= 6; i++) {
			getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
			getImageViewByNumber(i, false).setVisibility(View.GONE);
			getImageViewByNumber(i, false).setAlpha(1.0f);
			if (getImageViewByNumber(i, true).getTag() != null
					&& type == (Integer) getImageViewByNumber(i, true).getTag()) {
				getImageViewByNumber(i, true).setBackgroundResource(
						getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
			}
		}
	}

	public void changeMainType(int type) {
		currentMainType = type;
	}

	public void notifyWhatIsSelectChange(int whatIsSelected) {
		WHAT_IS_SELECTED = whatIsSelected;
	}

	/** The mode's own options hidden while a format of the base is chosen. */
	public void visibilityToGone() {
		toolMenuLayout.setVisibility(View.GONE);
	}

	/** True when the mode's own type is the current one (the mode shows its tools again). */
	public boolean checkIfSpecificTypeIsSelect() {
		// The base answers false, so after a main chooser closes selectSpecificType always runs,
		// and free edit's version does nothing.
		return false;
	}

	/** Makes the mode's own type the current one; free edit has none. */
	public void selectSpecificType() {
	}

	/** A tap on a footer button whose tag is none of the base's formats. */
	public void clickedOnSomethingElse(View v, int type) {
	}

	public void shared(String key, String value) {
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString(key, value);
		// commit writes the value synchronously before returning.
		editor.commit();
	}

	/** The view drawn into a bitmap of its size. */
	public Bitmap loadBitmapFromView(View v) {
		// Uses the view's laid-out size, so the view must already be measured; draw includes the
		// view's background.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** ADD_PHOTO: the gallery for a result; its paths join the picture. */
	public void openActivityToAddNewImage() {
		openGallery(FreeHandGallery.class, TelmeLix.MAX_PHOTOS, true);
	}

	/** FinishActivity's "new": the gallery, to start again. */
	public void openActivityOnFinish() {
		openGallery(FreeHandGallery.class, TelmeLix.MAX_PHOTOS, false);
	}

	/**
	 * The gallery with this selection limit: for a result (photos to add) or to go on to a new
	 * editor (the mode editors open their own gallery through this too).
	 */
	void openGallery(Class<?> gallery, int maxSelect, boolean forResult) {
		Intent i = new Intent(this, gallery);
		i.putExtra("startNewActivity", !forResult);
		// The limit travels through a static field of NewMainActivity, not through the intent.
		NewMainActivity.CURRENT_MAX_SELECT = maxSelect;
		if (forResult) {
			TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
			// Request code 1 is the only one onActivityResult accepts.
			startActivityForResult(i, 1);
		} else {
			startActivity(i);
		}
	}
}
