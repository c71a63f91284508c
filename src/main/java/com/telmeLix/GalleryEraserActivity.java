/*
 * Shows a four-column grid of gallery photos, loaded through GalleryHelper, and turns a tap into
 * the next step of the eraser flow. Taps on the first three adapter positions with no item choose
 * a background mode in EraserController, either at once or through CollageBackgroundDialog. A tap
 * on a photo passes the selected paths to EraserEditorActivity in TelmeLix.allPaths and in the
 * "all_path" extra. EraserController.CLICKED_ON_EDIT decides whether that editor is started or
 * only a result is returned. The camera button starts a capture with request code 1313, and
 * onActivityResult then runs InitTask, which waits and then rebuilds the adapter from a fresh
 * photo query. Both onCreate and onResume finish the activity unless write access to external
 * storage is granted.
 */
package com.telmeLix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.telmeLix.adapters.GalleryEraseAdapter;
import com.telmeLix.customComponents.BaseAlbumDirFactory;
import com.telmeLix.customComponents.CollageBackgroundDialog;
import com.telmeLix.customGallery.CustomGallery;
import com.telmeLix.helpers.GalleryHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

import java.io.File;
import java.util.ArrayList;

public class GalleryEraserActivity extends CMSActivity implements View.OnClickListener {

    /**
     * Filled only by the OK button, in the order that adapter.getSelected() returns items, and
     * null until that button is pressed.
     */
    public ArrayList<String> selectedPaths;
    private Button btnCamera;
    private RecyclerView gridGallery;
    private Button btnGalleryOk;
    private TextView infoTextView;
    private ImageView progressBar;
    private RelativeLayout btnOkContainer;
    private ImageView imgNoMedia;
    private RelativeLayout content;
    private RelativeLayout adsdkContent;
    private RelativeLayout adView;
    private LinearLayout rootView;
    /*
   *Camera usage objects
   */
    CameraController cameraController;
    GalleryHelper mGalleryHelper;
    Handler handler;
    GalleryEraseAdapter adapter;
    CollageBackgroundDialog dialog;
    LinearLayout galleryContainer;
    /**
     * Set on the first photo tap, so that further taps before finish() takes effect cannot start
     * the editor twice. It is never set back to false, because the activity finishes right after.
     */
    boolean alreadyClcked = false;
    /**
     * Adapter callback. item is null for the fixed tiles at positions 0 to 2 and non-null for a
     * photo; null taps above position 2 do nothing, and the method returns false in every case.
     */
    GalleryEraseAdapter.CustomDialogInterface mCustomDialogInterface = new GalleryEraseAdapter.CustomDialogInterface() {
        public boolean onClick(CustomGallery item, int position) {

            if (item == null) {
                if (position <= 2) {
                    switch (position) {
                        case 0:
                            // Position 0 selects mode 2 and copies
                            // EraserController.CURRENT_BACKGROUND into
                            // TelmeLix.CURRENT_BACKGROUND, then leaves without a dialog. It opens
                            // a fresh editor unless the flow came from an edit, in which case
                            // RESULT_OK goes back to the caller.
                            EraserController.CURRENT_BGD_SELECTED = 2;
                            TelmeLix.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
                            if (!EraserController.CLICKED_ON_EDIT) {
                                Intent i = new Intent(GalleryEraserActivity.this, EraserEditorActivity.class);
                                startActivity(i);
                            } else {
                                setResult(RESULT_OK);
                            }
                            finish();
                            break;
                        case 1:
                            // Positions 1 and 2 set modes 0 and 1 and leave closing the activity
                            // to the dialog's onDismiss.
                            EraserController.CURRENT_BGD_SELECTED = 0;
                            openDialog();
                            break;
                        case 2:
                            EraserController.CURRENT_BGD_SELECTED = 1;
                            openDialog();
                            break;
                    }
                }
            } else if (!alreadyClcked) {
                alreadyClcked = true;
                // Paths are copied in adapter.getSelected() order. With an empty selection the
                // array has length 0 and is still passed on.
                ArrayList<CustomGallery> selected = adapter.getSelected();
                String[] allPath = new String[selected.size()];
                for (int i = 0; i < allPath.length; i++) {
                    allPath[i] = selected.get(i).sdcardPath;
                }
                TelmeLix.allPaths = allPath;
                // Mode 3 marks a photo background. The same intent serves as result data for a
                // caller and, when not editing, as the launch intent.
                EraserController.CURRENT_BGD_SELECTED = 3;
                Intent i = new Intent(GalleryEraserActivity.this, EraserEditorActivity.class);
                i.putExtra("all_path", allPath);
                setResult(RESULT_OK, i);
                if (!EraserController.CLICKED_ON_EDIT) {
                    startActivity(i);
                }
                finish();
            }
            return false;
        }
    };

    /**
     * Must run after setContentView. Registers this activity as the click listener for the camera
     * and OK buttons, which onClick tells apart by object identity.
     */
    private void findViews() {
        rootView = (LinearLayout) findViewById(R.id.rootLinearLayout);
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
        btnCamera.setOnClickListener(this);
        btnGalleryOk.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v == btnCamera) {
            // TelmeLix.isCameraOn blocks a second capture while one is pending. onActivityResult
            // clears it when request 1313 comes back.
            if (!TelmeLix.isCameraOn) {
                TelmeLix.isCameraOn = true;
                cameraController.dispatchTakePictureIntent(1313);
            }
        } else if (v == btnGalleryOk) {
            // Rebuilt on each OK press, so it holds only the current selection.
            selectedPaths = new ArrayList<String>();
            for (CustomGallery item : adapter.getSelected()) {
                selectedPaths.add(item.sdcardPath);
            }
            String[] allPath = new String[selectedPaths.size()];
            for (int i = 0; i < allPath.length; i++) {
                allPath[i] = selectedPaths.get(i);
            }
            TelmeLix.allPaths = allPath;
            Intent i = new Intent(this, CollageEditorActivity.class);
            i.putExtra("all_path", allPath);
            setResult(RESULT_OK, i);
            // When TelmeLix.isStartedFromEditor is set, only the result is stored and the activity
            // stays open. Otherwise the spinner starts and CollageEditorActivity is launched;
            // onResume stops the spinner when the user returns.
            if (!TelmeLix.isStartedFromEditor) {
                startAnimationOfProgress();
                startActivity(i);
            }
        }
    }

    private void startAnimationOfProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // setRepeatCount(20) plays the rotate_picture animation 21 times in all, unless onResume
        // or InitTask clears it earlier.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        animation.setRepeatCount(20);
        progressBar.startAnimation(animation);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without write permission the activity finishes before any layout or field is set up.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            this.finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_gallery_eraser);

            findViews();
            galleryContainer = (LinearLayout) findViewById(R.id.galleryContainer);

            infoTextView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            // The handler is created on the main thread, so runnables posted to it from the worker
            // thread below run on the UI thread.
            handler = new Handler();
            cameraController = new CameraController(this);
            cameraController.mAlbumStorageDirFactory = new BaseAlbumDirFactory();
            gridGallery.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));

            // The adapter starts with an empty list and is filled once the posted photo query
            // runs.
            adapter = new GalleryEraseAdapter(getApplicationContext(), new ArrayList<CustomGallery>(), mCustomDialogInterface);
            gridGallery.setAdapter(adapter);
            initDrawable();
            mGalleryHelper = new GalleryHelper();
            Thread thread = new Thread() {

                public void run() {
                    Looper.prepare();
                    // The worker thread only posts. The photo query and the addAll run on the main
                    // thread through handler, and its own looper quits so that the thread ends.
                    handler.post(new Runnable() {
                        public void run() {
                            // Appends to the adapter's existing data list instead of replacing the
                            // adapter, so the grid keeps the same adapter and listener.
                            adapter.data.addAll(
                                    mGalleryHelper.getGalleryPhotos(GalleryEraserActivity.this));
                            adapter.notifyDataSetChanged();
                        }
                    });
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            };
            thread.start();
        }
    }

    private void initDrawable() {
        // Looks up a drawable named bg by name at run time. getIdentifier returns 0 when no
        // drawable of that name exists.
        findViewById(R.id.content).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
    }

    private void openDialog() {
        // The callback reads the dialog field, which is assigned here before show(). The activity
        // closes only when dialog.isSelected is true; dismissing without a choice leaves the
        // gallery open, with CURRENT_BGD_SELECTED already changed by the tap.
        dialog = new CollageBackgroundDialog(this, null, -6,
                new CollageBackgroundDialog.DialogInterface() {

                    @Override
                    public boolean onDismiss() {
                        if (dialog.isSelected) {
                            if (!EraserController.CLICKED_ON_EDIT) {
                                Intent i = new Intent(GalleryEraserActivity.this, EraserEditorActivity.class);
                                startActivity(i);
                            } else {
                                setResult(RESULT_OK);
                            }
                            finish();
                        }
                        return false;
                    }
                }
        );
        dialog.show();
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // 1313 matches the request code passed to dispatchTakePictureIntent in onClick.
        if (requestCode == 1313) {
            TelmeLix.isCameraOn = false;
            if (resultCode == RESULT_OK) {
                cameraController.handleBigCameraPhoto();

                // executeOnExecutor with THREAD_POOL_EXECUTOR exists only from API 11, so older
                // devices fall back to execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                } else {
                    new InitTask().execute((Void) null);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, the file at mCurrentPhotoPath is deleted if a path was set.
                if (null != cameraController.mCurrentPhotoPath) {
                    File f = new File(cameraController.mCurrentPhotoPath);
                    if (f != null) f.delete();
                }
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            this.finish();

        } else {
            // Stops the spinner that the OK button started. The null check covers the case where
            // onCreate finished early and never bound the view.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar.clearAnimation();
            }
        }
    }

    /**
     * Refreshes the grid after a camera shot. onPreExecute shows the spinner, doInBackground waits
     * 4000 ms off the main thread, and onPostExecute stops the spinner and rebuilds the adapter.
     */
    public class InitTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... args) {
            try {
                // An interrupt only shortens the wait; the result is true either way.
                Thread.sleep(4000);
            } catch (InterruptedException ignored) {

            }
            return true;
        }

        protected void onCancelled() {

            progressBar.setVisibility(View.GONE);
        }

        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            adapter.getSelected();
            gridGallery.scrollToPosition(0);
            // As in onCreate, the query runs on the main thread through handler. Here a new
            // adapter replaces the old one, which drops any selection, and the grid has just been
            // scrolled to the top.
            Thread thread = new Thread() {
                public void run() {
                    Looper.prepare();
                    handler.post(new Runnable() {
                        public void run() {
                            ArrayList<CustomGallery> myData =
                                    mGalleryHelper.getGalleryPhotos(GalleryEraserActivity.this);
                            adapter = new GalleryEraseAdapter(getApplicationContext(),
                                    myData,
                                    mCustomDialogInterface);
                            gridGallery.setAdapter(adapter);
                        }
                    });
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            };
            thread.start();
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(GalleryEraserActivity.this, R.anim.rotate_picture);
            animation.setRepeatCount(20);
            progressBar.startAnimation(animation);
            super.onPreExecute();
        }
    }
}
