/*
 * Base for the start screens. init reloads Settings, sets the static STILL_ALIVE, and asks for
 * both storage permissions when write access is missing. startNewActivity starts the next screen
 * only once write permission is granted. Until then it keeps one pending target, which a later
 * call replaces, and onRequestPermissionsResult starts it after a grant. onRestart reloads
 * Settings and clears clicked, and onDestroy clears STILL_ALIVE. The feature flags, views and
 * numberOfEnabled are fields for the subclasses.
 */
package com.telmeLix;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.telmeLix.helpers.LoadingHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

/**
 * Base of the two start screens: the features that Settings enables, the buttons OldStartActivity
 * finds, and the start of the next screen. It asks for the storage permission, which the galleries
 * need.
 */
public class StartActivity extends CMSActivity {

    // True while a start screen is open behind the galleries: they then use the "back" ad action
    // instead of the "exit" one.
    public static boolean STILL_ALIVE = false;

    boolean clicked = false;
    int numberOfEnabled = 0;

    boolean isFreeEdit, isBlender, isMirror, isPip, isFaceSwap, isSplash, isCollage, isBackgroundEraser;

    RelativeLayout adView;
    LinearLayout optionHolder;
    ImageView freeEdit, blender, mirror, pip, faceSwap, splash, collage, backgroundEraser;

    LoadingHelper mLoadingHelper;

    // A screen waiting for the storage permission before it opens (see startNewActivity).
    private Class<?> pendingActivity;
    private boolean pendingFinish;

    /**
     * The default listener does nothing for any button.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    public void init() {
        // The picks of earlier screens switched features off in Settings: start from the file.
        Settings.reload(getApplicationContext());
        STILL_ALIVE = true;
        // Only write access is checked, but both read and write are requested, with request code
        // 0.
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts cls; finish is true where a single enabled feature opens at once, and this screen then
     * closes. While the storage permission is still being asked, the start waits for the answer.
     */
    void startNewActivity(Class<?> cls, boolean finish) {
        // Only the latest pending target is kept; an earlier one that is still waiting is dropped.
        if (!hasStoragePermission()) {
            pendingActivity = cls;
            pendingFinish = finish;
            return;
        }
        startActivity(new Intent(this, cls));
        if (finish) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code isn't checked. After a denial the target stays pending and nothing
        // opens.
        if (pendingActivity != null && hasStoragePermission()) {
            // Permission is granted at this point, so the call really starts the screen instead of
            // queueing it again; pendingActivity is cleared afterwards.
            startNewActivity(pendingActivity, pendingFinish);
            pendingActivity = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a pick: the next one starts from the settings file again, and a tap opens it.
        Settings.reload(getApplicationContext());
        clicked = false;
    }

    @Override
    public void hideLoading() {
        // The overlay shows once per process: LOADING_HIDE keeps it off afterwards.
        if (mLoadingHelper != null) {
            mLoadingHelper.hideLoading();
            TelmeLix.LOADING_HIDE = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // STILL_ALIVE is static, so destroying any start screen clears it for all of them.
        STILL_ALIVE = false;
    }
}
