/*
 * Does two jobs. checkSettingsConfiguration gathers every missing setting key and drawable into
 * one report of newline-ended lines, testing each drawable name through proveri. The decode
 * methods read an image's size first, pick a power-of-two sample size from it, and then decode at
 * that reduced size. proveri reads mContext, which only checkSettingsConfiguration sets, so on a
 * given instance checkSettingsConfiguration must run before proveri is called directly.
 */
package com.telmeLix.helpers.appHelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmeLix.models.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks that the settings file and the drawables the screens look up by name are in the build,
 * and decodes bitmaps no larger than needed.
 */
public class Resources {

    /** True while a start screen shows several features (grid mode), false when one opens at once. */
    public static boolean isMultiDerivats = false;

    /** The drawables the screens look up by name (besides the formats' icons and the blender masks). */
    static final String[] DRAWABLES = {"bg", "bg_home", "logo", "free_edit_btn", "blenders_btn", "mirrors_btn",
            "picture_in_picture_btn", "face_swap_btn", "color_splash_btn", "collage_btn", "bgd_eraser_btn",
            "blender_tutorial", "collage_thumb_indicator", "color_bgd", "no_bgd", "patterns_bgd", "no_picture",
            "footer_btn_selected", "icon_blender_switch", "icon_blender_switch_sel", "icon_edit", "icon_filter",
            "icon_picture1_switch", "icon_picture1_switch_sel", "icon_picture2_switch", "icon_picture2_switch_sel",
            "next_btn", "previous_btn", "switch_icon", "picture_thumb_selected", "remove_thumb_picture"};
    /**
     * Masks are checked as blender_1 through blender_20, the same names BlenderMasks loads.
     */
    static final int BLENDER_MASKS = 20;

    private Context mContext;

    /**
     * "" when the settings file has every key and every drawable is there; else one line for each
     * missing item.
     */
    public String checkSettingsConfiguration(Context context) {
        mContext = context;
        // Errors accumulate instead of stopping at the first one, so a single run lists everything
        // that is missing.
        String errors = "";
        JSONObject json = Settings.read(context);
        if (json == null) {
            errors += "Missing settings file res/raw/" + Settings.FILE + ".json\n";
        } else {
            for (String key : Settings.KEYS) {
                if (!json.has(key)) {
                    errors += "Missing setting " + key + "\n";
                }
            }
            // Each format entry's icon is checked as a drawable too; when formats is absent or not
            // an array, the loop is skipped.
            JSONArray formats = json.optJSONArray("formats");
            for (int i = 0; formats != null && i < formats.length(); i++) {
                errors += proveri(formats.optJSONObject(i).optString("icon"));
            }
        }
        // Drawables are checked even when the settings file itself is missing.
        for (String name : DRAWABLES) {
            errors += proveri(name);
        }
        for (int i = 1; i <= BLENDER_MASKS; i++) {
            errors += proveri("blender_" + i);
        }
        return errors;
    }

    /** "" when the drawable is there, else a line naming it. */
    public String proveri(String name) {
        // getIdentifier returns 0 when the package has no drawable of that name.
        if (mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName()) == 0) {
            return "Missing drawable " + name + "\n";
        }
        return "";
    }

    /** Decodes a resource with the largest power-of-two sample size that keeps it at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromResource(android.content.res.Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills the dimensions into options and allocates no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Cleared so that the second pass decodes real pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** Decodes a file the same way. */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Keeps doubling while another halving still leaves both sides at or above the request.
        // For a 4000 x 3000 image and a request of 1000 x 700: 2 gives 2000 x 1500 and 4 gives
        // 1000 x 750, but 8 would give 500 wide, so the result is 4. Math.max(1, …) ends the loop
        // for zero or negative requests. An unreadable file, whose size is not positive, stays at
        // 1.
        while (options.outWidth / (inSampleSize * 2) >= Math.max(1, reqWidth)
                && options.outHeight / (inSampleSize * 2) >= Math.max(1, reqHeight)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
