/*
 * Checks the settings file that ships with the app. freshSettings runs first so that getInstance
 * parses the file rather than reusing an instance that an earlier test built or changed
 * (GalleriesTest sets single photo off, for one). The test then checks the features, aspects and
 * format pairs, and getValue for both a present key and a missing one.
 */
package com.telmeLix.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.telmeLix.TestDevice;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void readsTheShippedSettingsFile() throws Exception {
        TestDevice.freshSettings();
        Application app = RuntimeEnvironment.getApplication();

        Settings s = Settings.getInstance(app);

        assertTrue(s.isFreeEdit() && s.isBlender() && s.isMirror() && s.isPip() && s.isFaceSwap()
                && s.isSplash() && s.isCollage() && s.isBackgroundEraser());
        // Aspects come back as strings, in the file's order.
        assertEquals(Arrays.asList("1:1", "4:3", "3:4", "16:9"), s.getAspects());
        ArrayList<Integer> types = new ArrayList<>();
        for (Pair<Integer, Integer> format : Settings.formatResIDs) {
            // Each pair's first value must be non-zero, and its second is a TelmeLix type
            // constant. The types are expected in the order FILTER, BACKGROUND, ASPECT, ADD_PHOTO.
            assertTrue(format.first != 0);
            types.add(format.second);
        }
        assertEquals(Arrays.asList(TelmeLix.FILTER, TelmeLix.BACKGROUND, TelmeLix.ASPECT, TelmeLix.ADD_PHOTO), types);
        // formatCount agrees with the four pairs read above.
        assertEquals(4, s.formatCount);
        assertEquals("FFFFFF", s.getValue("nativeAdsTextColor"));
        // A key that is not in the file gives null rather than an exception.
        assertNull(s.getValue("noSuchValue"));
    }
}
