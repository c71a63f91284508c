/*
 * Checks the start screens that lead to each feature's photo gallery. For each tag it opens a
 * screen and taps or clicks one feature. It then compares three things against the tables
 * GALLERIES, LIMITS and FLAGS and the string from expected(): the activity started, the limit left
 * in NewMainActivity.CURRENT_MAX_SELECT, and a text snapshot of Settings built by state(). setUp()
 * resets the static state and the settings file, and the loops call it again before each tag
 * because those statics carry over between tags. OneFeatureApp replaces the settings resource so
 * the screen finds only one feature on, and the last tests cover ads and the storage permission.
 */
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

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import java.util.ArrayList;
import java.util.Arrays;

/** The start screens. Tags 0..7: free edit, blender, mirror, pip, face swap, splash, collage, background eraser. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Indexed by tag, so GALLERIES, LIMITS and FLAGS must all keep the order of the grid
     * positions.
     */
    static final Class<?>[] GALLERIES = {FreeHandGallery.class, BlenderGallery.class, MirrorGallery.class, PipGallery.class,
            FaceSwapGallery.class, ColorSplashGallery.class, ChoseCollageActivity.class, BgdEraserGallery.class};
    /**
     * setUp() puts -1 into CURRENT_MAX_SELECT, so the -1 for the collage tag means its button must
     * not write a limit at all.
     */
    static final int[] LIMITS = {10, 2, 1, 1, 1, 1, -1, 1}; // -1: left as it was
    // The flags that each button leaves: the eight features, then single photo.
    static final String[] FLAGS = {"100000000", "010000000", "001000001", "000100000", "000010001", "000001001",
            "000000100", "000000011"};

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestDevice.grantStorage(app);
        TestDevice.freshSettings();
        CMSMain.nativeAds.clear();
        TelmeLix.LOADING_HIDE = false;
        // -1 is the value LIMITS uses for "unchanged", so it must be reset before every tag.
        NewMainActivity.CURRENT_MAX_SELECT = -1;
    }

    /** The eight feature flags and single photo as 0/1, the BACKGROUND format, the aspects. */
    String state() {
        // Nine characters in FLAGS order, then the format check, then the aspects; after a mirror
        // tap this reads "001000001 no bg [1:1, 4:3, 3:4, 16:9]".
        Settings s = Settings.getInstance(app);
        String text = "";
        for (boolean b : new boolean[]{s.isFreeEdit(), s.isBlender(), s.isMirror(), s.isPip(), s.isFaceSwap(), s.isSplash(),
                s.isCollage(), s.isBackgroundEraser(), s.isSinglePhoto()}) text += b ? "1" : "0";
        ArrayList<Integer> types = new ArrayList<>();
        for (Pair<Integer, Integer> format : Settings.formatResIDs) types.add(format.second);
        // The list of formats and the stored count must agree, so code that removes a format has
        // to change both.
        assertEquals(types.size(), s.formatCount);
        return text + (types.contains(TelmeLix.BACKGROUND) ? " bg " : " no bg ") + s.getAspects();
    }

    /** BACKGROUND removed for mirror, pip, splash; only 1:1 kept for pip and collage. */
    String expected(int tag, String flags) {
        // For example, tag 3 (pip) with "000100000" gives "000100000 no bg [1:1]", and tag 6 with
        // "000000100" gives "000000100 bg [1:1]".
        return flags + (tag == 2 || tag == 3 || tag == 5 ? " no bg " : " bg ")
                + (tag == 3 || tag == 6 ? "[1:1]" : "[1:1, 4:3, 3:4, 16:9]");
    }

    String next(Activity activity) {
        // Takes the intent off the shadow's queue, so a second call sees only later starts; when
        // nothing was started this throws NullPointerException and fails the test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    void tap(NewStartActivity home, int position) {
        RecyclerView grid = home.findViewById(R.id.optionsGridView);
        // A view holder exists only for a position the grid has laid out, which is why startHome()
        // idles the main looper first.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    ActivityController<NewStartActivity> startHome() {
        // setup() takes the activity through create, start and resume; idling the looper
        // afterwards runs work posted during those steps, such as laying out the grid.
        ActivityController<NewStartActivity> controller = Robolectric.buildActivity(NewStartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void eachGridButtonOpensItsGalleryOnce() throws Exception {
        ActivityController<NewStartActivity> controller = null;
        // Holds the last tag's screen so the check after the loop can pause and resume it.
        for (int tag = 0; tag < 8; tag++) {
            // Each tag gets fresh statics, settings and a new screen, since the previous tag's tap
            // changed all of them.
            setUp();
            controller = startHome();
            NewStartActivity home = controller.get();
            assertEquals(8, ((RecyclerView) home.findViewById(R.id.optionsGridView)).getChildCount());

            tap(home, tag);
            assertEquals(GALLERIES[tag].getName(), next(home));
            assertEquals(LIMITS[tag], NewMainActivity.CURRENT_MAX_SELECT);
            assertEquals(expected(tag, FLAGS[tag]), state());
            // The grid screen stays alive after a tap, unlike the one-feature case below where it
            // finishes.
            assertTrue(StartActivity.STILL_ALIVE);

            // A second tap on another position must start nothing; for tag 7 the modulo wraps to
            // position 0.
            tap(home, (tag + 1) % 8);
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        // After a pause and resume, a tap goes through again, so the lock a tap sets lasts until
        // the screen comes back.
        controller.pause().resume();
        tap(controller.get(), 0);
        assertEquals(FreeHandGallery.class.getName(), next(controller.get()));
    }

    @Test
    public void aPickAfterComingBackStartsFromTheSettingsFile() {
        ActivityController<NewStartActivity> controller = startHome();
        tap(controller.get(), 1);
        // The full stop and restart imitates coming back from the blender gallery without a pick.
        controller.pause().stop().restart().start().resume();
        tap(controller.get(), 2);

        assertEquals(MirrorGallery.class.getName(), next(controller.get()));
        // The state must match a fresh mirror tap, so none of the flags set by the blender tap may
        // carry over.
        assertEquals(expected(2, FLAGS[2]), state());
    }

    /** The app with a settings file in which only the feature of the tag "only" is on. */
    public static class OneFeatureApp extends Application {
        /**
         * Tag of the one feature left on; static because Robolectric builds the application
         * itself, so the test sets it before each startHome().
         */
        static int only;

        @Override
        public android.content.res.Resources getResources() {
            android.content.res.Resources base = super.getResources();
            // Every raw resource opened through these resources, whatever its id, yields the
            // settings JSON with only the chosen feature on.
            return new android.content.res.Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public InputStream openRawResource(int id) {
                    // Starts from the settings Settings.read returns for the app's base context,
                    // so keys other than the eight features keep their values.
                    JSONObject json = Settings.read(getBaseContext());
                    try {
                        // KEYS is read in tag order here, so tag == only writes true for exactly
                        // one feature key.
                        for (int tag = 0; tag < 8; tag++) json.put(Settings.KEYS[tag], tag == only);
                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                    return new ByteArrayInputStream(json.toString().getBytes());
                }
            };
        }
    }

    @Test
    @Config(application = OneFeatureApp.class)
    public void oneEnabledFeatureOpensAtOnce() throws Exception {
        // Per tag, the single-photo flag that opening that feature alone must leave; for example
        // tag 3 (pip) expects '1' here, while the pip grid tap leaves '0' in FLAGS.
        String singlePhoto = "00111101";
        for (int tag = 0; tag < 8; tag++) {
            setUp();
            OneFeatureApp.only = tag;

            NewStartActivity home = startHome().get();

            assertEquals(GALLERIES[tag].getName(), next(home));
            assertEquals(LIMITS[tag], NewMainActivity.CURRENT_MAX_SELECT);
            // A single 1 at the tag plus the single-photo digit; for tag 3 this is "000" + "1" +
            // "0000" + "1" = "000100001", and for tag 7 substring(8) is empty.
            String flags = "00000000".substring(0, tag) + "1" + "00000000".substring(tag + 1) + singlePhoto.charAt(tag);
            assertEquals(expected(tag, flags), state());
            // With one feature on, the start screen opens its gallery during setup and finishes,
            // and StartActivity.STILL_ALIVE becomes false.
            assertTrue(home.isFinishing());
            assertFalse(StartActivity.STILL_ALIVE);
        }
    }

    @Test
    public void oldStartButtonsOpenMainActivity() throws Exception {
        int[] buttons = {R.id.freeEdit, R.id.blender, R.id.mirror, R.id.pip, R.id.faceSwap, R.id.splash, R.id.collage,
                R.id.backgroundEraser};
        for (int tag = 0; tag < 8; tag++) {
            setUp();
            OldStartActivity home = Robolectric.buildActivity(OldStartActivity.class).setup().get();
            for (int id : buttons) assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());

            home.findViewById(buttons[tag]).performClick();
            // Collage leads to ChoseCollageActivity and every other button to MainActivity, but
            // the flags and formats must match what the grid screen leaves for the same tag.
            assertEquals((tag == 6 ? ChoseCollageActivity.class : MainActivity.class).getName(), next(home));
            assertEquals(expected(tag, FLAGS[tag]), state());
        }
    }

    @Test
    public void oldStartTapAfterComingBackOpensTheNewMode() {
        ActivityController<OldStartActivity> controller = Robolectric.buildActivity(OldStartActivity.class).setup();
        controller.get().findViewById(R.id.blender).performClick();
        assertEquals(MainActivity.class.getName(), next(controller.get()));
        controller.get().findViewById(R.id.mirror).performClick();
        // Like the grid, the old screen ignores a second click until it comes back.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // After a restart the click works again and the state is that of mirror alone.
        controller.pause().stop().restart().start().resume();
        controller.get().findViewById(R.id.mirror).performClick();
        assertEquals(MainActivity.class.getName(), next(controller.get()));
        assertEquals(expected(2, FLAGS[2]), state());
    }

    @Test
    public void adsHandedToTheServiceShowAfterTheLogo() {
        NewStartActivity plain = startHome().get();
        // With no ads, the ad strip is hidden and the logo stays.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.recycleViewNative).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.logoPreview).getVisibility());

        // The screen looks up its ads under the cms_native string, so only this key makes them
        // appear.
        CMSMain.nativeAds.put(app.getString(R.string.cms_native),
                new ArrayList<>(Arrays.asList(new CMSAd("First ad", "Open", null), new CMSAd("Second ad", "Get", null))));
        // A new screen is built because the ads are read when it starts.
        NewStartActivity home = startHome().get();

        RecyclerView strip = home.findViewById(R.id.recycleViewNative);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.logoPreview).getVisibility());
        RecyclerView.Adapter adapter = strip.getAdapter();
        String shown = "";
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is created and bound directly through the adapter instead of waiting
            // for the strip to lay out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View item = holder.itemView;
            TextView title = item.findViewById(R.id.txtNativeAdTitle);
            // An item without an ad title counts as the logo item; each ad adds its title and
            // whether it has an image view.
            shown += title == null ? "logo " + (item.findViewById(R.id.imgLogo) != null)
                    : ", " + title.getText() + " " + (item.findViewById(R.id.imgNativeAd) != null);
        }
        // The strip holds the logo first, then the two ads in the order they were put in the list.
        assertEquals("logo true, First ad true, Second ad true", shown);
    }

    @Test
    public void asksForStoragePermissionAndOpensOnceGranted() {
        // With both storage permissions denied, the screen asks for them when it starts.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        NewStartActivity home = startHome().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        tap(home, 1);
        // A tap while the permissions are missing opens nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        TestDevice.grantStorage(app);
        // Both grant results are 0, which is PackageManager.PERMISSION_GRANTED; the blender tap
        // held back earlier is then carried out with no new tap.
        home.onRequestPermissionsResult(0, asked, new int[]{0, 0});
        assertEquals(BlenderGallery.class.getName(), next(home));
    }
}
