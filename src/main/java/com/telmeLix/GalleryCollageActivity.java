/*
 * Lets the user pick one gallery or camera photo for each transparent region of the current
 * collage mask, then passes the chosen paths to the collage editor. On the first window focus, the
 * mask is decoded at the indicator strip's height and scanned. Each transparent pixel not yet
 * marked in pixelsChecked starts a slot bitmap in bitmaps, with entries at the same index in
 * isSelected and selectedPaths. Checking a grid photo clips it into the first free slot with
 * SRC_IN. Unchecking it, or tapping its slot in the strip, restores the empty slot. The OK button
 * shows only while every slot has a path, and the back button schedules the recycling of these
 * bitmaps.
 */
package com.telmeLix;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telmeLix.adapters.GalleryAdapter;
import com.telmeLix.adapters.IndicatorAdapter;
import com.telmeLix.customGallery.CustomGallery;
import com.telmeLix.helpers.GalleryHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.floodFill.FloodFillThread;

import java.io.File;
import java.util.ArrayList;

/**
 * Gets taps on btnCamera and btnGalleryOk through onClick, and slot taps from the indicator strip
 * through onIndicatorItemClick.
 */
public class GalleryCollageActivity extends CMSActivity implements View.OnClickListener, IndicatorAdapter.IndicatorInterface {

    private LinearLayout rootView;
    private RelativeLayout adView, adsdkContent, content, btnOkContainer;
    private Button btnCamera, btnGalleryOk;
    private TextView infoTextView;
    private ImageView imgNoMedia;
    private RecyclerView gridGallery;
    private ImageView progressBar;
    private RecyclerView indicatorsListView;
    /**
     * Stays true until the first window focus, so populateIndicator runs only once.
     */
    boolean firstIn = true;


    String action;
    GalleryHelper mGalleryHelper;
    GalleryAdapter adapter;
    CameraController cameraController;
    Handler handler;

    //Collage part
    private PorterDuffXfermode mPorterDuffXferMode;
    /**
     * Start point of the most recently created slot, in mask pixel coordinates.
     */
    public Point dot;
    /**
     * Paint with the SRC_IN mode, used to draw collageThumb into each new slot bitmap.
     */
    Paint p;
    Bitmap selectedImageBitmap;
    Bitmap mask = null;
    /**
     * The last slot bitmap created; the same object is also an element of bitmaps.
     */
    Bitmap flood = null;
    Bitmap collageThumb = null;

    /**
     * Filled only while populateIndicator scans the mask and set to null afterwards. A pixel at
     * (x, y) is at index y * maskWidth + x.
     */
    public static int[] pixels;
    public static boolean[] pixelsChecked;
    public static int maskWidth;
    public static int maskHeight;
    public static int numOfBitmaps;
    /**
     * Empty slot pictures in scan order. This file only adds to it and reads from it, so a cleared
     * slot takes its empty picture back from here.
     */
    public static ArrayList<Bitmap> bitmaps;
    /**
     * True at an index once that slot holds a photo; indexes match bitmaps.
     */
    ArrayList<Boolean> isSelected;
    /**
     * Path placed in each slot, or "" for a free slot; the OK button needs no "" left.
     */
    public ArrayList<String> selectedPaths;
    int numberOfSelectedImages;
    IndicatorAdapter mIndicatorAdapter;
    LinearLayout galleryContainer;

    public GalleryCollageActivity() {
        // SRC_IN keeps the drawn source only where the destination already has alpha, scaled by
        // that alpha.
        mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private void findViews() {
        rootView = (LinearLayout) findViewById(0);
        adView = (RelativeLayout) findViewById(R.id.adView);
        adsdkContent = (RelativeLayout) findViewById(R.id.adsdkContent);
        content = (RelativeLayout) findViewById(R.id.content);
        btnCamera = (Button) findViewById(R.id.btnCamera);
        gridGallery = (RecyclerView) findViewById(R.id.gridGallery);
        btnOkContainer = (RelativeLayout) findViewById(R.id.btnOkContainer);
        btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
        infoTextView = (TextView) findViewById(R.id.infoTextView);
        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);
        progressBar = (ImageView) findViewById(R.id.progressBar);
        indicatorsListView = (RecyclerView) findViewById(R.id.indicatorsListView);

        btnCamera.setOnClickListener(this);
        btnGalleryOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnCamera) {
            // The flag blocks a second camera launch until onActivityResult clears it.
            if (!TelmeLix.isCameraOn) {
                TelmeLix.isCameraOn = true;
                // 1313 is the request code that onActivityResult checks for.
                cameraController.dispatchTakePictureIntent(1313);
            }
        } else if (v == btnGalleryOk) {
            // Copies the paths in slot order. The button is visible only when no slot is "", so
            // every entry holds a path.
            String[] allPath = new String[selectedPaths.size()];
            for (int i = 0; i < allPath.length; i++) {
                allPath[i] = selectedPaths.get(i);
            }

            TelmeLix.allPaths = allPath;
            Intent i = new Intent(this, CollageEditorActivity.class);
            i.putExtra("all_path", allPath);
            // The result is set in both cases. A new editor is started only when this screen was
            // not opened from the editor; opened from it, the screen closes to hand it the paths.
            setResult(RESULT_OK, i);
            if (!TelmeLix.isStartedFromEditor) {
                // The spinner keeps turning until onResume hides it when this screen comes back.
                startAnimationOfProgress();
                startActivity(i);
            } else {
                finish();
            }
        }
    }
    private void startAnimationOfProgress() {
        progressBar.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(GalleryCollageActivity.this, R.anim.rotate_picture);
        // Twenty repeats after the first run, so it plays 21 times unless cleared sooner.
        rotate.setRepeatCount(20);
        progressBar.startAnimation(rotate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gallery_collage);
        action = (StartActivity.STILL_ALIVE ? getString(R.string.cms_back) : getString(R.string.cms_app_exit));
        TelmeLix.isBackFromFaceSelect = false;
        // Each opening of the screen starts with no images counted as selected.
        TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
        // Sets up the shared ImageLoader with disk caching, RGB_565 decoding at two bytes per
        // pixel, a weak memory cache and one size per image in memory.
        initImageLoader();
        galleryContainer = (LinearLayout) findViewById(R.id.galleryContainer);
        findViews();
        infoTextView.setVisibility(View.INVISIBLE);
        // The background drawable is looked up by its name "bg" at run time.
        findViewById(R.id.content).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
        progressBar.setVisibility(View.GONE);

        cameraController = new CameraController(this);
        cameraController.mAlbumStorageDirFactory = new com.telmeLix.customComponents.BaseAlbumDirFactory();

        handler = new Handler();

        // Four columns; the adapter starts with an empty list that the posted Runnable below
        // fills.
        gridGallery.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        adapter = new GalleryAdapter(getApplicationContext(),new ArrayList<CustomGallery>(), mCustomDialogInterface);

        gridGallery.setAdapter(adapter);
        mGalleryHelper = new GalleryHelper();
        // The Runnable is posted to handler, which was created on the main thread in onCreate. So
        // getGalleryPhotos runs on the main thread, not on this new thread, whose own looper quits
        // so that it ends.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Appends the photo list to the empty data and redraws the whole grid.
                        adapter.data.addAll(mGalleryHelper.getGalleryPhotos(GalleryCollageActivity.this));
                        adapter.notifyDataSetChanged();
                    }
                });
                Looper.myLooper().quit();
                Looper.loop();
            };
        }.start();

    }

    GalleryAdapter.CustomDialogInterface mCustomDialogInterface = new GalleryAdapter.CustomDialogInterface() {
        @Override
        public boolean onClick(CustomGallery item, int position) {
            // isSeleted is read as the item's state after the tap: checked fills a slot, unchecked
            // frees one.
            if (item.isSeleted) {
                // Looks for the first free slot. When every slot is full, the loop ends and
                // nothing changes.
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (!isSelected.get(i)) {
                        // Decoded with sampling toward the mask size and later drawn at (0, 0)
                        // with an identity matrix, so its top-left corner lines up with the slot.
                        selectedImageBitmap = com.telmeLix.helpers.appHelpers.Resources.decodeSampledBitmapFromResource(item.sdcardPath, maskWidth, maskHeight);
                        if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
                            // A mutable copy is needed for the Canvas, and it leaves the empty
                            // picture in bitmaps untouched.
                            Bitmap image = bitmaps.get(i).copy(bitmaps.get(i).getConfig(), true);
                            Canvas c = new Canvas(image);
                            Paint p = new Paint();
                            p.setAntiAlias(true);
                            p.setFilterBitmap(true);
                            p.setDither(false);

                            Xfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                            p.setXfermode(srcIn);

                            if (selectedImageBitmap != null && !selectedImageBitmap.isRecycled()) {
                                // With SRC_IN, a slot pixel of alpha 0 stays clear and one of
                                // alpha 255 takes the photo's colour, so the photo takes the
                                // slot's shape.
                                c.drawBitmap(selectedImageBitmap.copy(selectedImageBitmap.getConfig(), true), new Matrix(), p);
                                mIndicatorAdapter.bitmaps.set(i, image);
                                if (selectedImageBitmap != null && !selectedImageBitmap.isRecycled()) {
                                    selectedImageBitmap.recycle();
                                    selectedImageBitmap = null;
                                }
                                isSelected.set(i, true);
                                selectedPaths.set(i, item.sdcardPath);
                                mIndicatorAdapter.notifyItemChanged(i);
                                indicatorsListView.smoothScrollToPosition(i);

                                // The OK button appears only when no slot path is "".
                                boolean allSelected = true;
                                for (int i1 = 0; i1 < bitmaps.size(); i1++) {
                                    if (selectedPaths.get(i1).equals("")) {
                                        allSelected = false;
                                        break;
                                    }
                                }
                                if (allSelected) {
                                    btnGalleryOk.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Log.i("RECYCLE", "onClick drawBitmap");
                            }
                        } else {
                            Log.i("RECYCLE", "onClick");
                        }
                        break;
                    }
                }
            } else {
                // Frees the first slot that holds this path.
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (item.sdcardPath.equals(selectedPaths.get(i))) {
                        mIndicatorAdapter.bitmaps.set(i, bitmaps.get(i));
                        mIndicatorAdapter.notifyItemChanged(i);
                        selectedPaths.set(i, "");
                        isSelected.set(i, false);

                        // A slot is now free, so the selection is no longer complete.
                        btnGalleryOk.setVisibility(View.GONE);

                        break;
                    }
                }
            }
            // Returns false in every case.
            return false;
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstIn) {
            populateIndicator();
            firstIn = false;
        }
    }

    /**
     * Runs after the first focus because the strip's height, used as the decode size, is 0 until
     * layout has measured it.
     */
    private void populateIndicator() {
        indicatorsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        // Requests a square of the strip's height on each side, so the mask's size tracks the
        // strip.
        mask = com.telmeLix.helpers.appHelpers.Resources.decodeSampledBitmapFromResource(getResources(),
                TelmeLix.getInstance().CURRENT_COLLAGE,
                indicatorsListView.getHeight(), indicatorsListView.getHeight());

        // If the mask fails to decode, no slots or indicator adapter are made.
        if (mask != null) {
            bitmaps = new ArrayList<Bitmap>();
            isSelected = new ArrayList<Boolean>();
            p = new Paint();
            p.setAntiAlias(false);
            p.setFilterBitmap(true);
            p.setDither(false);
            p.setXfermode(mPorterDuffXferMode);

            maskWidth = mask.getWidth();
            maskHeight = mask.getHeight();

            collageThumb = BitmapFactory.decodeResource(GalleryCollageActivity.this.getResources(),
                    GalleryCollageActivity.this.getResources().getIdentifier("collage_thumb_indicator",
                            "drawable", getPackageName()));
            // Scaled to the mask's size so that drawing it at (0, 0) covers the whole slot.
            collageThumb = Bitmap.createScaledBitmap(collageThumb, maskWidth, maskHeight, true);

            int j;
            int i = 0;
            pixels = new int[mask.getWidth() * mask.getHeight()];
            mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
            pixelsChecked = new boolean[pixels.length];

            // Row-major scan, so slots are numbered by their first transparent pixel, from top to
            // bottom and then left to right. With width 100, pixel (5, 2) is index 205.
            for (j = 0; j < mask.getHeight(); j++) {
                for (i = 0; i < mask.getWidth(); i++) {
                    if (CheckPixel(j * mask.getWidth() + i)) {
                        if (!pixelsChecked[j * mask.getWidth() + i]) {
                            // ARGB_4444 keeps an alpha channel, which the SRC_IN draw below reads.
                            flood = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_4444);
                            //flood fill starts at the first unchecked transparent pixel
                            dot = new Point(i, j);
                            FloodFillThread thread = new FloodFillThread(null, null, flood, dot, Color.BLACK, Color.RED, new int[mask.getWidth() * mask.getHeight()], true);
                            Canvas c = new Canvas(flood);
                            // With SRC_IN, collageThumb lands only on pixels of flood that already
                            // have alpha.
                            c.drawBitmap(collageThumb, 0, 0, p);
                            bitmaps.add(flood);
                            isSelected.add(false);
                        }
                    } else {
                        // Opaque pixels are marked checked here. In this method they are the only
                        // pixels marked, so they never start a slot.
                        pixelsChecked[j * mask.getWidth() + i] = true;
                    }
                }
            }

            // One slot per bitmap created; selectedPaths and the adapter are sized from it.
            numOfBitmaps = bitmaps.size();

            selectedPaths = new ArrayList<>();
            for (int i1 = 0; i1 < numOfBitmaps; i1++) {
                selectedPaths.add("");
            }
            mIndicatorAdapter = new IndicatorAdapter(GalleryCollageActivity.this, bitmaps);
            mIndicatorAdapter.setMyInstance(GalleryCollageActivity.this);
            indicatorsListView.setAdapter(mIndicatorAdapter);

            // The arrays are static, so they are dropped here to free the mask's pixel data after
            // the scan.
            pixels = null;
            pixelsChecked = null;
        }
    }

    /**
     * Treats a pixel as part of a slot when its alpha is below 127. For 0x7E000000 the alpha is
     * 126, which gives true; for 0x80FFFFFF it is 128, which gives false.
     */
    protected boolean CheckPixel(int px) {

        // >>> binds tighter than &, so the top byte is shifted down first and then masked.
        final int alpha = pixels[px] >>> 24 & 0xFF;
        if (alpha < 127) {
            return true;
        } else {
            return false;
        }
    }

    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory();

        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1313) { //SLIKANJE KAMEROM
            TelmeLix.isCameraOn = false;
            if (resultCode == RESULT_OK) {
                // The new photo is handled first; InitTask then waits and reloads the grid so that
                // the photo can appear in it.
                cameraController.handleBigCameraPhoto();
                // From Honeycomb on, the thread pool lets the task run alongside other AsyncTasks
                // instead of queuing on the default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
                } else {
                    new InitTask().execute((Void) null);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, deletes the file whose path cameraController holds for this capture.
                if (cameraController.mCurrentPhotoPath != null) {
                    File f = new File(cameraController.mCurrentPhotoPath);
                    if (f != null) {
                        f.delete();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Resets the shared counter before leaving, as onCreate does on entry.
        TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ClearTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        } else {
            new ClearTask().execute((Void) null);
        }
        // super closes the activity; ClearTask's onPostExecute then runs later on the main thread.
        super.onBackPressed();
    }
    /**
     * Recycles every bitmap this screen made: empty slots, filled slots, mask, thumb and decoded
     * photo. Each is then set to null or emptied, so a second call does nothing harmful.
     */
    private void cleanActivity() {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
                    bitmaps.get(i).recycle();
                }
            }
            bitmaps.clear();
            bitmaps = null;
        }

        if (mIndicatorAdapter != null && mIndicatorAdapter.bitmaps != null) {
            for (int i = 0; i < mIndicatorAdapter.bitmaps.size(); i++) {
                if (mIndicatorAdapter.bitmaps.get(i) != null && !mIndicatorAdapter.bitmaps.get(i).isRecycled()) {
                    mIndicatorAdapter.bitmaps.get(i).recycle();
                }
            }
            mIndicatorAdapter.bitmaps.clear();
            // Leaves the adapter with a new empty list rather than null.
            mIndicatorAdapter.bitmaps = new ArrayList<>();
        }

        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        if (flood != null) {
            flood.recycle();
            flood = null;
        }
        if (collageThumb != null) {
            collageThumb.recycle();
            collageThumb = null;
        }
        if (selectedImageBitmap != null) {
            selectedImageBitmap.recycle();
            selectedImageBitmap = null;
        }

        mIndicatorAdapter = null;
    }
    /**
     * Walks the view tree recursively. It detaches background callbacks and recycles each
     * preview's bitmap before clearing the ImageViews' images.
     */
    private void unbindDrawables(View view) {
        // Clearing the callback unlinks the background drawable from this view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            // Only the previews hold this screen's own bitmaps; the frame and the remove icon share
            // theirs with the resources' cache, which other screens still draw.
            if (view.getId() == R.id.previewBitmap && ((ImageView) view).getDrawable() != null) {
                ((BitmapDrawable)((ImageView) view).getDrawable()).getBitmap().recycle();
            }
            ((ImageView) view).setImageDrawable(null);
            ((ImageView) view).setImageResource(0);
        }
        // Recurses into every child, so a whole RecyclerView subtree is handled from its root.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void onIndicatorItemClick(int position) {
        mIndicatorAdapter.bitmaps.set(position, bitmaps.get(position));
        mIndicatorAdapter.notifyItemChanged(position);
        // Reads the old path before it is set to "", so the matching grid item can be unchecked.
        deselectItemInAdapter(selectedPaths.get(position));
        selectedPaths.set(position, "");

        btnGalleryOk.setVisibility(View.GONE);

        isSelected.set(position, false);
    }

    private void deselectItemInAdapter(String path) {
        // An empty path marks a free slot, so there is no grid item to uncheck.
        if(!path.equals("")) {
            for (int i = 0; i < adapter.data.size(); i++) {
                if (adapter.data.get(i).sdcardPath.equals(path)) {
                    adapter.data.get(i).isSeleted = false;
                    // Keeps TelmeLix.NUM_OF_SELECTED_IMAGES in step with checked items. Only
                    // the first match is changed.
                    TelmeLix.NUM_OF_SELECTED_IMAGES--;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // The screen closes when the app lacks permission to write external storage.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

          finish();
        }
        else {
            // Hides the spinner that the OK tap started before opening the editor.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar.clearAnimation();
            }
        }

    }


    /**
     * Shows the spinner, waits four seconds off the main thread, then rebuilds the grid from a new
     * photo list.
     */
    public class InitTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // An interrupt only cuts the wait short; the task still returns true.
                Thread.sleep(4000);
            } catch (InterruptedException e) {}
            return true;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(GalleryCollageActivity.this, R.anim.rotate_picture);
            rotate.setRepeatCount(20);
            progressBar.startAnimation(rotate);
            super.onPreExecute();
        }        @Override
        protected void onPostExecute(final Boolean success) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            adapter.getSelected();
            // Moves back to the top of the grid before the adapter is swapped.
            gridGallery.scrollToPosition(0);
            // Same pattern as in onCreate: the Runnable runs on the main thread through handler.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<CustomGallery> myData = mGalleryHelper.getGalleryPhotos(GalleryCollageActivity.this);
                            // A new adapter over the new list replaces the old one and its items.
                            adapter = new GalleryAdapter(getApplicationContext(), myData, mCustomDialogInterface);
                            gridGallery.setAdapter(adapter);
                        }
                    });
                    Looper.myLooper().quit();
                    Looper.loop();
                };
            }.start();

        }        @Override
        protected void onCancelled() {
            // Only hides the spinner; the grid is not reloaded.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does no background work; it only shows the spinner and puts the cleanup in onPostExecute.
     */
    public class ClearTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(GalleryCollageActivity.this, R.anim.rotate_picture);
            rotate.setRepeatCount(20);
            progressBar.startAnimation(rotate);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On the main thread, so no frame or tap uses the bitmaps while they are recycled.
            cleanActivity();
            // Starts from the indicator strip, which holds the previews made for the slots.
            unbindDrawables(indicatorsListView);
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
        }

        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
        }
    }
}
