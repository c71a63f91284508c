/*
 * Builds the app's start screen from the editing modes enabled in the shared Settings singleton.
 * init, which onCreate calls right after setting the layout, binds the views, records each enabled
 * mode in elementsInfo and counts them. With exactly one mode it sets Settings up for that mode
 * and launches it at once; with two or more it fills a four-column grid of mode tiles; with none
 * it does neither. The Resources.isMultiDerivats flag that init leaves behind then decides whether
 * onCreate builds a loading overlay and whether native-ad callbacks refresh the ad pager. Tile
 * taps reach onClick with the tag stored in elementsInfo, and the clicked flag, reset in onResume,
 * stops a second launch while one is pending.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telmeLix.adapters.NewStartAdapter;
import com.telmeLix.customComponents.NativeAdsPager;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.helpers.LoadingHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Settings;

import java.util.ArrayList;

/**
 * The mode flags (isFreeEdit, isBlender and the rest), numberOfEnabled, clicked, STILL_ALIVE,
 * mLoadingHelper, dialogClickListener and startNewActivity are not declared here; they come from
 * StartActivity or a class above it, and this class reads and writes them.
 */
public class NewStartActivity extends StartActivity implements NewStartAdapter.NewStartAdapterListener {

    private RelativeLayout root;
    private RelativeLayout adView;

    private RelativeLayout container;
    private RelativeLayout logoContainer;

    /**
     * Horizontal native-ad pager: configured in onCreate, refilled in nativeAvaiableForActionID
     * and stopped in onStop.
     */
    private NativeAdsPager recycleViewNative;

    /**
     * Only gets a layout manager and adapter when two or more modes are enabled; otherwise it
     * stays empty.
     */
    private RecyclerView optionsGridView;

    NewStartAdapter mNewStartAdapter;

    /**
     * Shows the "logo" drawable until native ads arrive, after which it is made invisible so the
     * pager shows instead.
     */
    ImageView logoPreview;

    /**
     * Must run after setContentView, because findViewById only finds views in the layout already
     * set. The logo is found by resource name through getIdentifier, which returns 0 when no
     * drawable of that name exists.
     */
    private void findViews() {
        root = (RelativeLayout) findViewById(R.id.root);
        adView = (RelativeLayout) findViewById(R.id.adView);

        container = (RelativeLayout) findViewById(R.id.container);
        logoContainer = (RelativeLayout) findViewById(R.id.logoContainer);

        recycleViewNative = (NativeAdsPager) findViewById(R.id.recycleViewNative);

        optionsGridView = (RecyclerView) findViewById(R.id.optionsGridView);

        logoPreview = (ImageView) findViewById(R.id.logoPreview);
        logoPreview.setImageResource(getResources().getIdentifier("logo", "drawable", getPackageName()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before init, because init calls findViews.
        setContentView(R.layout.activity_new_start);


        // init has to run before the isMultiDerivats check below, because it sets that flag: true
        // in grid mode, false in single-mode launch, and unchanged when no mode is enabled.
        init();

        // getResources() is Android's resource lookup. The bare name Resources elsewhere in this
        // file means the app's helper class imported from helpers.appHelpers.
        root.setBackgroundResource(getResources().getIdentifier("bg_home", "drawable", getPackageName()));

        // The global ImageLoader is configured before the ad pager is set up.
        initImageLoader();

        int nativeColor = Color.WHITE;

        // The setting holds a colour without the leading '#'. For example "FF0000" becomes
        // "#FF0000", which is red.
        String nativeColorString = Settings.getInstance(getApplicationContext()).getValue("nativeAdsTextColor");

        // A missing value keeps white. A value that parseColor rejects throws, the exception is
        // caught, and the colour stays white.
        if(nativeColorString != null) {
            try {
                nativeColor = Color.parseColor("#" + nativeColorString);
            } catch (Exception e) {

            }
        }
        // The same parsed colour is passed for both colour arguments, and the logo drawable id
        // found by name is passed as well.
        recycleViewNative.setup(
                NativeAdsPager.UILCache.INTERNAL_STORAGE,
                NativeAdsPager.NativeAdsLinkType.HORIZONTAL,
                R.layout.native_ad_item,
                NativeAdsPager.ScrollDirection.HORIZONTAL,
                getResources().getIdentifier("logo", "drawable", getPackageName()),
                true, 6, 0.1f, 0.1f, false, nativeColor, nativeColor);

        // A LoadingHelper is only built in grid mode, and only when TelmeLix.LOADING_HIDE is off.
        if(Resources.isMultiDerivats && !TelmeLix.LOADING_HIDE){
            mLoadingHelper = new LoadingHelper(((RelativeLayout)findViewById(R.id.loadingContainerR)),
                    (ProgressBar)findViewById(R.id.progressBarLoading));
        } else {
            // The loading container is null-checked because the layout may not have it. When
            // present it is hidden in every case that does not get a LoadingHelper.
            if (findViewById(R.id.loadingContainerR) != null) {
                findViewById(R.id.loadingContainerR).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the Universal Image Loader singleton. RGB_565 uses 2 bytes per pixel instead of 4
     * for ARGB_8888 and drops alpha. WeakMemoryCache lets the garbage collector reclaim cached
     * bitmaps. denyCacheImageMultipleSizesInMemory keeps one decoded size per image URI in memory.
     */
    private void initImageLoader() {
        // UNIVERSAL IMAGE LOADER SETUP
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory();

        ImageLoaderConfiguration configuration = config.build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration);
        // END - UNIVERSAL IMAGE LOADER SETUP
    }

    /**
     * One entry per enabled mode: a resource name for the tile and an integer tag. The tag is the
     * case number that onClick switches on, so the tags here and the cases there must stay in
     * step.
     */
    ArrayList<Pair<String, Integer>> elementsInfo;

    @Override
    public void init() {
        // super.init runs first so that anything the superclass sets up exists before views are
        // bound and flags are read.
        super.init();

        findViews();

        elementsInfo = new ArrayList<>();

        // Each block below caches one mode flag from Settings into the inherited field, adds one
        // to numberOfEnabled and appends that mode's tile. The fixed order here (free edit,
        // blender, mirror, pip, face swap, splash, collage, background eraser) is the tile order
        // in the grid. For example, with only blender and pip on, elementsInfo becomes
        // [("blenders_btn",1), ("picture_in_picture_btn",3)] and the count goes up by 2.
        this.isFreeEdit = Settings.getInstance(this.getApplicationContext()).isFreeEdit();
        if (this.isFreeEdit) {
            this.numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("free_edit_btn", 0));
        }
        this.isBlender = Settings.getInstance(this.getApplicationContext()).isBlender();
        if (this.isBlender) {
            this.numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("blenders_btn", 1));
        }
        this.isMirror = Settings.getInstance(this.getApplicationContext()).isMirror();
        if (this.isMirror) {
            this.numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("mirrors_btn", 2));
        }
        this.isPip = Settings.getInstance(this.getApplicationContext()).isPip();
        if (this.isPip) {
            this.numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("picture_in_picture_btn", 3));
        }
        this.isFaceSwap = Settings.getInstance(this.getApplicationContext()).isFaceSwap();
        if (this.isFaceSwap) {
            this.numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("face_swap_btn", 4));
        }
        this.isSplash = Settings.getInstance(this.getApplicationContext()).isSplash();
        if (this.isSplash) {
            this.numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("color_splash_btn", 5));
        }
        this.isCollage = Settings.getInstance(this.getApplicationContext()).isCollage();
        if (this.isCollage) {
            this.numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("collage_btn", 6));
        }
        this.isBackgroundEraser = Settings.getInstance(this.getApplicationContext()).isBackgroundEraser();
        if (this.isBackgroundEraser) {
            this.numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("bgd_eraser_btn", 7));
        }

        // The count picks the path: 0 shows nothing, 1 launches the single mode directly, and any
        // higher count builds the tile grid.
        switch (this.numberOfEnabled) {
            // With no mode enabled, no adapter is built and isMultiDerivats keeps whatever value
            // it already had.
            case 0:
                break;
            case 1:
                // Single-mode launch. The flag is cleared before onCreate reads it, so no
                // LoadingHelper is made and later native-ad callbacks do nothing.
                Resources.isMultiDerivats = false;
                // This if/else chain reads the flags from Settings again through getBaseContext
                // rather than using the fields just cached. If blender or mirror matches, control
                // then falls into the independent ifs below. Those only act for face swap,
                // collage, splash, free edit or background eraser.
                if (Settings.getInstance(this.getBaseContext())
                        .isBlender()) {

                    NewMainActivity.CURRENT_MAX_SELECT = 2;
                    startNewActivity(BlenderGallery.class, true);
                    clicked = true;

                } else if (Settings
                        .getInstance(this.getBaseContext())
                        .isMirror()) {

                    // Mirror works on one photo with no background option.
                    Settings.getInstance(this.getApplicationContext())
                            .setSinglePhoto(true);
                    Settings.getInstance(this.getApplicationContext())
                            .setBackground(false);

                    // Removes the first format entry whose second value equals TelmeLix.BACKGROUND
                    // and decrements formatCount with it. The break stops the scan right after the
                    // removal, so indices never shift under the loop. If no entry matches, both
                    // stay unchanged. The same scan appears in the pip and splash branches and in
                    // onClick.
                    for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                        android.util.Pair<Integer, Integer> pair = Settings.formatResIDs
                                .get(i);
                        if (pair.second == TelmeLix.BACKGROUND) {
                            Settings.formatResIDs.remove(i);
                            Settings.getInstance(this.getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(MirrorGallery.class, true);
                    clicked = true;

                } else if (Settings
                        .getInstance(this.getBaseContext())
                        .isPip()) {

                    Settings.getInstance(this.getApplicationContext())
                            .setSinglePhoto(true);

                    // Keeps only "1:1" aspects. Walking from the end means a removal only shifts
                    // entries already visited. For example, ["4:3","1:1","16:9"] loses "16:9",
                    // keeps "1:1", then loses "4:3", leaving ["1:1"]. A list without "1:1" ends up
                    // empty.
                    for (int i = Settings
                            .getInstance(this.getApplicationContext())
                            .getAspects().size() - 1; i >= 0; i--) {
                        if (!Settings
                                .getInstance(this.getApplicationContext())
                                .getAspects().get(i).equals("1:1")) {

                            Settings.getInstance(this.getApplicationContext())
                                    .getAspects().remove(i);
                        }
                    }
                    for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                        android.util.Pair<Integer, Integer> pair = Settings.formatResIDs
                                .get(i);
                        if (pair.second == TelmeLix.BACKGROUND) {
                            Settings.formatResIDs.remove(i);
                            Settings.getInstance(this.getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(PipGallery.class, true);
                    clicked = true;
                    // Pip sets STILL_ALIVE itself and then breaks out of the whole switch, so none
                    // of the ifs below run for it.
                    STILL_ALIVE = false;
                    break;
                }
                // These ifs use the cached fields. Because only one flag counted as enabled,
                // normally at most one of them matches.
                if (isFaceSwap) {
                    Settings.getInstance(this.getApplicationContext())
                            .setSinglePhoto(true);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(FaceSwapGallery.class, true);
                    clicked = true;
                }
                // Collage trims the aspects to "1:1" like pip, but does not use startNewActivity.
                if (isCollage) {
                    for (int i = Settings
                            .getInstance(this.getApplicationContext())
                            .getAspects().size() - 1; i >= 0; i--) {
                        if (!Settings
                                .getInstance(this.getApplicationContext())
                                .getAspects().get(i).equals("1:1")) {

                            Settings.getInstance(this.getApplicationContext())
                                    .getAspects().remove(i);
                        }
                    }
                    // Collage starts its chooser with a plain Intent and finishes this activity,
                    // so Back will not return to the start screen.
                    Intent i = new Intent(this, ChoseCollageActivity.class);
                    startActivity(i);
                    finish();
                    clicked = true;
                }
                if (isSplash) {
                    Settings.getInstance(this.getApplicationContext())
                            .setSinglePhoto(true);
                    Settings.getInstance(this.getApplicationContext())
                            .setBackground(false);

                    for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                        android.util.Pair<Integer, Integer> pair = Settings.formatResIDs
                                .get(i);
                        if (pair.second == TelmeLix.BACKGROUND) {
                            Settings.formatResIDs.remove(i);
                            Settings.getInstance(this.getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(ColorSplashGallery.class, true);
                    clicked = true;
                }
                // Free edit allows up to TelmeLix.MAX_PHOTOS to be selected, instead of the 1 or 2
                // used by the other modes.
                if (isFreeEdit) {
                    NewMainActivity.CURRENT_MAX_SELECT = TelmeLix.MAX_PHOTOS;
                    startNewActivity(FreeHandGallery.class, true);
                    clicked = true;
                }
                // Background eraser selects one photo. This branch does not set clicked.
                if (isBackgroundEraser) {
                    Settings.getInstance(this.getApplicationContext()).setSinglePhoto(true);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(BgdEraserGallery.class, true);
                }
                // Reached after blender, mirror, face swap, collage, splash, free edit or
                // background eraser.
                STILL_ALIVE = false;
                break;
            default:
                // Grid mode. The adapter gets the enabled count and the tile list, and reports
                // taps back through this activity's onClick.
                mNewStartAdapter = new NewStartAdapter(this.getApplicationContext(),
                        this.numberOfEnabled, elementsInfo);
                mNewStartAdapter.setMyListener(this);

                // Four columns, so for example six enabled modes fill two rows: four tiles and
                // then two.
                optionsGridView.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 4));

                optionsGridView.setAdapter(mNewStartAdapter);

                // Nested scrolling is turned off so the grid does not scroll on its own inside the
                // screen.
                optionsGridView.setNestedScrollingEnabled(false);

                // This is the app's helper Resources, not Android's. An instance is needed for
                // checkSettingsConfiguration.
                Resources r = new Resources();
                // Set before onCreate reads it, so grid mode gets a LoadingHelper unless
                // TelmeLix.LOADING_HIDE is set.
                Resources.isMultiDerivats = true;
                // Any problem text from the configuration check is shown in a dialog with an OK
                // button handled by the inherited dialogClickListener. An empty result shows
                // nothing.
                String errors = r
                        .checkSettingsConfiguration(this.getApplicationContext());
                if (!errors.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this);
                    builder.setMessage(errors)
                            .setNeutralButton("OK", dialogClickListener)
                            .show();
                }

        }
    }

    @Override
    public void onResume() {
        // Reset before super.onResume so that tiles respond again after the user comes back from a
        // launched screen.
        clicked = false;
        super.onResume();
    }

    @Override
    public void onClick(int tag) {
        // clicked blocks repeat taps. Once a case launches something, further taps are ignored
        // until onResume runs again.
        if(!clicked) {
            switch (tag) {
                // Each case clears the other modes' flags in the shared Settings, so the screen it
                // opens sees only its own mode. It also sets how many photos NewMainActivity lets
                // the user select before launching. Unlike in init, false is passed to
                // startNewActivity.
                case 0:
                    Settings.getInstance(getApplicationContext()).setBlender(false);
                    Settings.getInstance(getApplicationContext()).setMirror(false);
                    Settings.getInstance(getApplicationContext()).setPip(false);
                    Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                    Settings.getInstance(getApplicationContext()).setSplash(false);
                    Settings.getInstance(getApplicationContext()).setCollage(false);
                    Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    // Free edit keeps the multi-photo limit TelmeLix.MAX_PHOTOS.
                    NewMainActivity.CURRENT_MAX_SELECT = TelmeLix.MAX_PHOTOS;
                    startNewActivity(FreeHandGallery.class, false);
                    clicked = true;
                    break;
                case 1:
                    Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                    Settings.getInstance(getApplicationContext()).setMirror(false);
                    Settings.getInstance(getApplicationContext()).setPip(false);
                    Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                    Settings.getInstance(getApplicationContext()).setSplash(false);
                    Settings.getInstance(getApplicationContext()).setCollage(false);
                    Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);


                    // Blender is the only mode here that allows selecting two photos.
                    NewMainActivity.CURRENT_MAX_SELECT = 2;
                    startNewActivity(BlenderGallery.class, false);
                    clicked = true;
                    break;
                case 2:
                    Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                    Settings.getInstance(getApplicationContext()).setBlender(false);
                    Settings.getInstance(getApplicationContext()).setPip(false);
                    // Mirror turns on single-photo mode, turns off background, and removes one
                    // BACKGROUND format entry.
                    Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Settings.getInstance(getApplicationContext()).setBackground(false);
                    Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                    Settings.getInstance(getApplicationContext()).setSplash(false);
                    Settings.getInstance(getApplicationContext()).setCollage(false);
                    Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);

                    // Settings.formatResIDs is static, so each tap on mirror, pip or splash can
                    // remove another BACKGROUND entry if one is still there. Once none is left,
                    // the loop changes nothing.
                    for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                        android.util.Pair<Integer, Integer> pair = Settings.formatResIDs.get(i);
                        if (pair.second == TelmeLix.BACKGROUND) {
                            Settings.formatResIDs.remove(i);
                            Settings.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;

                    startNewActivity(MirrorGallery.class, false);
                    clicked = true;
                    break;
                case 3:
                    Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                    Settings.getInstance(getApplicationContext()).setBlender(false);
                    Settings.getInstance(getApplicationContext()).setMirror(false);
                    Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                    Settings.getInstance(getApplicationContext()).setSplash(false);
                    Settings.getInstance(getApplicationContext()).setCollage(false);
                    Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);

                    // Trims the aspects to "1:1" from the end backwards, as in init. The trimmed
                    // list stays trimmed for later taps.
                    for (int i = Settings.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Settings.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Settings.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }
                    for (int i = 0; i < Settings.formatResIDs.size(); i++) {
                        android.util.Pair<Integer, Integer> pair = Settings.formatResIDs.get(i);
                        if (pair.second == TelmeLix.BACKGROUND) {
                            Settings.formatResIDs.remove(i);
                            Settings.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(PipGallery.class, false);
                    clicked = true;
                    break;
                case 4:
                    Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                    Settings.getInstance(getApplicationContext()).setBlender(false);
                    Settings.getInstance(getApplicationContext()).setPip(false);
                    // Face swap sets single-photo mode but leaves the format list and the aspects
                    // alone.
                    Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Settings.getInstance(getApplicationContext()).setMirror(false);
                    Settings.getInstance(getApplicationContext()).setSplash(false);
                    Settings.getInstance(getApplicationContext()).setCollage(false);
                    Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(FaceSwapGallery.class, false);
                    clicked = true;
                    break;
                case 5:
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
                        android.util.Pair<Integer, Integer> pair = Settings.formatResIDs.get(i);
                        if (pair.second == TelmeLix.BACKGROUND) {
                            Settings.formatResIDs.remove(i);
                            Settings.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;

                    startNewActivity(ColorSplashGallery.class, false);
                    clicked = true;
                    break;
                case 6:
                    Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                    Settings.getInstance(getApplicationContext()).setBlender(false);
                    Settings.getInstance(getApplicationContext()).setPip(false);
                    // Collage is the only case that turns single-photo mode off.
                    Settings.getInstance(getApplicationContext()).setSinglePhoto(false);
                    Settings.getInstance(getApplicationContext()).setMirror(false);
                    Settings.getInstance(getApplicationContext()).setSplash(false);
                    Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                    Settings.getInstance(getApplicationContext()).setBackgroundEraser(false);

                    // Same backwards "1:1" trim as the pip case.
                    for (int i = Settings.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Settings.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Settings.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }
                    // Opens the collage chooser directly. Unlike the single-mode path in init,
                    // this activity is not finished, so Back returns to the grid.
                    Intent i = new Intent(this, ChoseCollageActivity.class);
                    startActivity(i);
                    clicked = true;
                    break;
                case 7:
                    Settings.getInstance(getApplicationContext()).setFreeEdit(false);
                    Settings.getInstance(getApplicationContext()).setBlender(false);
                    Settings.getInstance(getApplicationContext()).setPip(false);
                    Settings.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Settings.getInstance(getApplicationContext()).setMirror(false);
                    Settings.getInstance(getApplicationContext()).setSplash(false);
                    Settings.getInstance(getApplicationContext()).setCollage(false);
                    Settings.getInstance(getApplicationContext()).setFaceSwap(false);
                    Settings.getInstance(getApplicationContext()).setPip(false);
                    // Unlike the other cases, this one also sets its own mode flag to true.
                    Settings.getInstance(getApplicationContext()).setBackgroundEraser(true);

                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(BgdEraserGallery.class, false);
                    clicked = true;
                    break;
                default:
                    // A tag with no matching case opens NewMainActivity without changing any
                    // Settings flag.
                    startNewActivity(NewMainActivity.class, false);
                    clicked = true;
                    break;
            }
        }
    }

    @Override
    public void nativeAvaiableForActionID(String actionId) {
        // Only acts in grid mode. After a single-mode launch isMultiDerivats is false and the
        // callback does nothing. The actionId argument is not used; ads are always fetched for the
        // R.string.cms_native id.
        if(Resources.isMultiDerivats) {
            ArrayList<CMSAd> nativeAds = CMSMain.getNativeAdsForActionID(this, this.getString(R.string.cms_native));

            // The shared list in the TelmeLix singleton is cleared and refilled, so it always
            // holds just the latest batch.
            TelmeLix.getInstance().mynativeAds.clear();

            TelmeLix.getInstance().mynativeAds.addAll(nativeAds);

            if (TelmeLix.getInstance().mynativeAds != null && TelmeLix.getInstance().mynativeAds.size() > 0) {
                logoPreview.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the logo's layout space. The pager gets a shallow copy of the
                // list, so the next callback's clear() does not empty the list the pager is
                // showing.
                recycleViewNative.refreshNativeAds(this, (ArrayList)(TelmeLix.getInstance().mynativeAds).clone());
            }
        }
    }

    @Override
    protected void onStop() {
        // super.onStop runs first, then the ad pager is stopped. The null check covers a stop
        // before the views were bound.
        super.onStop();

        if(recycleViewNative != null) {
            recycleViewNative.stop();
        }
    }
}
