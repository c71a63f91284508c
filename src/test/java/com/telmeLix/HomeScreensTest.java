package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.telmeLix.galleries.*;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** The start screens. Tags 0..7: free edit, blender, mirror, pip, face swap, splash, collage, background eraser. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    static final Class<?>[] GALLERIES = {FreeHandGallery.class, BlenderGallery.class, MirrorGallery.class, PipGallery.class,
            FaceSwapGallery.class, ColorSplashGallery.class, ChoseCollageActivity.class, BgdEraserGallery.class};
    static final int[] LIMITS = {10, 2, 1, 1, 1, 1, -1, 1}; // -1: left as it was

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestPhotos.grantStorage(app);
        Field instance = Settings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CMSMain.nativeAds.clear();
        TelmeLix.LOADING_HIDE = false;
        NewMainActivity.CURRENT_MAX_SELECT = -1;
    }

    /** The eight feature flags as 0/1. */
    String flags() {
        Settings s = Settings.getInstance(app);
        boolean[] f = {s.isFreeEdit(), s.isBlender(), s.isMirror(), s.isPip(), s.isFaceSwap(), s.isSplash(), s.isCollage(),
                s.isBackgroundEraser()};
        String text = "";
        for (boolean b : f) text += b ? "1" : "0";
        return text;
    }

    /** What the case of the tag leaves for the next screen: single photo, no BACKGROUND format (2,3,5), only 1:1 (3,6). */
    void assertPrepared(int tag, String singlePhotos) {
        Settings s = Settings.getInstance(app);
        assertEquals(singlePhotos.charAt(tag) == '1', s.isSinglePhoto());
        ArrayList<Integer> types = new ArrayList<>();
        for (Pair<Integer, Integer> format : Settings.formatResIDs) types.add(format.second);
        assertEquals(tag == 2 || tag == 3 || tag == 5, !types.contains(TelmeLix.BACKGROUND));
        assertEquals(types.size(), s.formatCount);
        assertEquals(tag == 3 || tag == 6 ? Arrays.asList("1:1") : Arrays.asList("1:1", "4:3", "3:4", "16:9"), s.getAspects());
    }

    String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    void tap(NewStartActivity home, int position) {
        RecyclerView grid = home.findViewById(R.id.optionsGridView);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    ActivityController<NewStartActivity> startHome() {
        ActivityController<NewStartActivity> controller = Robolectric.buildActivity(NewStartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void eachGridButtonOpensItsGalleryOnce() throws Exception {
        ActivityController<NewStartActivity> controller = null;
        for (int tag = 0; tag < 8; tag++) {
            setUp();
            controller = startHome();
            NewStartActivity home = controller.get();
            assertEquals(8, ((RecyclerView) home.findViewById(R.id.optionsGridView)).getChildCount());

            tap(home, tag);
            assertEquals(GALLERIES[tag].getName(), next(home));
            assertEquals(LIMITS[tag], NewMainActivity.CURRENT_MAX_SELECT);
            assertEquals("00000000".substring(0, tag) + "1" + "00000000".substring(tag + 1), flags());
            assertPrepared(tag, "00101101");
            assertTrue(StartActivity.STILL_ALIVE);

            tap(home, (tag + 1) % 8);
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        controller.pause().resume();
        tap(controller.get(), 0);
        assertEquals(FreeHandGallery.class.getName(), next(controller.get()));
    }

    @Test
    public void oneEnabledFeatureOpensAtOnce() throws Exception {
        for (int tag = 0; tag < 8; tag++) {
            setUp();
            Settings s = Settings.getInstance(app);
            s.setFreeEdit(tag == 0);
            s.setBlender(tag == 1);
            s.setMirror(tag == 2);
            s.setPip(tag == 3);
            s.setFaceSwap(tag == 4);
            s.setSplash(tag == 5);
            s.setCollage(tag == 6);
            s.setBackgroundEraser(tag == 7);

            NewStartActivity home = startHome().get();

            assertEquals(GALLERIES[tag].getName(), next(home));
            assertEquals(LIMITS[tag], NewMainActivity.CURRENT_MAX_SELECT);
            assertPrepared(tag, "00111101");
            assertTrue(home.isFinishing());
            assertFalse(StartActivity.STILL_ALIVE);
        }
    }

    @Test
    public void oldStartButtonsOpenMainActivity() throws Exception {
        int[] buttons = {R.id.freeEdit, R.id.blender, R.id.mirror, R.id.pip, R.id.faceSwap, R.id.splash, R.id.collage,
                R.id.backgroundEraser};
        String[] flagsAfter = {"10000001", "01000001", "00100001", "00010001", "00001001", "00000101", "00000011", "11111111"};
        for (int tag = 0; tag < 8; tag++) {
            setUp();
            OldStartActivity home = Robolectric.buildActivity(OldStartActivity.class).setup().get();
            for (int id : buttons) assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());

            home.findViewById(buttons[tag]).performClick();
            assertEquals((tag == 6 ? ChoseCollageActivity.class : MainActivity.class).getName(), next(home));
            assertEquals(flagsAfter[tag], flags());
            assertPrepared(tag, "00101100");
        }
    }

    @Test
    public void adsHandedToTheServiceShowAfterTheLogo() {
        NewStartActivity plain = startHome().get();
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.recycleViewNative).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.logoPreview).getVisibility());

        CMSMain.nativeAds.put(app.getString(R.string.cms_native),
                new ArrayList<>(Arrays.asList(new CMSAd("First ad", "Open", null), new CMSAd("Second ad", "Get", null))));
        NewStartActivity home = startHome().get();

        RecyclerView strip = home.findViewById(R.id.recycleViewNative);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.logoPreview).getVisibility());
        RecyclerView.Adapter adapter = strip.getAdapter();
        assertEquals(3, adapter.getItemCount());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.txtNativeAdTitle);
            shown[i] = title == null ? "logo " + (holder.itemView.findViewById(R.id.imgLogo) != null) : title.getText().toString();
        }
        assertEquals(Arrays.asList("logo true", "First ad", "Second ad"), Arrays.asList(shown));
    }

    @Test
    public void asksForStoragePermissionAndOpensOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        NewStartActivity home = startHome().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        tap(home, 1);
        assertNull(shadowOf(home).getNextStartedActivity());

        TestPhotos.grantStorage(app);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals(BlenderGallery.class.getName(), next(home));
    }
}
