/*
 * A photo picker screen that shows the device's gallery photos in a four-column grid and lets the
 * user tap photos or take a new one with the camera. Picked file paths go into the shared
 * TelmeLix.allPaths. Depending on which Settings mode is on, the activity then either returns
 * RESULT_OK or hands the paths to an editor activity under the "all_path" extra, and finishes.
 * Static TelmeLix flags (isStartedFromEditor, isCameraOn, backFromEditor, NUM_OF_SELECTED_IMAGES)
 * are shared with other activities and are set or cleared here at fixed points. The CMS base class
 * callbacks place banner and stickee views and route the exit through an interstitial.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telmeLix.adapters.GalleryAdapter;
import com.telmeLix.customComponents.AlbumStorageDirFactory;
import com.telmeLix.customComponents.BaseAlbumDirFactory;
import com.telmeLix.customGallery.CustomGallery;
import com.telmeLix.helpers.AndroidFileIO;
import com.telmeLix.helpers.FileIO;
import com.telmeLix.helpers.GalleryHelper;
import com.telmeLix.helpers.SingleMediaScanner;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Settings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@Deprecated
public class MainActivity extends CMSActivity {

	// for camera
	private Bitmap mImageBitmap;
	/**
	 * createImageFile builds the name as this prefix, a timestamp and "_", and File.createTempFile
	 * then adds random digits before JPEG_FILE_SUFFIX.
	 */
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	/**
	 * Does nothing on purpose: the neutral "OK" button of the settings-error dialog only needs the
	 * default dismiss.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        
	    }
	};

	// ui components
	int numberOfSelectedImages;
	/**
	 * bannerLayout is the visible banner slot; adsdkContent only holds the banner briefly before
	 * it is moved into bannerLayout.
	 */
	private RelativeLayout bannerLayout, adsdkContent;
	RecyclerView gridGallery;
	Handler handler;
	GalleryAdapter adapter;
	/**
	 * CMS action id for the exit interstitial, chosen in onCreate and compared in onBackPressed
	 * and fullScreenADclosedForActionID.
	 */
	String action;

	ImageView imgNoMedia;
	Button btnGalleryOk;

	boolean isCMSReady;

	Button btnCamera;

	// image loading
	private ImageLoader imageLoader;
	GalleryHelper mGalleryHelper;

	/**
	 * Set by the first back press that goes to an interstitial; after that a later back press or
	 * the ad closing finishes the activity.
	 */
	boolean cmsShouldExit = false;

	Uri mPhotoUri;

	Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without write-storage permission the activity finishes at once and skips setContentView
		// and init, so every view field stays null.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			finish();
		}else{
			// STILL_ALIVE picks the "back" action id instead of "app exit", which changes which
			// interstitial guards leaving this screen.
			action = StartActivity.STILL_ALIVE ? getString(R.string.cms_back) : getString(R.string.cms_app_exit);

			//check resources
			if(!StartActivity.STILL_ALIVE && !TelmeLix.isBackFromFaceSelect){
				Resources r = new Resources();
				String errors = r.checkSettingsConfiguration(getApplicationContext());
				if(!errors.equals("")){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(errors).setNeutralButton("OK", dialogClickListener)
							.show();
				}
			}
			// Cleared so that the next creation runs the settings check again unless face
			// selection sets the flag once more.
			TelmeLix.isBackFromFaceSelect = false;

			// requestWindowFeature must come before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_main);
			activity = this;
			// Each new picker starts with a selection count of zero.
			TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
			initImageLoader();
			init();
			if(!Settings.getInstance(getApplicationContext()).isBlender()) {
				TextView infoTextView = ((TextView) findViewById(R.id.infoTextView));
				infoTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets up the shared ImageLoader with disk caching and RGB_565 bitmaps, which use 2 bytes per
	 * pixel instead of 4. A weak memory cache lets the GC reclaim thumbnails, and each image is
	 * held at only one size in memory.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory();

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}


	@Override
	public void onCMSReady(boolean success) {

		isCMSReady = success;
	}

	/**
	 * A view can have only one parent, so the banner is first added to adsdkContent, then detached
	 * by removeAllViews and added to bannerLayout. On Honeycomb and later the slide animation
	 * repeats once, so it plays twice.
	 */
	@Override
	public void bannerAvaiableForActionID(String actionId) {

		ViewGroup banner = CMSMain.bannerViewForActionID(this,
				getString(R.string.cms_banner));
		if (banner != null) {

			adsdkContent.removeAllViews();
			adsdkContent.addView(banner);
			adsdkContent.requestFocus();

			View tmp = adsdkContent.getChildAt(0);

			adsdkContent.removeAllViews();

			bannerLayout.addView(tmp);
			bannerLayout.requestFocus();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				Animation translate = AnimationUtils.loadAnimation(this,
						R.anim.translate_layout);
				translate.setRepeatCount(1);
				bannerLayout.setAnimation(translate);
				bannerLayout.requestFocus();

			}
		}

		super.bannerAvaiableForActionID(actionId);
	}

	@Override
	public void bannerUnavaibleForActionID(String actionId) {

		// The null check covers the case where onCreate finished early for lack of permission and
		// init never looked up the layout.
		if (bannerLayout != null) {
			bannerLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * View heights are still zero before the first layout, so the bottom padding for the blender
	 * info text is set at the first window focus. This keeps the last grid row above the text.
	 */
	boolean firstIn = true;
	/**
	 * Latches after the first tap that triggers a hand-off. It is never cleared in this class, so
	 * each picker instance launches or returns only once.
	 */
	boolean alreadyClcked = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(firstIn){
			if(Settings.getInstance(getApplicationContext()).isBlender()) gridGallery.setPadding(0, 0, 0, findViewById(R.id.infoTextView).getHeight());
			firstIn = false;
		}
		
	}

	/**
	 * Called by the adapter on each tap, with modes tried in order: collage, background eraser,
	 * face swap, splash, then single photo, mirror or pip. The eraser, face swap and splash
	 * branches do not return, so after finish() control still runs the button-visibility block at
	 * the end.
	 */
	GalleryAdapter.CustomDialogInterface mCustomDialogInterface =  new GalleryAdapter.CustomDialogInterface() {
        @Override
        public boolean onClick(CustomGallery item, int position) {
        	
        	// Collage mode returns only RESULT_OK with no Intent data; the caller reads the paths
        	// from TelmeLix.allPaths.
        	if(Settings.getInstance(getApplicationContext()).isCollage()){
        		if (!alreadyClcked){
	            	alreadyClcked = true;
	            	ArrayList<CustomGallery> dataT = adapter.getSelected();

	                String[] allPath = new String[dataT.size()];
	                for (int i = 0; i < allPath.length; i++) {
	                    allPath[i] = dataT.get(i).sdcardPath;
	                }
            	
	                TelmeLix.allPaths = allPath;

	                setResult(RESULT_OK);
	                finish();
	                return false;
	            }
        	}else if(Settings.getInstance(getApplicationContext()).isBackgroundEraser()){
        		if (!alreadyClcked){
	            	alreadyClcked = true;
	            	ArrayList<CustomGallery> dataT = adapter.getSelected();

	                String[] allPath = new String[dataT.size()];
	                for (int i = 0; i < allPath.length; i++) {
	                    allPath[i] = dataT.get(i).sdcardPath;
	                }
            	
	                TelmeLix.allPaths = allPath;

	                Intent i = new Intent(MainActivity.this, EraseBackgroundActivity.class);
	        		i.putExtra("all_path", allPath);
	        		setResult(RESULT_OK, i);
	        		// When opened from an editor, the Intent only travels back as result data;
	        		// otherwise the eraser screen is started directly. isStartedFromEditor is not
	        		// set in this branch.
	        		if(!TelmeLix.isStartedFromEditor){
	        			startAnimationOfProgress();
	        			startActivity(i);
	        		}
	        		finish();
	            }
        	}else if(Settings.getInstance(getApplicationContext()).isFaceSwap()){
        		if (!alreadyClcked){
	            	alreadyClcked = true;
	            	ArrayList<CustomGallery> dataT = adapter.getSelected();

	                String[] allPath = new String[dataT.size()];
	                for (int i = 0; i < allPath.length; i++) {
	                    allPath[i] = dataT.get(i).sdcardPath;
	                }
            	
	                TelmeLix.allPaths = allPath;

	                Intent i = new Intent(MainActivity.this, SelectFacesActivity.class);
	        		i.putExtra("all_path", allPath);
	        		setResult(RESULT_OK, i);
	        		if(!TelmeLix.isStartedFromEditor){
	        			startAnimationOfProgress();
	        			startActivity(i);
	        		}
	        		finish();
	            }
        	}else if(Settings.getInstance(getApplicationContext()).isSplash()){
        		if (!alreadyClcked){
	            	alreadyClcked = true;
	            	ArrayList<CustomGallery> dataT = adapter.getSelected();

	                String[] allPath = new String[dataT.size()];
	                for (int i = 0; i < allPath.length; i++) {
	                    allPath[i] = dataT.get(i).sdcardPath;
	                }
            	
	                TelmeLix.allPaths = allPath;

	                Intent i = new Intent(MainActivity.this, ColorSplashActivity.class);
	        		i.putExtra("all_path", allPath);
	        		setResult(RESULT_OK, i);
	        		
        			startAnimationOfProgress();
        			
        			startActivity(i);
	        		
	        		finish();
	            }
        	}else if(((Settings.getInstance(getApplicationContext()).isSinglePhoto() && !Settings.getInstance(getApplicationContext()).isBlender())
        			|| Settings.getInstance(getApplicationContext()).isMirror()
        			|| Settings.getInstance(getApplicationContext()).isPip()) && !alreadyClcked){
        		// The target is MirrorEditorActivity when mirror is on, else EditorActivity for
        		// free edit, else PipEditorActivity. For example, single photo with mirror and
        		// free edit both off opens the pip editor.
        		btnGalleryOk.setVisibility(View.GONE);

            	alreadyClcked = true;
            	ArrayList<CustomGallery> dataT = adapter.getSelected();

                String[] allPath = new String[dataT.size()];
                for (int i = 0; i < allPath.length; i++) {
                    allPath[i] = dataT.get(i).sdcardPath;
                }
                
                TelmeLix.allPaths = allPath;
                
                Intent i;
                if(Settings.getInstance(getApplicationContext()).isMirror()) i = new Intent(MainActivity.this, MirrorEditorActivity.class);
                else if(Settings.getInstance(getApplicationContext()).isFreeEdit()) i = new Intent(MainActivity.this, EditorActivity.class);
                else i = new Intent(MainActivity.this, PipEditorActivity.class);
        		i.putExtra("all_path", allPath);
        		setResult(RESULT_OK, i);
        		if(!TelmeLix.isStartedFromEditor){
        			startAnimationOfProgress();
        			// Set before starting the editor, so later pickers opened from it return their
        			// paths as a result instead of starting another editor.
        			TelmeLix.isStartedFromEditor = true;
        			startActivity(i);
        		}
        		
        		finish();
        		return false;
        	}
        	// Blender needs exactly two photos. At a count of 2 the OK button replaces the info
        	// text and the grid is padded by the button's height; at 1 or 3 the info text comes
        	// back. Other modes show OK for any nonzero count, except single photo.
        	if(Settings.getInstance(getApplicationContext()).isBlender()) {
        		if(TelmeLix.NUM_OF_SELECTED_IMAGES == 2){
		            btnGalleryOk.setVisibility(View.VISIBLE);
		            TextView infoTextView = ((TextView) findViewById(R.id.infoTextView));
					infoTextView.setVisibility(View.GONE);
					gridGallery.setPadding(0, 0, 0, btnGalleryOk.getHeight());
		        } else {
		        	btnGalleryOk.setVisibility(View.GONE);
		            TextView infoTextView = ((TextView) findViewById(R.id.infoTextView));
					infoTextView.setVisibility(View.VISIBLE);
					gridGallery.setPadding(0, 0, 0, findViewById(R.id.infoTextView).getHeight());
		        }
            } else if(TelmeLix.NUM_OF_SELECTED_IMAGES != 0 && !Settings.getInstance(getApplicationContext()).isSinglePhoto()) {
	            btnGalleryOk.setVisibility(View.VISIBLE);
	            TextView infoTextView = ((TextView) findViewById(R.id.infoTextView));
				infoTextView.setVisibility(View.GONE);
	        } else {
	        	btnGalleryOk.setVisibility(View.GONE);
	        }
            return false;
        }
    };

    /**
     * Shows the ImageView spinner and rotates it; a repeat count of 20 gives 21 turns of the
     * animation.
     */
    private void startAnimationOfProgress() {
    	progressBar.setVisibility(View.VISIBLE);
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
		rotate.setRepeatCount(20);
		progressBar.startAnimation(rotate);
		
	}

	/**
	 * One listener serves both the OK and the camera buttons and tells them apart by view id.
	 */
	View.OnClickListener mOkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	if(v.getId() == R.id.btnGalleryOk){
	        	ArrayList<CustomGallery> dataT = adapter.getSelected();
	
	            String[] allPath = new String[dataT.size()];
	            for (int i = 0; i < allPath.length; i++) {
	                allPath[i] = dataT.get(i).sdcardPath;
	            }
	            // A count above TelmeLix.MAX_PHOTOS makes the OK tap do nothing, although the
	            // paths were already gathered.
	            if(TelmeLix.NUM_OF_SELECTED_IMAGES <= TelmeLix.MAX_PHOTOS){
		            TelmeLix.allPaths = allPath;
	
		            if(Settings.getInstance(getApplicationContext()).isCollage()){
		                setResult(RESULT_OK);
                    	finish();
		            }else{
		            	Intent i;
		            	// Blender goes to BlenderEditorActivity; every other non-collage mode goes
		            	// to EditorActivity.
		            	if(Settings.getInstance(getApplicationContext()).isBlender()){
		            		i = new Intent(MainActivity.this, BlenderEditorActivity.class);
		            	}else{
			        		i = new Intent(MainActivity.this, EditorActivity.class);
		            	}
		        		i.putExtra("all_path", allPath);
		        		setResult(RESULT_OK, i);
		        		if(!TelmeLix.isStartedFromEditor){
		        			TelmeLix.isStartedFromEditor = true;
		        			startActivity(i);
		        		}
		        		
   		        		finish();
		            }
	            }
        	}else if(v.getId() == R.id.btnCamera){
        		// isCameraOn blocks a second camera launch until onActivityResult clears it; 1313
        		// is the request code that onActivityResult matches.
        		if(!TelmeLix.isCameraOn){
        			TelmeLix.isCameraOn = true;
					dispatchTakePictureIntent(1313);
	        		
        		}
        	}
        }
    };

	private void init() {

    	View content = findViewById(R.id.content);
    	// The background is looked up by the resource name "bg"; if no such drawable exists,
    	// getIdentifier returns 0 and the view gets no background.
    	content.setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
    	
		 // Must be set before any camera capture, because getAlbumDir reads it.
		 mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		
		    
		 progressBar = (ImageView) findViewById(R.id.progressBar);
		 progressBar.setVisibility(View.GONE);
		 
		isCMSReady = false;
		
		bannerLayout = (RelativeLayout) findViewById(R.id.adView);
		adsdkContent = (RelativeLayout) findViewById(R.id.adsdkContent);
		
		handler = new Handler();
		gridGallery = (RecyclerView) findViewById(R.id.gridGallery);
		gridGallery.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
		// The adapter starts empty and is filled later by the posted gallery query.
		adapter = new GalleryAdapter(getApplicationContext(), new ArrayList<CustomGallery>(), mCustomDialogInterface);
		gridGallery.setAdapter(adapter);

		imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

		btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
		btnGalleryOk.setOnClickListener(mOkClickListener);

		btnCamera = (Button) findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(mOkClickListener);
		
		mGalleryHelper = new GalleryHelper(); 
		
		 // The worker thread only prepares a Looper and posts to handler. Handler was created on
		 // the UI thread, so the gallery query and adapter update run on the main thread, while
		 // this thread's own looper quits so that the thread ends.
		 new Thread() {

	            @Override
	            public void run() {
	                Looper.prepare();

	                handler.post(new Runnable() {

	                    @Override
	                    public void run() {
	                    	adapter.data.addAll(mGalleryHelper.getGalleryPhotos(MainActivity.this));
	                        adapter.notifyDataSetChanged();
	                        checkImageStatus();
	                    }
	                });
	                Looper.myLooper().quit();
	                Looper.loop();
	            }
	        }.start();
	}

	private void checkImageStatus() {
		
	}
	
	/**
	 * Only request 1313 is handled, and isCameraOn is cleared for every result code. On success
	 * the photo is broadcast for scanning and InitTask reloads the grid, using the thread pool on
	 * Honeycomb and later. On cancel, the empty file made before launch is deleted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1313: {
			TelmeLix.isCameraOn = false;
			if (resultCode == Activity.RESULT_OK) {
				handleBigCameraPhoto();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
				else
					new InitTask().execute((Void) null);
			}else if (resultCode == Activity.RESULT_CANCELED){
				if (mCurrentPhotoPath != null) {
					File f = new File(mCurrentPhotoPath);
					if (f != null)
						f.delete();
				}
			}

		 }
		
		}
		
	}
	private String mCurrentPhotoPath;
	
	/**
	 * Clearing the path after the scan broadcast means a later cancelled capture can no longer
	 * delete this saved photo.
	 */
	private void handleBigCameraPhoto() {

		if (mCurrentPhotoPath != null) {
			galleryAddPic();
			mCurrentPhotoPath = null;
		}
		
	}
	
	/**
	 * createTempFile creates an empty file right away. If getAlbumDir returns null, Java places it
	 * in the default temp directory instead.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		return imageF;
	}
	private String getAlbumName() {
		return getString(R.string.app_name);
	}
	/**
	 * mkdirs returns false both on failure and when the folder already exists, so exists()
	 * separates the two. The result is null when the folder can't be made or external storage is
	 * not mounted.
	 */
	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			storageDir = mAlbumStorageDirFactory
					.getAlbumStorageDir(getAlbumName());

			if (storageDir != null) {
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}

		} else {
			Log.v(getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}

		return storageDir;
	}

	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	
	/**
	 * Broadcasts a scan request for the captured file's URI so that the media scanner can index
	 * the new photo.
	 */
	private void galleryAddPic() {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}
	
	private File setUpPhotoFile() throws IOException {

		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		
		return f;
	}
	
	/**
	 * If the file can't be created, the camera is still launched, but with no EXTRA_OUTPUT and
	 * with mCurrentPhotoPath null, so neither the scan nor the cancel cleanup runs.
	 */
	private void dispatchTakePictureIntent(int actionCode) {
		
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File f;
		try {
			f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
			mCurrentPhotoPath = null;
		}
		startActivityForResult(takePictureIntent, actionCode);
	}


	public ImageView progressBar;

    /**
     * Shows the spinner, waits a fixed 4000 ms off the UI thread between the scan broadcast and
     * the reload, then rebuilds the grid. An interrupt ends the wait early and still reports true.
     */
    public class InitTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
			return true;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
   		 	Animation rotate = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_picture);
   		 	rotate.setRepeatCount(20); 
   		 	progressBar.startAnimation(rotate);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean success) {

  		 	// Stops the spinner and scrolls the grid back to the top before the fresh query.
  		 	progressBar.setVisibility(View.GONE);
  		 	progressBar.clearAnimation();
		    adapter.getSelected();
		    gridGallery.scrollToPosition(0);
 			new Thread() {

 	            @Override
 	            public void run() {
 	                Looper.prepare();

 	                handler.post(new Runnable() {

 	                    @Override
 	                    public void run() {
 	                    	ArrayList<CustomGallery> myData = mGalleryHelper.getGalleryPhotos(MainActivity.this);
 	                        checkImageStatus();
 	                        // A new adapter replaces the field, so later taps and the OK button
 	                        // read the selection from the reloaded list.
 	                        adapter =  new GalleryAdapter(getApplicationContext(), myData, mCustomDialogInterface);
 	                        gridGallery.setAdapter(adapter);
 	                    }
 	                });
 	                Looper.myLooper().quit();
 	                Looper.loop();
 	            }
 	        }.start();
		}

		@Override
		protected void onCancelled() {
			// Only hides the spinner; no reload happens when the task is cancelled.
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Share saves always use the fixed name ".share.jpg", so each share overwrites the previous
	 * one. Other saves are named by the current millisecond plus ".png". The data is always PNG,
	 * where the quality value of 100 has no effect. The bitmap is recycled, so callers must not
	 * use it afterwards. Returns null when the file could not be written.
	 */
	public File saveImage(Bitmap bmp, boolean forShare){
		System.gc();
		File file = null;
		FileIO files = new AndroidFileIO(this);

		String name = "";
		try {
			if(forShare){
				name = ".share.jpg";
			}else{
				name = String.valueOf(System.currentTimeMillis()) + ".png";
			}
			OutputStream outStream = files.writeFile(name);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();

            // The written file is scanned twice, through SingleMediaScanner and
            // MediaScannerConnection; the latter's callback only logs the path and URI.
            file = files.returnFile(name);
            new SingleMediaScanner(this, file);
             MediaScannerConnection.scanFile(this, new String[] {
             file.toString() }, null,
             new MediaScannerConnection.OnScanCompletedListener() {
             @Override
             public void
             onScanCompleted(String path, Uri uri) {
             Log.i("ExternalStorage", "Scanned " + path + ":");
             Log.i("ExternalStorage", "-> uri=" + uri);
             }
             });
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Recycling runs after both success and an IOException.
		if(bmp != null){
			bmp.recycle();
		}
		return file;
	}
	
	

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Permission is checked again on every resume. On return from the editor or finish screen, the
	 * back interstitial shows only if it is ready, and both flags are cleared so it shows at most
	 * once per return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			finish();
		}else if(TelmeLix.backFromEditor || TelmeLix.backFromFinish){
			if (CMSMain.isADreadyForActionID(MainActivity.this, getString(R.string.cms_back))) {
				CMSMain.showInterstitialForActionID(MainActivity.this,
						getString(R.string.cms_back));
			}
			TelmeLix.backFromEditor = false;
			TelmeLix.backFromFinish = false;
		}
	}

	/**
	 * The actionId argument is ignored; the stickee action id from resources is always used, and
	 * any exception from showing the stickee is swallowed.
	 */
	@Override
	public void stickeeAvaiableForActionID(String actionId) {
		super.stickeeAvaiableForActionID(getString(R.string.cms_stickeez));

		try {
			CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));
		} catch (Exception e) {
		}
	}

	/**
	 * The stickee view is placed only when the stickyR container is present and CMSMain supplies a
	 * view.
	 */
	@Override
	public void stickeeViewAvaiableForActionID(String actionId) {
		super.stickeeViewAvaiableForActionID(actionId);

		RelativeLayout stickeeLayout = (RelativeLayout) findViewById(R.id.stickyR);
		if (stickeeLayout != null) {

			ViewGroup stick = CMSMain.stickyViewForActionID(this,
					getString(R.string.cms_stickeez));
			if (stick != null) {
				stickeeLayout.removeAllViews();
				stickeeLayout.addView(stick);
			}
		}
	}


	/**
	 * Leaving takes up to two steps. When CMSMain.onBackPressed() is false, the first press sets
	 * cmsShouldExit and tries the interstitial; if none shows, the activity finishes at once, else
	 * fullScreenADclosedForActionID finishes it. The selection count is reset unless
	 * TelmeLix.WANT_TO_ADD_NEW_IMAGES is set.
	 */
	@Override
	public void onBackPressed() {

		TelmeLix.backFromMain = true;
		if (CMSMain.onBackPressed()) {
			if (cmsShouldExit) {
				if(!TelmeLix.WANT_TO_ADD_NEW_IMAGES) TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
				finish();
			}
		} else {
			cmsShouldExit = true;

			if (!CMSMain.showInterstitialForActionID(this, action)) {
				
				if(!TelmeLix.WANT_TO_ADD_NEW_IMAGES) TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
				finish();
			}
		}

	}

	@Override
	public void fullScreenADclosedForActionID(String actionId) {
		// Only the close of the ad for this screen's own action id can finish it, and only after a
		// back press has set cmsShouldExit.
		if (actionId.equalsIgnoreCase(action)) {
			if (cmsShouldExit) {
				if(!TelmeLix.WANT_TO_ADD_NEW_IMAGES) TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
				finish();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The bitmap is saved together with a flag telling whether it was non-null; restore reads
		// back only the bitmap.
		outState.putParcelable(BITMAP_STORAGE_KEY, mImageBitmap);
		outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY, (mImageBitmap != null));

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mImageBitmap = savedInstanceState.getParcelable(BITMAP_STORAGE_KEY);

	}
	private static final String BITMAP_STORAGE_KEY = "viewbitmap";
	private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";
}
