/*
 * Runs the two-image blend editor on top of the shared EditorActivity screen. Two BlenderArea
 * views hold the first and second image, and a BlenderController, built with a BlenderMasks sized
 * to the center container, blends them through a mask overlay whose touches it handles. Three tabs
 * switch the tool row between mask browsing (previous, next, choose) and per-image tools (swap,
 * filter). WHAT_IS_SELECTED and selectBackground record which target is active, and filters act on
 * the last image of the chosen area. Finishing stacks both areas and the work area into one bitmap
 * kept in TelmeLix.finishBitmap for FinishActivity.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.blender.BlenderArea;
import com.telmeLix.helpers.blender.BlenderController;
import com.telmeLix.helpers.blender.BlenderMasks;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Settings;

public class BlenderEditorActivity extends EditorActivity {

	/**
	 * Filter list positions last applied to the first and second image; onCreate sets both to 38
	 * and setImageWithFilter updates the one for the area it filtered.
	 */
	public static int filterPositionFirst, filterPositionSecond;
	public static String PATH_FIRST, PATH_SECOND;

	ImageView blenderOption1, blenderOption2, blenderOption3;
	ImageView tutorial;
	LinearLayout blenderLayout;
	View.OnClickListener blenderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			populateBlenderOptions(v);
		}
	};

	/**
	 * Which target the tool row acts on: the mask (BLENDER_SELECT_BLENDER), the first image or the
	 * second image. It is static, so firstInitWindow and populateBlender reset it to the mask for
	 * each new screen.
	 */
	public static int WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
	// blender Controller
	public BlenderController blenderController;
	public RelativeLayout mask;
	public BlenderArea blender1, blender2;
	/**
	 * Set to true by changesInAspectRatio just before the controller is asked to update.
	 */
	public boolean changeInAspect = false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate runs; the three views below are looked up only after it
		// returns.
		displayLayout = R.layout.activity_blender_editor;
		super.onCreate(savedInstanceState);
		blender1 = (BlenderArea) findViewById(R.id.blender1);
		blender2 = (BlenderArea) findViewById(R.id.blender2);
		mask = (RelativeLayout) findViewById(R.id.mask);
		
		// populateBlender checks blenderController for null before attaching the mask touch
		// listener, so it can run whether or not firstInitWindow has built the controller yet.
		populateBlender();
		filterPositionFirst = 38;
		filterPositionSecond = 38;
	}

	@Override
	public void firstInitWindow() {
		// The controller is built first because loadImages and the mask listener below both use
		// it. Both areas take the center container's layout size, and BLENDER_NUMBER marks which
		// of the two images each one holds.
		initBlenderComponents();
		blender1.setEditorActivity(this);
		blender1.setWidth(centerContainer.getLayoutParams().width);
		blender1.setHeight(centerContainer.getLayoutParams().height);
		blender1.BLENDER_NUMBER = TelmeLix.BLENDER_SELECT_FIRST_IMAGE;

		blender2.setEditorActivity(this);
		blender2.setWidth(centerContainer.getLayoutParams().width);
		blender2.setHeight(centerContainer.getLayoutParams().height);

		blender2.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
		blender2.BLENDER_NUMBER = TelmeLix.BLENDER_SELECT_SECOND_IMAGE;

		// Images are loaded only after both areas are sized and numbered.
		this.blenderController.loadImages();
		mask.setOnTouchListener(this.blenderController.onClickListener);

		WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;

		super.firstInitWindow();
	}

	public void initBlenderComponents() {
		// The masks take the center container's layout width and height; changesInAspectRatio
		// rewrites these when the container changes shape.
		BlenderMasks blenderMasks = new BlenderMasks(
				centerContainer.getLayoutParams().width,
				centerContainer.getLayoutParams().height, this);
		blenderController = new BlenderController(getApplicationContext(),
				blenderMasks, blender1, blender2, this);

	}

	@Override
	public void initView() {

		// The tutorial overlay stays up until it is tapped; clearing the static flag keeps it
		// hidden for later screens in the same process.
		if (TelmeLix.DISPLAY_BLENDER_TUTORIAL) {
			tutorial = (ImageView) findViewById(R.id.tutorial);
			tutorial.setImageResource(getResources().getIdentifier(
					"blender_tutorial", "drawable", getPackageName()));
			tutorial.setVisibility(View.VISIBLE);
			tutorial.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					TelmeLix.DISPLAY_BLENDER_TUTORIAL = false;
				}
			});
		}
		// The tab listeners are attached before super.initView; the back and finish buttons are
		// looked up after it, so they end up with this screen's buttonClickListener.
		blenderLayout = (LinearLayout) findViewById(R.id.blenderLayout);
		blenderOption1 = (ImageView) findViewById(R.id.blenderOption1);
		blenderOption1.setOnClickListener(blenderClickListener);
		blenderOption2 = (ImageView) findViewById(R.id.blenderOption2);
		blenderOption2.setOnClickListener(blenderClickListener);
		blenderOption3 = (ImageView) findViewById(R.id.blenderOption3);
		blenderOption3.setOnClickListener(blenderClickListener);

		// zajednicka inicijalizacija
		super.initView();
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(buttonClickListener);
		buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
		buttonFinish.setOnClickListener(buttonClickListener);
	}

	@Override
	public void initStaticValues() {
		super.initStaticValues();
		// If no mask name is stored, "blender_1" is written first and then read back, so
		// CURRENT_BLENDER always comes from the preferences.
		if (sharedpreferences.contains("Blenderkey")) {
			TelmeLix.CURRENT_BLENDER = sharedpreferences.getString(
					"Blenderkey", "");
		} else {
			shared("Blenderkey", "blender_1");
			TelmeLix.CURRENT_BLENDER = sharedpreferences.getString(
					"Blenderkey", "");
		}
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.buttonBack) {
				

				// Set to 0 before the dialog opens; both buttons go to the shared
				// dialogClickListener.
				yesNoChooseMeaning = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BlenderEditorActivity.this);
				builder.setMessage(
						getString(R.string.GoBackFromEditorMessage))
						.setPositiveButton(
								getString(R.string.GoBackFromEditorYes),
								dialogClickListener)
						.setNegativeButton(
								getString(R.string.GoBackFromEditorNo),
								dialogClickListener).show();

			} else if (v.getId() == R.id.buttonFinish) {
 
				// With the background eraser on and background choice 2 or 3, the container's
				// background resource is cleared before the capture.
				if (Settings.getInstance(getApplicationContext())
						.isBackgroundEraser()
						&& (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3)) {
					centerContainer.setBackgroundResource(0);

				}

				// The capture uses the container's measured size; blender1, blender2 and workArea
				// are drawn at the origin in that order, so each later layer covers the ones
				// before it.
				Bitmap bmp = Bitmap.createBitmap(centerContainer.getWidth(),
						centerContainer.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				canvas.drawBitmap(loadBitmapFromView(blender1), 0f, 0f,
						new Paint());

				canvas.drawBitmap(loadBitmapFromView(blender2), 0f, 0f,
						new Paint());
				canvas.drawBitmap(loadBitmapFromView(workArea), 0f, 0f,
						new Paint());
				if (bmp != null) {
					// Any earlier finish bitmap is recycled before being replaced; the stored copy
					// is separate from bmp, which is recycled once copied.
					if (TelmeLix.finishBitmap != null) {
						TelmeLix.finishBitmap.recycle();
						TelmeLix.finishBitmap = null;
					}
				
					TelmeLix.finishBitmap = bmp.copy(bmp.getConfig(),
							true);  
					bmp.recycle();
				}
				Intent i = new Intent(BlenderEditorActivity.this,
						FinishActivity.class);
				startActivity(i);
				// The editor is handed to FinishActivity right after the start request.
				FinishActivity.setEditor(BlenderEditorActivity.this);
			}
		}
	};

	/**
	 * function which populate blend option
	 */
	public void populateBlenderOptions(View v) {
		
		// All three tab icons are reset to their unselected form; the case below then gives the
		// clicked tab its _sel icon.
		blenderOption1
				.setImageResource(getResources().getIdentifier(
						"icon_blender_switch", "drawable", getPackageName()));

		blenderOption2
				.setImageResource(getResources().getIdentifier(
						"icon_picture1_switch", "drawable", getPackageName()));

		blenderOption3
				.setImageResource(getResources().getIdentifier(
						"icon_picture2_switch", "drawable", getPackageName()));

		switch (v.getId()) {

		case R.id.blenderOption1:
			// Tapping the mask tab while the mask is already selected opens the chooser dialog;
			// coming from an image tab it only switches back.
			if (WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER) {
				openDialog(TelmeLix.BLENDER_CHOSE, false);
			}

			blenderOption1.setImageResource(getResources().getIdentifier(
					"icon_blender_switch_sel", "drawable", getPackageName()));
			// Tool slots 1 to 3 become previous, next and choose; each slot's tag holds the
			// TelmeLix code for its action.
			getImageViewByNumber(1, false)
					.setImageResource(
							getResources().getIdentifier("previous_btn",
									"drawable", getPackageName()));
			getImageViewByNumber(1, false).setTag(
					TelmeLix.BLENDER_PREVIOUS);
			getImageViewByNumber(1, false)
					.setVisibility(View.VISIBLE);

			getImageViewByNumber(2, false)
					.setImageResource(
							getResources().getIdentifier("next_btn",
									"drawable", getPackageName()));
			getImageViewByNumber(2, false).setTag(
					TelmeLix.BLENDER_NEXT);
			getImageViewByNumber(2, false)
					.setVisibility(View.VISIBLE);

			getImageViewByNumber(3, false)
					.setImageResource(
							getResources().getIdentifier("icon_edit",
									"drawable", getPackageName()));
			getImageViewByNumber(3, false).setTag(
					TelmeLix.BLENDER_CHOSE);
			getImageViewByNumber(3, false).setVisibility(
					View.VISIBLE);
			 
			// Weight sum 3 matches the three visible slots; the image tabs show two slots and use
			// 2.
			toolMenuLayout.setWeightSum(3);
  
			WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
			notifyWhatIsSelectChange(WHAT_IS_SELECTED);
			mask.setOnTouchListener(blenderController.onClickListener);

			break;

		case R.id.blenderOption2:

			blenderOption2.setImageResource(getResources().getIdentifier(
					"icon_picture1_switch_sel", "drawable", getPackageName()));
			
		 
			toolMenuLayout.setWeightSum(2);
			getImageViewByNumber(1, false)
					.setImageResource(
							getResources().getIdentifier("switch_icon",
									"drawable", getPackageName()));
			getImageViewByNumber(1, false).setTag(
					TelmeLix.BLENDER_CHANGE_IMAGES);
			getImageViewByNumber(1, false)
					.setVisibility(View.VISIBLE);

			getImageViewByNumber(2, false)
					.setImageResource(
							getResources().getIdentifier("icon_filter",
									"drawable", getPackageName()));
			getImageViewByNumber(2, false).setTag(
					TelmeLix.FILTER);
			getImageViewByNumber(2, false)
					.setVisibility(View.VISIBLE);

			getImageViewByNumber(3, false).setVisibility(
					View.GONE);

			// selectBackground true sends filters to blender1 (see setImageWithFilter); false
			// sends them to blender2.
			selectBackground = true;
			WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_FIRST_IMAGE;
			notifyWhatIsSelectChange(WHAT_IS_SELECTED);

			TelmeLix.selectedPath = BlenderController.PATH_FIRST;

			// The mask stops reacting to touches while an image is selected; the mask tab and
			// populateBlender attach the controller's listener again.
			mask.setOnTouchListener(null);
			break;

		case R.id.blenderOption3:

			blenderOption3.setImageResource(getResources().getIdentifier(
					"icon_picture2_switch_sel", "drawable", getPackageName()));
			toolMenuLayout.setWeightSum(2);
			getImageViewByNumber(1, false)
					.setImageResource(
							getResources().getIdentifier("switch_icon",
									"drawable", getPackageName()));
			getImageViewByNumber(1, false).setTag(
					TelmeLix.BLENDER_CHANGE_IMAGES);
			getImageViewByNumber(1, false)
					.setVisibility(View.VISIBLE);

			getImageViewByNumber(2, false)
					.setImageResource(
							getResources().getIdentifier("icon_filter",
									"drawable", getPackageName()));
			getImageViewByNumber(2, false).setTag(
					TelmeLix.FILTER);
			getImageViewByNumber(2, false)
					.setVisibility(View.VISIBLE);

			getImageViewByNumber(3, false).setVisibility(
					View.GONE);

			selectBackground = false;
			WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_SECOND_IMAGE;
			notifyWhatIsSelectChange(WHAT_IS_SELECTED);

			TelmeLix.selectedPath = BlenderController.PATH_SECOND;
		 
			mask.setOnTouchListener(null);

			break;
		}
	}

	public void populateBlender() {

		// Puts the screen into the same mask-tab state as tapping blenderOption1, but without
		// opening the chooser dialog.
		toolMenuLayout.setVisibility(View.VISIBLE);
		currentMainType = TelmeLix.BLENDER;
		changeMainType(currentMainType);
		refreshAlloptions(TelmeLix.BLENDER);

		blenderLayout.setVisibility(View.VISIBLE);
		blenderOption1
				.setImageResource(getResources().getIdentifier(
						"icon_blender_switch_sel", "drawable",
						getPackageName()));

		blenderOption2
				.setImageResource(getResources().getIdentifier(
						"icon_picture1_switch", "drawable", getPackageName()));

		blenderOption3
				.setImageResource(getResources().getIdentifier(
						"icon_picture2_switch", "drawable", getPackageName()));
		WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
		notifyWhatIsSelectChange(WHAT_IS_SELECTED);

		blenderLayout.setPadding(20, 0, 0, 0);

		getImageViewByNumber(1, false).setImageResource(
				getResources().getIdentifier("previous_btn", "drawable",
												getPackageName()));
		getImageViewByNumber(1, false).setTag(
				TelmeLix.BLENDER_PREVIOUS);
		getImageViewByNumber(1, false).setVisibility(
				View.VISIBLE);

		getImageViewByNumber(2, false).setImageResource(
				getResources().getIdentifier("next_btn", "drawable",
						getPackageName()));
		getImageViewByNumber(2, false).setTag(
				TelmeLix.BLENDER_NEXT);
		getImageViewByNumber(2, false).setVisibility(
				View.VISIBLE);
		 

		getImageViewByNumber(3, false).setImageResource(
				getResources().getIdentifier("icon_edit", "drawable",
						getPackageName()));
		getImageViewByNumber(3, false).setTag(
				TelmeLix.BLENDER_CHOSE);
		getImageViewByNumber(3, false).setVisibility(
				View.VISIBLE);

		toolMenuLayout.setWeightSum(3);

		// Skipped while the controller or mask view is not yet there, as when called from
		// onCreate.
		if (blenderController != null && mask != null)
			mask.setOnTouchListener(blenderController.onClickListener);
	}

	@Override
	public void visibilityToGone() {
		blenderLayout.setVisibility(View.GONE);

	}

	@Override
	public boolean checkIfSpecificTypeIsSelect() {
		boolean flag = false;

		// Only reopens the blender tools when the blender setting is on and the blender main type
		// is current.
		if (Settings.getInstance(getApplicationContext()).isBlender()
				&& currentMainType == TelmeLix.BLENDER) {
			populateBlender();
			flag = true;
		}
		return flag;
	}

	@Override
	public void selectSpecificType() {
		populateBlender();

	}

	@Override
	public void clickedOnSomethingElse(View v, int type) {

		final ImageView current = (ImageView) findViewById(v.getId());
		if (type == TelmeLix.BLENDER) {
			
			refreshAlloptions(type);
			 
			
			toolMenuLayout.setWeightSum(6);
			current.setBackgroundResource(getResources().getIdentifier(
					"footer_btn_selected", "drawable", getPackageName()));
			currentMainType = type;
			changeMainType(currentMainType);

			// A second tap on the blender button opens the chooser and selects the mask tab;
			// populateBlender then resets the tool row either way.
			if (previousMainType == currentMainType) {
				openDialog(TelmeLix.BLENDER_CHOSE, false);
				populateBlenderOptions(findViewById(R.id.blenderOption1));
				this.mask.setOnTouchListener(blenderController.onClickListener);
			}
			populateBlender();
		} else if (type == TelmeLix.BLENDER_CHANGE_IMAGES) {
			// A swap request is ignored while the controller reports one still in progress.
			if (blenderController.changeImageInProgress == false)
				blenderController.changeImages();
		} else if (type == TelmeLix.BLENDER_PREVIOUS) {
			// Index 0 is first raised to BLENDER_MASKS so the pre-decrement wraps to the last
			// mask. With 10 masks, type 0 becomes 10, then 9, and CURRENT_BLENDER becomes
			// "blender_10"; type 3 becomes 2 and "blender_3". Mask names are the index plus one.
			if (blenderController.blenderMasks.blenderType == 0) {
				blenderController.blenderMasks.blenderType = BLENDER_MASKS;
			}
			// The old mask name is saved before the index changes.
			TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
			blenderController
					.changeBlenderMask(--blenderController.blenderMasks.blenderType);
			TelmeLix.CURRENT_BLENDER = "blender_"
					+ (blenderController.blenderMasks.blenderType + 1);

			// An interstitial request goes out on each mask change, previous or next.
			CMSMain.showInterstitialForActionID(this,getString(R.string.cms_change_effect));

			mask.setOnTouchListener(blenderController.onClickListener);
		} else if (type == TelmeLix.BLENDER_NEXT) {
			TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
			// The incremented value is stored in blenderType before the modulo; the modulo applies
			// only to the index passed to changeBlenderMask, and the name below is built from
			// blenderType as it stands after that call.
			blenderController
					.changeBlenderMask(++blenderController.blenderMasks.blenderType
							% BLENDER_MASKS);
			TelmeLix.CURRENT_BLENDER = "blender_"
					+ (blenderController.blenderMasks.blenderType + 1);

			CMSMain.showInterstitialForActionID(this,getString(R.string.cms_change_effect));

			mask.setOnTouchListener(blenderController.onClickListener);
		} else if (type == TelmeLix.BLENDER_CHOSE) {
			openDialog(TelmeLix.BLENDER_CHOSE, false);
			populateBlenderOptions(findViewById(R.id.blenderOption1));
		} 
	}

	@Override
	public void setImageWithFilter(Context mContext, GPUImageFilter filter,
			int position) {

		BlenderArea.Img img;
		// selectBackground picks the last image of blender1 or of blender2.
		if (selectBackground)
			img = blender1.getLastImage();
		else
			img = blender2.getLastImage();

		if (img != null) {
			Bitmap tmp;
			// On the first filter the unfiltered bitmap is kept in nativeBitmap; every later
			// filter starts from a copy of it, so filters replace each other instead of stacking.
			if (img.nativeBitmap == null) {
				
				tmp = img.b.copy(img.b.getConfig(), true);

				img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
			} else {
				tmp = img.nativeBitmap
						.copy(img.nativeBitmap.getConfig(), true);
			}

			// The image is fetched again from the same area and receives the filtered bitmap, a
			// new drawable and that drawable's intrinsic size.
			if (selectBackground) {
				img = blender1.getLastImage();
				if (img != null) {
					img.b = filtered(mContext, tmp, filter);
					img.drawable = new BitmapDrawable(getResources(), img.b);
					img.width = img.drawable.getIntrinsicWidth();
					img.height = img.drawable.getIntrinsicHeight();
				}

				blender1.invalidate();
				filterPositionFirst = position;
			} else {

				img = blender2.getLastImage();
				if (img != null) {
					img.b = filtered(mContext, tmp, filter);
					img.drawable = new BitmapDrawable(getResources(), img.b);
					img.width = img.drawable.getIntrinsicWidth();
					img.height = img.drawable.getIntrinsicHeight();
				}

				blender2.invalidate();
				filterPositionSecond = position;
			}

			// The working copy is recycled only after the filtered result has been made from it.
			if (tmp != null) {
				tmp.recycle();
			}
			// The shared filter handling runs only when the area had an image to filter.
			super.setImageWithFilter(mContext, filter, position);
		}
	}

	@Override
	public void refreshAlloptions(int type) {
		// For each index 0 to 6 inclusive, both row views lose their background and the tool slot
		// is hidden with full alpha; the main button whose Integer tag equals type gets the
		// selected background.
		blenderLayout.setVisibility(View.GONE);
		for (int i = 0; i <= 6; i++) {
			getImageViewByNumber(i, true).setBackgroundColor(
					Color.TRANSPARENT);
			getImageViewByNumber(i, false).setVisibility(View.GONE);
			getImageViewByNumber(i, false).setAlpha(255);

			// check here for selected types
			if (getImageViewByNumber(i, true) != null
					&& getImageViewByNumber(i, true).getTag() != null
					&& type == (Integer) getImageViewByNumber(i, true).getTag())

				getImageViewByNumber(i, true).setBackgroundResource(
						getResources().getIdentifier("footer_btn_selected",
								"drawable", getPackageName()));

		}
	}

	@Override
	public void changesInAspectRatio() {
		// After the shared handling, the masks take the container's new layout size and a fresh
		// ARGB_4444 mask bitmap of that size before the controller updates; nothing happens if the
		// controller is not built yet.
		super.changesInAspectRatio();
		if (blenderController != null) {
			blenderController.blenderMasks.width = centerContainer
					.getLayoutParams().width;
			blenderController.blenderMasks.height = centerContainer
					.getLayoutParams().height;
			blenderController.blenderMasks.mask = Bitmap.createBitmap(
					blenderController.blenderMasks.width,
					blenderController.blenderMasks.height,
					Bitmap.Config.ARGB_4444);
			changeInAspect = true;
			blenderController.update();
		}
	}

	@Override
	public void openActivityToAddNewImage() {
		// Both gallery launches allow two images and use request code 1; this one marks that
		// images are being added and passes startNewActivity false, while openActivityOnFinish
		// passes true.
		TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
		Intent i = new Intent(this, BlenderGallery.class);
		i.putExtra("startNewActivity", false);
		NewMainActivity.CURRENT_MAX_SELECT = 2;
		startActivityForResult(i, 1);
	}

	@Override
	public void openActivityOnFinish() {
		Intent i = new Intent(this, BlenderGallery.class);
		i.putExtra("startNewActivity", true);
		NewMainActivity.CURRENT_MAX_SELECT = 2;
		startActivityForResult(i, 1);

	}

}
