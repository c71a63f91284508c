/*
 * Presents the start screen's feature buttons and sends the user into the chosen editing mode by
 * writing mode flags into the shared Settings singleton before opening the next screen. init reads
 * each feature flag from Settings and counts how many are on. With none it only sets up the
 * screen; with exactly one it applies that feature's Settings changes itself and moves on without
 * showing a choice; with two or more it shows only the enabled buttons and reports configuration
 * problems in a dialog. A tap runs onClickListener, which turns off every other feature's flag,
 * trims aspects or the background format where the feature needs it, and opens the collage chooser
 * or MainActivity.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Settings;

/**
 * Reuses the fields and helpers of StartActivity (clicked, numberOfEnabled, the button views,
 * startNewActivity, dialogClickListener) and sets them up for the older layout.
 */
public class OldStartActivity extends StartActivity {
    /**
     * A single listener is shared by all eight feature buttons and tells them apart by view id, so
     * each new button needs both a setOnClickListener call in init and a case here.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        // Runs on the main thread for each tap. It writes the flags for the tapped feature before
        // any screen starts, so the next screen reads the new mode from Settings.
        @Override
        public void onClick(View v) {

            // After the first tap starts a screen, clicked stays true until the user comes back
            // (StartActivity.onRestart), so further taps do nothing and the next screen is not
            // launched twice.
            if (!clicked) {
                switch (v.getId()) {
                    // The background eraser selects single-photo mode with every other feature
                    // flag turned off.
                    case R.id.backgroundEraser:

                        Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                        Settings.getInstance(getApplicationContext()).setBlender(false);
                        Settings.getInstance(getApplicationContext()).setPip(false);
                        Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Settings.getInstance(getApplicationContext()).setMirror(false);
                        Settings.getInstance(getApplicationContext()).setSplash(false);
                        Settings.getInstance(getApplicationContext()).setCollage(false);
                        Settings.getInstance(getApplicationContext()).setBackgroundEraser(true);
                        Settings.getInstance(getApplicationContext()).setFaceSwap(false);

                        break;
                    // Free edit clears the other seven feature flags but writes neither its own
                    // flag nor singlePhoto or background, so those keep whatever values they had
                    // before the tap.
                    case R.id.freeEdit:

                        Settings.getInstance(getApplicationContext()).setBlender(false);
                        Settings.getInstance(getApplicationContext()).setMirror(false);
                        Settings.getInstance(getApplicationContext()).setPip(false);
                        Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                        Settings.getInstance(getApplicationContext()).setSplash(false);
                        Settings.getInstance(getApplicationContext()).setCollage(false);
                        Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);

                        break;
                    // Blender follows the same pattern as free edit: only the other features'
                    // flags are cleared, and singlePhoto and background are not written.
                    case R.id.blender:

                        Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                        Settings.getInstance(getApplicationContext()).setMirror(false);
                        Settings.getInstance(getApplicationContext()).setPip(false);
                        Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                        Settings.getInstance(getApplicationContext()).setSplash(false);
                        Settings.getInstance(getApplicationContext()).setCollage(false);
                        Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);

                        break;
                    // Mirror forces single-photo mode with the background option off, then also
                    // drops the background entry from the format list, as below.
                    case R.id.mirror:

                        Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                        Settings.getInstance(getApplicationContext()).setBlender(false);
                        Settings.getInstance(getApplicationContext()).setPip(false);
                        Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Settings.getInstance(getApplicationContext()).setBackground(false);
                        Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                        Settings.getInstance(getApplicationContext()).setSplash(false);
                        Settings.getInstance(getApplicationContext()).setCollage(false);
                        Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);

                        // Removes only the first pair whose second value is BACKGROUND, and
                        // formatCount drops by one to stay level with the list. Breaking right
                        // after remove(i) also keeps the loop from reading shifted indexes.
                        // Example: entries (a,X),(b,BACKGROUND),(c,BACKGROUND) become
                        // (a,X),(c,BACKGROUND), and formatCount goes down by exactly one. If there
                        // is no match, nothing changes.
                        for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                            Pair<Integer, Integer> p = Settings.formatResIDs.get(i);
                            if (p.second == TelmeLix.BACKGROUND) {
                                Settings.formatResIDs.remove(i);
                                Settings.getInstance(getApplicationContext()).formatCount--;
                                break;
                            }
                        }

                        break;

                    // Picture-in-picture keeps only square output and removes the background
                    // format. It does not set singlePhoto here, although the single-feature path
                    // in init does.
                    case R.id.pip:

                        Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                        Settings.getInstance(getApplicationContext()).setBlender(false);
                        Settings.getInstance(getApplicationContext()).setMirror(false);
                        Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                        Settings.getInstance(getApplicationContext()).setSplash(false);
                        Settings.getInstance(getApplicationContext()).setCollage(false);
                        Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);

                        // Walks the list returned by getAspects() from the end, so each remove(i)
                        // shifts only entries that have already been checked. Example:
                        // ["1:1","4:3","16:9"]: i=2 removes "16:9", i=1 removes "4:3", i=0 keeps
                        // "1:1". A list with no "1:1" ends up empty.
                        for (int i = Settings.getInstance(getApplicationContext()).getAspects().size()-1; i >= 0; i--) {
                            if(!Settings.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                                Settings.getInstance(getApplicationContext()).getAspects().remove(i);
                            }
                        }
                        // Same first-match removal of the BACKGROUND format as in the mirror case.
                        for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                            Pair<Integer, Integer> p = Settings.formatResIDs.get(i);
                            if (p.second == TelmeLix.BACKGROUND) {
                                Settings.formatResIDs.remove(i);
                                Settings.getInstance(getApplicationContext()).formatCount--;
                                break;
                            }
                        }

                        break;

                    // Face swap only forces single-photo mode. The aspect list and the format list
                    // are left as they are.
                    case R.id.faceSwap:

                        Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                        Settings.getInstance(getApplicationContext()).setBlender(false);
                        Settings.getInstance(getApplicationContext()).setPip(false);
                        Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Settings.getInstance(getApplicationContext()).setMirror(false);
                        Settings.getInstance(getApplicationContext()).setSplash(false);
                        Settings.getInstance(getApplicationContext()).setCollage(false);
                        Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);


                        break;

                    // Color splash makes the same Settings changes as mirror: single photo, no
                    // background flag, and the first BACKGROUND format removed.
                    case R.id.splash:

                        Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                        Settings.getInstance(getApplicationContext()).setBlender(false);
                        Settings.getInstance(getApplicationContext()).setPip(false);
                        Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Settings.getInstance(getApplicationContext()).setMirror(false);
                        Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                        Settings.getInstance(getApplicationContext()).setBackground(false);
                        Settings.getInstance(getApplicationContext()).setCollage(false);
                        Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);

                        for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                            Pair<Integer, Integer> p = Settings.formatResIDs.get(i);
                            if (p.second == TelmeLix.BACKGROUND) {
                                Settings.formatResIDs.remove(i);
                                Settings.getInstance(getApplicationContext()).formatCount--;
                                break;
                            }
                        }

                        break;

                    // Collage is the only mode that turns single-photo off. It also restricts
                    // aspects to "1:1" with the same backward walk.
                    case R.id.collage:

                        Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                        Settings.getInstance(getApplicationContext()).setBlender(false);
                        Settings.getInstance(getApplicationContext()).setPip(false);
                        Settings.getInstance(getApplicationContext()).setSinglePhoto(false);
                        Settings.getInstance(getApplicationContext()).setMirror(false);
                        Settings.getInstance(getApplicationContext()).setSplash(false);
                        Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                        Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);

                        for (int i = Settings.getInstance(getApplicationContext()).getAspects().size()-1; i >= 0; i--) {
                            if(!Settings.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                                Settings.getInstance(getApplicationContext()).getAspects().remove(i);
                            }
                        }

                        // Collage opens its chooser instead of MainActivity, and the return skips
                        // the shared launch below. That is why clicked has to be set here as well.
                        Intent i = new Intent(OldStartActivity.this, ChoseCollageActivity.class);
                        startActivity(i);
                        clicked=true;
                        return;

                    // Any other id leaves Settings untouched and falls through to MainActivity.
                    default:
                        break;
                }
                // Every other branch ends here. The screen is started before clicked is set, and
                // both happen inside the same tap.
                startNewActivity(MainActivity.class, false);
                clicked = true;
            }
        }

    };

    /**
     * The layout must be inflated before init, because init finds every view by id and would get
     * null from findViewById otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        init();
    }

    /**
     * Builds the screen from the current Settings. Depending on how many features are enabled, it
     * may leave this screen right away.
     */
    @Override
    public void init() {
        // The parent's setup runs first, before this class binds its own views and listeners.
        super.init();

        // Setup theme
        findViewById(R.id.root).setBackgroundResource(getResources().getIdentifier("bg_home", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.logo)).setImageResource(getResources().getIdentifier("logo", "drawable", getPackageName()));

        adView = (RelativeLayout) findViewById(R.id.adView);
        optionHolder = (LinearLayout) findViewById(R.id.optionHolder);

        // Each button gets the shared listener whether it will be shown or not. Visibility is set
        // only in the multi-feature branch below.
        freeEdit = (ImageView) findViewById(R.id.freeEdit);
        freeEdit.setOnClickListener(onClickListener);
        blender = (ImageView) findViewById(R.id.blender);
        blender.setOnClickListener(onClickListener);
        mirror = (ImageView) findViewById(R.id.mirror);
        mirror.setOnClickListener(onClickListener);
        pip = (ImageView) findViewById(R.id.pip);
        pip.setOnClickListener(onClickListener);
        faceSwap = (ImageView) findViewById(R.id.faceSwap);
        faceSwap.setOnClickListener(onClickListener);
        splash = (ImageView) findViewById(R.id.splash);
        splash.setOnClickListener(onClickListener);
        collage = (ImageView) findViewById(R.id.collage);
        collage.setOnClickListener(onClickListener);
        backgroundEraser = (ImageView) findViewById(R.id.backgroundEraser);
        backgroundEraser.setOnClickListener(onClickListener);

        // Each enabled flag adds one to numberOfEnabled. The count picks the branch of the switch
        // below and later sets the option holder's weight sum.
        isFreeEdit = Settings.getInstance(getApplicationContext()).isFreeEdit();
        if (isFreeEdit) numberOfEnabled++;

        isBlender = Settings.getInstance(getApplicationContext()).isBlender();
        if (isBlender) numberOfEnabled++;

        isMirror = Settings.getInstance(getApplicationContext()).isMirror();
        if (isMirror) numberOfEnabled++;

        isPip = Settings.getInstance(getApplicationContext()).isPip();
        if (isPip) numberOfEnabled++;

        isFaceSwap = Settings.getInstance(getApplicationContext()).isFaceSwap();
        if (isFaceSwap) numberOfEnabled++;

        isSplash = Settings.getInstance(getApplicationContext()).isSplash();
        if (isSplash) numberOfEnabled++;

        isCollage = Settings.getInstance(getApplicationContext()).isCollage();
        if (isCollage) numberOfEnabled++;

        isBackgroundEraser = Settings.getInstance(getApplicationContext()).isBackgroundEraser();
        if (isBackgroundEraser) numberOfEnabled++;

        // The branch is chosen by count: 0 leaves the screen as set up, 1 skips the choice, and 2
        // or more shows the choice.
        switch (numberOfEnabled) {
            case 0:
                break;

            // With exactly one feature there is nothing to choose. The same Settings changes a tap
            // would make are applied here, and the next screen opens at once. Only one of the
            // following ifs can match, because only one flag is true.
            case 1:

                Resources.isMultiDerivats = false;

                // Mirror handling matches the tap handler: single photo, background off, first
                // BACKGROUND format removed.
                if (Settings.getInstance(getBaseContext()).isMirror()) {
                    Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Settings.getInstance(getApplicationContext()).setBackground(false);
                    for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                        Pair<Integer, Integer> p = Settings.formatResIDs.get(i);
                        if (p.second == TelmeLix.BACKGROUND) {
                            Settings.formatResIDs.remove(i);
                            Settings.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                }
                else if (isPip) {
                    // Unlike the pip tap case, this path also forces single-photo mode before
                    // trimming aspects to "1:1" and removing the background format.
                    Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                    for (int i = Settings.getInstance(getApplicationContext()).getAspects().size()-1; i >= 0; i--) {
                        if(!Settings.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Settings.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }
                    for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                        Pair<Integer, Integer> p = Settings.formatResIDs.get(i);
                        if (p.second == TelmeLix.BACKGROUND) {
                            Settings.formatResIDs.remove(i);
                            Settings.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                }

                if (isFaceSwap) {
                    Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                }

                // Collage opens its chooser and returns before setWeightSum at the end of init, so
                // the option holder is left untouched on this path.
                if (isCollage) {
                    for (int i = Settings.getInstance(getApplicationContext()).getAspects().size()-1; i >= 0; i--) {
                        if(!Settings.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Settings.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }
                    Intent i = new Intent(OldStartActivity.this, ChoseCollageActivity.class);
                    startActivity(i);
                    clicked = true;
                    return;
                }

                // Splash gets the same single-photo and background-format changes as mirror.
                if (isSplash) {
                    Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Settings.getInstance(getApplicationContext()).setBackground(false);
                    for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                        Pair<Integer, Integer> p = Settings.formatResIDs.get(i);
                        if (p.second == TelmeLix.BACKGROUND) {
                            Settings.formatResIDs.remove(i);
                            Settings.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                }
                // Free edit, blender, background eraser and all non-collage single features reach
                // this line. The second argument is true here, while the tap handler passes false.
                startNewActivity(MainActivity.class, true);
                // This is cleared only on the path that leaves this screen automatically, right
                // after the next screen is started.
                STILL_ALIVE = false;
                break;

            // With two or more features the user chooses, so only the enabled buttons are made
            // visible and given their drawables by name. Buttons for disabled features keep the
            // visibility the layout gives them.
            default:

                Resources.isMultiDerivats = true;

                if (isFreeEdit) {
                    freeEdit.setVisibility(View.VISIBLE);
                    freeEdit.setImageResource(getResources().getIdentifier("free_edit_btn", "drawable", getPackageName()));
                }
                if (isBlender) {
                    blender.setVisibility(View.VISIBLE);
                    blender.setImageResource(getResources().getIdentifier("blenders_btn", "drawable", getPackageName()));
                }
                if (isMirror) {
                    mirror.setVisibility(View.VISIBLE);
                    mirror.setImageResource(getResources().getIdentifier("mirrors_btn", "drawable", getPackageName()));
                }
                if (isPip) {
                    pip.setVisibility(View.VISIBLE);
                    pip.setImageResource(getResources().getIdentifier("picture_in_picture_btn", "drawable", getPackageName()));
                }
                if (isFaceSwap) {
                    faceSwap.setVisibility(View.VISIBLE);
                    faceSwap.setImageResource(getResources().getIdentifier("face_swap_btn", "drawable", getPackageName()));
                }
                if (isSplash) {
                    splash.setVisibility(View.VISIBLE);
                    splash.setImageResource(getResources().getIdentifier("color_splash_btn", "drawable", getPackageName()));
                }
                if (isCollage) {
                    collage.setVisibility(View.VISIBLE);
                    collage.setImageResource(getResources().getIdentifier("collage_btn", "drawable", getPackageName()));
                }
                if (isBackgroundEraser) {
                    backgroundEraser.setVisibility(View.VISIBLE);
                    backgroundEraser.setImageResource(getResources().getIdentifier("bgd_eraser_btn", "drawable", getPackageName()));
                }

                // Collects problem text from the general settings check and from a resource check
                // of each button drawable named below.
                Resources r = new Resources();
                String errors = r.checkSettingsConfiguration(getApplicationContext());

                // Only free edit, mirror, blender, collage and background eraser get a drawable
                // check here. Pip, face swap and splash are not checked on this path.
                if (Settings.getInstance(getApplicationContext()).isFreeEdit())
                    errors += r.proveri("free_edit_btn");
                if (Settings.getInstance(getApplicationContext()).isMirror())
                    errors += r.proveri("mirrors_btn");
                if (Settings.getInstance(getApplicationContext()).isBlender())
                    errors += r.proveri("blenders_btn");
                if (Settings.getInstance(getApplicationContext()).isCollage())
                    errors += r.proveri("collage_btn");
                if (Settings.getInstance(getApplicationContext()).isBackgroundEraser())
                    errors += r.proveri("bgd_eraser_btn");

                // The dialog appears only when at least one check returned text. Its single button
                // is handled by dialogClickListener.
                if (!errors.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(
                            errors).setNeutralButton(
                            "OK", dialogClickListener).show();
                }
                break;
        }

        // The weight sum is set to the number of enabled features, so the option holder's child
        // weights are measured against that count. For example, three enabled buttons give a sum
        // of 3, and with no features enabled the sum is 0.
        optionHolder.setWeightSum(numberOfEnabled);
    }
}
