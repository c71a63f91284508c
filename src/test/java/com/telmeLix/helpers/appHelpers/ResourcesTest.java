/*
 * Tests the settings check and the sampled bitmap decoding in Resources. without wraps the
 * application in a ContextWrapper whose Resources report one name as unknown and serve the
 * settings JSON, read by Settings.read and minus one key, for every raw resource.
 * checkSettingsConfiguration is expected to return one "Missing ..." line per problem, with each
 * line ending in a newline.
 */
package com.telmeLix.helpers.appHelpers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.telmeLix.TestDevice;
import com.telmeLix.models.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    Application app = RuntimeEnvironment.getApplication();

    /** The app without the resource named missing, its settings file without the key dropped. */
    Context without(final String missing, final String dropped) {
        android.content.res.Resources base = app.getResources();
        final android.content.res.Resources res = new android.content.res.Resources(base.getAssets(),
                base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // getIdentifier returns 0 when no resource matches, so the hidden name looks
                // absent to the checker.
                return name.equals(missing) ? 0 : super.getIdentifier(name, type, pkg);
            }

            @Override
            public InputStream openRawResource(int id) {
                JSONObject json = Settings.read(app);
                // JSONObject.remove of a key that is not there changes nothing, so in that case
                // the file stays whole.
                json.remove(dropped);
                return new ByteArrayInputStream(json.toString().getBytes());
            }
        };
        return new ContextWrapper(app) {
            @Override
            public android.content.res.Resources getResources() {
                return res;
            }
        };
    }

    @Test
    public void checkReportsEachMissingItemOnALine() {
        // The unchanged app passes every check, so no line is reported.
        assertEquals("", new Resources().checkSettingsConfiguration(app));
        // The setting line comes before the drawable line, which is the order the checker emits
        // them in.
        assertEquals("Missing setting aspects\nMissing drawable logo\n",
                new Resources().checkSettingsConfiguration(without("logo", "aspects")));
        // Hiding the name settings makes the file itself missing, and that alone is reported.
        assertEquals("Missing settings file res/raw/settings.json\n",
                new Resources().checkSettingsConfiguration(without("settings", "")));
    }

    @Test
    public void decodesWithASampleSizeThatKeepsTheRequestedSize() throws Exception {
        File file = new File(app.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            TestDevice.solid(400, 300, 0xFF336699).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 400 x 300 file asked for at 100 x 100 decodes at 200 x 150. Sample size 2 halves both
        // sides, while 4 would give 100 x 75, below the requested height. So 2 is the largest size
        // that keeps both sides at least 100.
        Bitmap bitmap = Resources.decodeSampledBitmapFromResource(file.getPath(), 100, 100);
        assertEquals(200, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
    }
}
