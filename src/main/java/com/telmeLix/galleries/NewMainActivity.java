/*
 * Shows a grid of SD-card images through GalleryView, lets the user select up to
 * CURRENT_MAX_SELECT of them or take a camera photo, and hands the selection on in jobDone.
 * onCreate checks the storage permission, may show settings errors, sets the layout, configures
 * the image loader and wires the views. After that, GalleryView callbacks and the two buttons
 * drive selection and finishing. Static flags in TelmeLix coordinate with other screens. Back
 * handling is split between onBackPressed and fullScreenADclosedForActionID, which share
 * cmsShouldExit.
 */
package com.telmeLix.galleries;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.GalleryItem;
import com.lanbetec.helpers.SDCardGallery;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telmeLix.R;
import com.telmeLix.StartActivity;
import com.telmeLix.helpers.CameraHelper;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.GalleryHelper;
import com.telmeLix.helpers.LoadingHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Settings;

import java.io.File;
import java.util.ArrayList;

/**
 * Gallery screen for picking images from the SD card. On completion, the selected paths always go
 * to TelmeLix.allPaths, and go to the "all_path" extra only when a subclass has set intent.
 */
public class NewMainActivity extends CMSActivity implements GalleryView.GalleryInterface {

    /**
     * Layout resource id; -1 means activity_new_main is used. A subclass can assign another layout
     * before onCreate runs.
     */
    protected int contentView = -1;
    /**
     * CMS action id picked in onCreate: cms_back while StartActivity.STILL_ALIVE, otherwise
     * cms_app_exit. It is used for the exit interstitial and matched when a full-screen ad closes.
     */
    String action;
    Activity activity;
    int numberOfSelectedImages;
    private RelativeLayout bannerLayout;
    private RelativeLayout adsdkContent;
    Handler handler;
    public ImageView progressBar;
    ImageView imgNoMedia;
    LoadingHelper mLoadingHelper = null;
    boolean isCMSReady = false;
    Uri mPhotoUri;
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };
    GalleryHelper mGalleryHelper;
    CameraHelper cameraHelper;

	/**
	 * Static, so it is shared by every instance. initGalleryView passes it to the grid, and a
	 * value of 1 makes reaching the limit finish at once.
	 */
	public static int CURRENT_MAX_SELECT = 10;
	/**
	 * Stays null in this class; a subclass sets it before jobDone so the selection is attached and
	 * returned.
	 */
	protected Intent intent;
	
	/**
	 * The padding is applied on the first focus change rather than in onCreate, because view
	 * heights are still 0 before layout.
	 */
	boolean firstIn = true;
	boolean alreadyClcked = false;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(firstIn){
			if(Settings.getInstance(getApplicationContext()).isBlender()){
				// Reserves bottom space in the grid equal to the info text's measured height.
				gridGallery.setPadding(0, 0, 0, findViewById(R.id.infoTextView).getHeight() );
			}
			firstIn = false;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without WRITE_EXTERNAL_STORAGE the activity closes immediately, and the return skips all
        // setup; onResume repeats this check.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        action = StartActivity.STILL_ALIVE ? getString(R.string.cms_back) : getString(R.string.cms_app_exit);

        // The settings check runs only on a fresh start that is not a return from face selection;
        // any non-empty result is shown in a dialog.
        if (!StartActivity.STILL_ALIVE && !TelmeLix.isBackFromFaceSelect) {

            Resources r = new Resources();

            // returns an empty string if the configuration is valid
            String errors = r.checkSettingsConfiguration(getApplicationContext());
            if (!errors.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(errors).
                        setNeutralButton("OK", dialogClickListener).show();
            }
        }

        // Cleared so the next fresh creation runs the check again.
        TelmeLix.isBackFromFaceSelect = false;

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (contentView != -1) {
            setContentView(contentView);
        } else {
            setContentView(R.layout.activity_new_main);
        }

        // The extra defaults to true; jobDone uses it to decide whether the result intent is also
        // started.
        setStartNewActivity(getIntent().getBooleanExtra("startNewActivity", true));

        activity = this;
        numberOfSelectedImages = 0;
        initImageLoader();
        init();

        // The loading overlay is built only until hideLoading has run once, since LOADING_HIDE is
        // static. Otherwise the container is hidden if the layout has one.
        if (!Resources.isMultiDerivats && !TelmeLix.LOADING_HIDE) {
            mLoadingHelper = new LoadingHelper(
                    (RelativeLayout) findViewById(R.id.loadingContainerR),
                    (ProgressBar) findViewById(R.id.progressBarLoading));
        } else if (findViewById(R.id.loadingContainerR) != null) {
            findViewById(R.id.loadingContainerR).setVisibility(View.GONE);
        }

    }

    @Override
    public void hideLoading() {
        // When no overlay was built, nothing happens and LOADING_HIDE is left as it is.
        if (mLoadingHelper != null) {
            mLoadingHelper.hideLoading();
            TelmeLix.LOADING_HIDE = true;
        }
    }

    /**
     * Configures the global ImageLoader singleton: disk caching, RGB_565 bitmaps (2 bytes per
     * pixel instead of 4), a weak memory cache, and one cached size per image.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory();
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCMSReady(boolean isReady) {
        isCMSReady = isReady;
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The banner passes through adsdkContent and is then detached as child 0 before being
        // added to bannerLayout; a view with a parent cannot be added elsewhere.
        ViewGroup bannerV = CMSMain.bannerViewForActionID(this,
                getString(R.string.cms_banner));
        if (bannerV != null) {
            adsdkContent.removeAllViews();
            adsdkContent.addView(bannerV);
            adsdkContent.requestFocus();
            View tmp = adsdkContent.getChildAt(0);
            adsdkContent.removeAllViews();
            bannerLayout.addView(tmp);
            bannerLayout.requestFocus();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Animation an = AnimationUtils.loadAnimation(this,
                        R.anim.translate_layout);
                // A repeat count of 1 plays the slide animation twice.
                an.setRepeatCount(1);

                bannerLayout.setAnimation(an);
                bannerLayout.requestFocus();
			}
        }
        // The superclass is notified whether or not a banner view was found.
        super.bannerAvaiableForActionID(actionID);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        // bannerLayout is null when onCreate finished early for a missing permission.
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void startAnimationOfProgress() {
        progressBar.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.rotate_picture);
        animation.setRepeatCount(20);
        progressBar.startAnimation(animation);
    }

    private void init() {

        cameraHelper = new CameraHelper(this);
        
        initGalleryView();


        // The background drawable is looked up by the name bg at runtime; if no such drawable
        // exists, getIdentifier returns 0.
        findViewById(R.id.content).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));

        progressBar = (ImageView) this.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        isCMSReady = false;
        bannerLayout = (RelativeLayout) findViewById(R.id.adView);
        adsdkContent = (RelativeLayout) findViewById(R.id.adsdkContent);
        handler = new Handler();
        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

        // Both buttons share mOkClickListener, which dispatches on the view id.
        btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
        btnGalleryOk.setOnClickListener(mOkClickListener);

        btnCamera = (Button) findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(mOkClickListener);

        mGalleryHelper = new GalleryHelper();
    }
    
    private void initGalleryView() {
    	
        ContentResolver cr = getContentResolver();

        String[] projection = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + "=?";
        String[] selectionArgs = {};

        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));

                MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);

            }
            cursor.close();
        }
        
        // The grid gets its selection limit and checkmark drawable before loading; the callback
        // receiver is registered after loading starts.
        gridGallery = (GalleryView) findViewById(R.id.gridGallery);
        gridGallery.setMaxSelected(CURRENT_MAX_SELECT);
        gridGallery.setCheckImage(getResources().getIdentifier("picture_thumb_selected", "drawable", getPackageName()));
        gridGallery.setDisplayChech(true);

        gridGallery.displayImagesFromSDCard(this, GalleryView.IMAGE_LOADER);
        gridGallery.setGalleryInterface(this);
    	
    }

    GalleryView gridGallery;
    Button btnGalleryOk;
    Button btnCamera;	
	
	/**
	 * Stops the spinner started after a camera result and reloads the grid from the top.
	 */
	public void refreshGallety() {
		progressBar.setVisibility(View.GONE);
		progressBar.clearAnimation();


		gridGallery.scrollToPosition(0);
		gridGallery.displayImagesFromSDCard(this, GalleryView.IMAGE_LOADER);
	}

	private void checkImageStatus() {
	}

    View.OnClickListener mOkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnGalleryOk) {
				jobDone();
            } else if (v.getId() == R.id.btnCamera) {
                // The static isCameraOn guard stops repeated taps from launching a second camera
                // intent; it is cleared in onActivityResult.
                if (!TelmeLix.isCameraOn) {

                    TelmeLix.isCameraOn = true;
                    
                    // Request code 1313 is matched in onActivityResult.
                    cameraHelper.dispatchTakePictureIntent(1313);
                }
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1313: {
                // Cleared for every result code, so the camera button works again.
                TelmeLix.isCameraOn = false;

                if (resultCode == RESULT_OK) {
                    // A repeat count of 20 means the rotation plays 21 times.
                    progressBar.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this,
                            R.anim.rotate_picture);
                    animation.setRepeatCount(20);
                    progressBar.startAnimation(animation);

                    // Exceptions from the orientation lookups are only printed, so
                    // handleBigCameraPhoto still runs.
                    try {
                        ExifUtil.getExifOrientation(cameraHelper.mCurrentPhotoPath);
                        ExifUtil.getRotation(getApplicationContext(), ExifUtil
                                .getImageContentUri(getApplicationContext(),
                                        cameraHelper.mCurrentPhotoPath));

                        ExifUtil.getOrientationFromMediaStore(
                                getApplicationContext(), cameraHelper.mCurrentPhotoPath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cameraHelper.handleBigCameraPhoto();

                } else if (resultCode == RESULT_CANCELED) {

                    // On cancel, the file at the pending photo path is deleted.
                    if (cameraHelper.mCurrentPhotoPath != null) {
                        File f = new File(cameraHelper.mCurrentPhotoPath);

                        if (f != null) {
                            f.delete();
                        }

                    }

                }

                break;
            }
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onResume() {
    	
		// Reset on every resume so the single-photo auto-finish in onItemSelected can fire again.
		alreadySelected  = false;
		
        super.onResume();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        // After returning from the editor or finish screens, the cms_back interstitial is shown if
        // ready. Both flags are then cleared, so it shows once per return.
        if ((TelmeLix.backFromEditor || TelmeLix.backFromFinish)) {
            if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_back))) {
                CMSMain.showInterstitialForActionID(this, getString(R.string.cms_back));
            }
            TelmeLix.backFromEditor = false;
            TelmeLix.backFromFinish = false;
        }
    }

    @Override
    public void stickeeAvaiableForActionID(String actionID) {

        // The cms_stickeez id is always used, whatever actionID arrives; exceptions while showing
        // are swallowed.
        super.stickeeAvaiableForActionID(getString(R.string.cms_stickeez));
        try {
            CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));
        } catch (Exception e) {
        }

    }

    @Override
    public void stickeeViewAvaiableForActionID(String actionID) {
        super.stickeeViewAvaiableForActionID(actionID);

        // stickyR is null-checked because a layout supplied through contentView may not contain
        // it.
        RelativeLayout stickeeLayout = (RelativeLayout) findViewById(R.id.stickyR);
        if (stickeeLayout != null) {
            ViewGroup stickey = CMSMain.stickyViewForActionID(this, getString(R.string.cms_stickeez));
            if (stickey != null) {
                stickeeLayout.removeAllViews();
                stickeeLayout.addView(stickey);
            }
        }
    }
    
    /**
     * Set by the first back press that CMSMain does not consume; once true, the next handled back
     * press or the closing of the exit ad finishes the activity.
     */
    boolean cmsShouldExit = false;
    @Override
	public void onBackPressed() {

	    	TelmeLix.backFromMain = true;
    		// If CMSMain handles the press, the activity finishes only when cmsShouldExit is
    		// already set. Otherwise the exit interstitial is tried: if none is shown, it finishes
    		// now; if one is shown, fullScreenADclosedForActionID finishes it later. The selected
    		// count is reset unless images are being added.
    		if (CMSMain.onBackPressed()) {
                if (cmsShouldExit) {
                    if (!TelmeLix.WANT_TO_ADD_NEW_IMAGES) {
                        TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
                    }
						finish();
                    }
			} else {
			    cmsShouldExit = true;
			    if (!CMSMain.showInterstitialForActionID(this, action)) {
				    if (!TelmeLix.WANT_TO_ADD_NEW_IMAGES) {
					    TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
				    }
					    finish();
				    }
			    }
		}
    
	@Override
	public void fullScreenADclosedForActionID(String actionID) {

	    // Only the exit action's ad finishes the activity. For example, when action is cms_back,
	    // closing the interstitial shown from onResume leaves the activity open while
	    // cmsShouldExit is still false.
	    if (actionID.equalsIgnoreCase(action) && cmsShouldExit) {
            if (!TelmeLix.WANT_TO_ADD_NEW_IMAGES) {
                TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
            }
				finish();
			}

		}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera bitmap survives recreation and is read back in onRestoreInstanceState.
		outState.putParcelable("viewbitmap", cameraHelper.mImageBitmap);
        outState.putBoolean("imageviewvisibility", cameraHelper.mImageBitmap != null);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cameraHelper.mImageBitmap = savedInstanceState.getParcelable("viewbitmap");
	}

	@Override
	public void clickOnErrorImage(GalleryItem image, int totalSelected) {
		Toast.makeText(getApplicationContext(), getString(R.string.error_photos), Toast.LENGTH_LONG).show();		
	}

	@Override
	public void selectedItemsOverflow(GalleryItem image, int totalOverflow) {
		Toast.makeText(getApplicationContext(), getString(R.string.MoreThenXPhotosSelectedMessage), Toast.LENGTH_SHORT).show();

	}
	
	boolean alreadySelected = false;
	
	@Override
    public void onItemSelected(final GalleryItem image, int position) {
		
		// Auto-finishes on the first selection only in free-edit single-photo mode.
		// alreadySelected blocks a second jobDone before the activity has finished.
		if( Settings.getInstance(getApplicationContext()).isFreeEdit() && Settings.getInstance(getApplicationContext()).isSinglePhoto() && !alreadySelected){
			alreadySelected  = true;
			jobDone();	
		}
		
          
    }

	@Override
    public void onItemDeselected(GalleryItem image, int position) {
		
		 // Any deselection hides OK; only maxSelectedItemsReached shows it again, so OK is visible
		 // only at the limit.
		 btnGalleryOk.setVisibility(View.GONE);
    }
	
	@Override
    public void maxSelectedItemsReached(GalleryItem image, int position) {
        // With the default limit of 10, the tenth selection shows OK; with a limit of 1, the first
        // selection finishes directly.
        if (CURRENT_MAX_SELECT != 1) {
        	 btnGalleryOk.setVisibility(View.VISIBLE);
		} else
			jobDone();
		
       findViewById(R.id.infoTextView).setVisibility(View.GONE);
    }

	public boolean isStartNewActivity() {
		return startNewActivity;
	}

	public void setStartNewActivity(boolean startNewActivity) {
		this.startNewActivity = startNewActivity;
	}

	/**
	 * The default is overwritten in onCreate from the startNewActivity extra.
	 */
	boolean startNewActivity = true;

	protected void jobDone() {
		
		
		  // Each selected item is cast to SDCardGallery, so any other GalleryItem type throws
		  // ClassCastException. Paths keep the grid's selection order, and an empty selection
		  // gives an empty array.
		  ArrayList<GalleryItem> imageWrappers = gridGallery.getSelectedItems();

          String[] allPath = new String[imageWrappers.size()];

          for (int i = 0; i < allPath.length; i++) {
              allPath[i] = ((SDCardGallery) imageWrappers.get(i)).sdcardPath;
          }

          TelmeLix.allPaths = allPath;

		 // When intent is set it becomes the result and is also started if startNewActivity is
		 // true; the activity finishes in every case.
		 if(intent != null) {
	            intent.putExtra("all_path", allPath);

	            setResult(RESULT_OK, intent);

	            if (isStartNewActivity()) {
	                startActivity(intent);
	            }
	        }

        finish();
	}

}
