/*
 * Checks the two routes BeginActivity takes at start. The launcher intent makes it finish and
 * start NewStartActivity. A shared image, an ACTION_SEND with a media store URI, makes it look up
 * the photo's file path and open EditorActivity with that path both in the "all_path" extra and in
 * the static TelmeLix.allPaths. When the URI has no row, the path of the URI itself is passed
 * instead.
 */
package com.telmeLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeginActivityTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensNewStartActivity() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class, launch).setup().get();

        // A finishing activity shows BeginActivity only routes and does not stay open.
        assertTrue(begin.isFinishing());
        assertEquals(NewStartActivity.class.getName(),
                shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedPhotoOpensInEditor() throws Exception {
        TestDevice.grantStorage(app);
        String path = TestDevice.insertSome(app, 1)[0];
        Uri uri;
        // Looks up the row id of the inserted file by its path, to build the content URI a sharing
        // app would send.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            c.moveToFirst();
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);

        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class, share).setup().get();

        Intent next = shadowOf(begin).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        // Both the extra and the static field are checked, since either may be read by the editor.
        assertArrayEquals(new String[]{path}, next.getStringArrayExtra("all_path"));
        assertArrayEquals(new String[]{path}, TelmeLix.allPaths);
        assertTrue(begin.isFinishing());

        // a photo gone from the media store (its query has no row) opens with the share's own path
        Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999);
        // A copy of the share with only the stream replaced, so action and type stay the same.
        begin = Robolectric.buildActivity(BeginActivity.class, new Intent(share).putExtra(Intent.EXTRA_STREAM, gone)).setup().get();
        // The URI's path component is passed as is, not a file path.
        assertArrayEquals(new String[]{gone.getPath()}, shadowOf(begin).getNextStartedActivity().getStringArrayExtra("all_path"));
    }
}
