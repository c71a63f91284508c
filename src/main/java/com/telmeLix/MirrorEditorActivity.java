/*
 * Extends EditorActivity to show one photo, allPath[0], through MirrorsController in one of a
 * numbered set of mirror layouts, and fills the tool menu with previous, next, edit and filter
 * buttons. TelmeLix.CURRENT_MIRROR holds the current layout number, kept between 1 and the count
 * parsed from the numOfMirrors string. Each change redraws mirrorHolder with setViewByMirrorType
 * followed by refreshAll, mostly skipped while MirrorsController.CHANGE_IN_PROGRESS is set.
 * Buttons are found by their tags, and previous or next is dimmed to half alpha at either end of
 * the range. Mirror setup in onCreate runs only when Settings reports mirror mode.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.mirror.MirrorsController;
import com.telmeLix.models.Settings;

public class MirrorEditorActivity extends EditorActivity {

    RelativeLayout mirrorHolder;
    MirrorsController mirrorsController;
    /**
     * Position of the last applied filter, with -1 meaning none. onCreate resets it and
     * setImageWithFilter sets it.
     */
    public static int MIRROR_FILTER_POSITION = -1;

    public void onCreate(Bundle savedInstanceState) {
        displayLayout = R.layout.activity_mirror_editor;
        super.onCreate(savedInstanceState);
        if (Settings.getInstance(getApplicationContext()).isMirror()) {
            initMirrorComponents();
            populateMirror();
        }
        // Reset after setup because the field is static, so a position left by an earlier instance
        // does not carry over.
        MIRROR_FILTER_POSITION = -1;
    }

    public void firstInitWindow() {
        mirrorHolder.setVisibility(View.VISIBLE);
        // The target size is 250 times scale, rounded. For example, scale 1.5 gives (int)(375.5),
        // which is 375.
        image = ImageHelper.decodeUpright(getApplicationContext(), allPath[0], (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
        // Always restarts at the first mirror, which makes previous the end that is dimmed.
        TelmeLix.CURRENT_MIRROR = 1;
        if (!MirrorsController.CHANGE_IN_PROGRESS) {
            mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image,
                    centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);

            mirrorHolder.setOnTouchListener(mirrorsController.mOnTouchListener);
            mirrorsController.refreshAll(mirrorHolder);
        }

        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    /**
     * Redraws the current mirror, then resets alpha for each tagged button among the first six.
     * Previous is dimmed at mirror 1, next at the last mirror, and every other button shows at
     * full alpha.
     */
    public void changeMirror() {
        if (!MirrorsController.CHANGE_IN_PROGRESS) {
            mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image,
                    centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
            mirrorHolder.requestLayout();
            mirrorsController.refreshAll(mirrorHolder);
            // With a count of 3 and CURRENT_MIRROR at 3, the next button gets 0.5 and the previous
            // button 1.0.
            for (int i = 0; i < 6; i++) {
                if (getImageViewByNumber(i, false).getTag() != null) {
                    if ((Integer) getImageViewByNumber(i, false).getTag() ==
                            TelmeLix.MIRROR_PREVIOUS && TelmeLix.CURRENT_MIRROR == 1) {
                        getImageViewByNumber(i, false).setAlpha(0.5f);
                    } else if ((Integer) getImageViewByNumber(i, false).getTag() ==
                            TelmeLix.MIRROR_NEXT && TelmeLix.CURRENT_MIRROR ==
                            Integer.valueOf(getString(R.string.numOfMirrors))) {
                        getImageViewByNumber(i, false).setAlpha(0.5f);
                    } else {
                        getImageViewByNumber(i, false).setAlpha(1.0f);
                    }
                }
            }
        }
    }

    public void initMirrorComponents() {
    }

    public void initView() {
        // mirrorHolder and mirrorsController are assigned before super.initView runs.
        mirrorHolder = (RelativeLayout) findViewById(R.id.mirrorHolder);
        mirrorsController = new MirrorsController(getApplicationContext());
        if (Settings.getInstance(getApplicationContext()).isMirror()) {
            mirrorHolder.setVisibility(View.VISIBLE);
        }
        super.initView();
    }

    public void initStaticValues() {
        super.initStaticValues();
        TelmeLix.CURRENT_MIRROR = 1;
    }

    /**
     * Slots 1 to 4 become previous, next, edit and filter, each identified by its tag, and a
     * weight sum of 4 spreads them across the menu. The view returned for 0 with true gets the
     * selected footer background.
     */
    public void populateMirror() {
        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.MIRROR;
        changeMainType(currentMainType);
        refreshAlloptions(TelmeLix.MIRROR);
        WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);

        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", this.getPackageName()));
        getImageViewByNumber(1, false).setTag(TelmeLix.MIRROR_PREVIOUS);
        getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
        if (TelmeLix.CURRENT_MIRROR == 1) {
            getImageViewByNumber(1, false).setAlpha(0.5f);
        }

        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", this.getPackageName()));
        getImageViewByNumber(2, false).setTag(TelmeLix.MIRROR_NEXT);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
        if (TelmeLix.CURRENT_MIRROR ==
                Integer.valueOf(getString(R.string.numOfMirrors))) {
            getImageViewByNumber(2, false).setAlpha(0.5f);
        }

        getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", this.getPackageName()));
        getImageViewByNumber(3, false).setTag(TelmeLix.MIRROR_CHOSE);
        getImageViewByNumber(3, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", this.getPackageName()));
        getImageViewByNumber(4, false).setTag(TelmeLix.MIRROR_FILTER);
        getImageViewByNumber(4, false).setVisibility(View.VISIBLE);

        toolMenuLayout.setWeightSum(4);

        getImageViewByNumber(0, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", this.getPackageName()));
    }

    /**
     * Dispatches on the tapped button's type. Only the previous and next branches change
     * CURRENT_MIRROR, and each of them checks its bound before stepping.
     */
    public void clickedOnSomethingElse(View v, int type) {
        ImageView current = (ImageView) findViewById(v.getId());
        if (type == TelmeLix.MIRROR) {
            refreshAlloptions(type);
            visibilityToGone();
            toolMenuLayout.setWeightSum(6);
            current.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", this.getPackageName()));
            currentMainType = type;
            changeMainType(currentMainType);
            // A second tap on the mirror tab while it is already active opens the mirror picker
            // before the menu is rebuilt.
            if (previousMainType == currentMainType) {
                openDialog(TelmeLix.MIRROR_CHOSE, false);
            }
            populateMirror();
        } else if (type == TelmeLix.MIRROR_CHOSE) {
            openDialog(TelmeLix.MIRROR_CHOSE, false);
        } else if (type == TelmeLix.MIRROR_PREVIOUS) {
            // PREVIOUS_MIRROR is recorded before the bounds check. The pre-decrement lowers
            // CURRENT_MIRROR only when it is above 1, for example from 3 to 2, and the next button
            // is then set back to full alpha.
            TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;
            if (TelmeLix.CURRENT_MIRROR - 1 >= 1) {
                if (!MirrorsController.CHANGE_IN_PROGRESS) {
                    mirrorsController.setViewByMirrorType(mirrorHolder, --TelmeLix.CURRENT_MIRROR, image,
                            centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
                    mirrorHolder.requestLayout();
                    for (int i = 0; i < 6; i++) {
                        if ((Integer) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_NEXT) {
                            getImageViewByNumber(i, false).setAlpha(1.0f);
                            break;
                        }
                    }
                    mirrorsController.refreshAll(mirrorHolder);
                    // An interstitial is requested for the change-effect action id after each step
                    // that actually happens.
                    CMSMain.showInterstitialForActionID(this,
                            getString(R.string.cms_change_effect));

                }
            }
            // currentImage is dimmed once the first mirror is reached.
            if (TelmeLix.CURRENT_MIRROR == 1) {
                currentImage.setAlpha(0.5f);
            }
        } else if (type == TelmeLix.MIRROR_NEXT) {
            // The mirror count is parsed from the numOfMirrors string on each tap. With a count of
            // 5, CURRENT_MIRROR steps from 4 to 5, and the check below then dims currentImage.
            if (TelmeLix.CURRENT_MIRROR + 1 <=
                    Integer.valueOf(getString(R.string.numOfMirrors))) {
                TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;
                if (!MirrorsController.CHANGE_IN_PROGRESS) {
                    mirrorsController.setViewByMirrorType(mirrorHolder, ++TelmeLix.CURRENT_MIRROR, image,
                            centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
                    mirrorHolder.requestLayout();
                    for (int i = 0; i < 6; i++) {
                        if ((Integer) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_PREVIOUS) {
                            getImageViewByNumber(i, false).setAlpha(1.0f);
                            break;
                        }
                    }
                    mirrorsController.refreshAll(mirrorHolder);
                    CMSMain.showInterstitialForActionID(this,
                            getString(R.string.cms_change_effect));
                }
            }
            if (TelmeLix.CURRENT_MIRROR ==
                    Integer.valueOf(getString(R.string.numOfMirrors))) {
                currentImage.setAlpha(0.5f);
            }
        } else if (type == TelmeLix.MIRROR_FILTER) {
            // The filter dialog works on allPath[0], which is stored in TelmeLix.selectedPath for
            // setImageWithFilter to decode.
            TelmeLix.selectedPath = allPath[0];
            openDialog(TelmeLix.FILTER, false);
        }
    }

    public void selectSpecificType() {
        populateMirror();
    }

    public void changesInAspectRatio() {
        if (image != null) {
            if (!MirrorsController.CHANGE_IN_PROGRESS) {
                // Layout params of 0 or below, which include MATCH_PARENT (-1) and WRAP_CONTENT
                // (-2), fall back to the container's measured width or height.
                mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image,
                        (centerContainer.getLayoutParams().width <= 0 ? centerContainer.getWidth() : centerContainer.getLayoutParams().width),
                        (centerContainer.getLayoutParams().height <= 0 ? centerContainer.getHeight() : centerContainer.getLayoutParams().height));
                mirrorsController.refreshAll(mirrorHolder);
            }
        }
    }

    public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
        // Decodes the file at TelmeLix.selectedPath again each time, so every filter starts from
        // the decoded file and not from the last filtered bitmap.
        Bitmap tmp = ImageHelper.decodeUpright(getApplicationContext(), TelmeLix.selectedPath, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
        image = filtered(mContext, tmp, filter);
        mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image,
                centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
        mirrorHolder.requestLayout();
        mirrorsController.refreshAll(mirrorHolder);
        MIRROR_FILTER_POSITION = position;
    }

    /**
     * Returns true only when mirror mode is on and the mirror tab is active, and in that case
     * rebuilds the mirror menu first.
     */
    public boolean checkIfSpecificTypeIsSelect() {
        boolean isSelected = false;
        if (Settings.getInstance(getApplicationContext()).isMirror()) {
            if (currentMainType == TelmeLix.MIRROR) {
                populateMirror();
                isSelected = true;
            }
        }
        return isSelected;
    }

    /**
     * Opens MirrorGallery to pick one more image, with startNewActivity false, after
     * CURRENT_MAX_SELECT is limited to 1. It waits for a result under request code 1.
     */
    public void openActivityToAddNewImage() {
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent i = new Intent(MirrorEditorActivity.this, MirrorGallery.class);
        i.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(i, 1);
    }

    public void openActivityOnFinish() {
        // Opens the same gallery with startNewActivity true and a one-image limit, without
        // expecting a result.
        Intent i = new Intent(this, MirrorGallery.class);
        i.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivity(i);
    }
}
