/*
 * Reads the app's settings from a raw JSON resource into one shared instance. getInstance builds
 * it on first use; reload replaces it. The constructor reads every key with opt methods, so a
 * missing key gives false, an empty list or an empty object, and a missing or unparsable file
 * gives all the defaults. formatResIDs is static and cleared at each construction, so it holds
 * only the latest read's formats, and formatCount is set to its size then. The setters change only
 * the instance in memory, never the file.
 */
package com.telmeLix.models;

import android.content.Context;
import android.util.Pair;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The app's settings, read from res/raw/settings.json: which features the start screens
 * offer, the single-photo and background flags, the editor's aspects and formats (drawable id,
 * type), and free values such as the native ads' text color.
 */
public class Settings {

    /** Name of the settings file in res/raw. */
    public static final String FILE = "settings";
    /** The keys the file must have. */
    public static final String[] KEYS = {"freeEdit", "blender", "mirror", "pip", "faceSwap", "splash",
            "collage", "backgroundEraser", "singlePhoto", "background", "aspects", "formats", "values"};

    private static Settings instance;

    // The editor's formats: (icon drawable id, TelmeLix type). The start screens remove entries
    // from it, and formatCount follows them by hand.
    public static ArrayList<Pair<Integer, Integer>> formatResIDs = new ArrayList<>();
    public int formatCount;

    private boolean freeEdit, blender, mirror, pip, faceSwap, splash, collage, backgroundEraser;
    private boolean singlePhoto, background;
    private ArrayList<String> aspects = new ArrayList<>();
    private JSONObject values;

    /**
     * Only the first call reads the file; later calls return the same object, whatever context
     * they pass.
     */
    public static Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context);
        }
        return instance;
    }

    /** Reads the settings file again: each pick on a start screen begins from it. */
    public static void reload(Context context) {
        // The new instance also clears and refills the static formatResIDs, so entries removed
        // from it before come back.
        instance = new Settings(context);
    }

    private Settings(Context context) {
        JSONObject json = read(context);
        if (json == null) {
            json = new JSONObject();
        }
        // optBoolean gives false when the key is missing.
        freeEdit = json.optBoolean("freeEdit");
        blender = json.optBoolean("blender");
        mirror = json.optBoolean("mirror");
        pip = json.optBoolean("pip");
        faceSwap = json.optBoolean("faceSwap");
        splash = json.optBoolean("splash");
        collage = json.optBoolean("collage");
        backgroundEraser = json.optBoolean("backgroundEraser");
        singlePhoto = json.optBoolean("singlePhoto");
        background = json.optBoolean("background");

        JSONArray a = json.optJSONArray("aspects");
        // A missing "aspects" array leaves the list empty.
        for (int i = 0; a != null && i < a.length(); i++) {
            aspects.add(a.optString(i));
        }

        // The list is static, so without clearing each reload would add its formats after the old
        // ones.
        formatResIDs.clear();
        JSONArray f = json.optJSONArray("formats");
        for (int i = 0; f != null && i < f.length(); i++) {
            JSONObject format = f.optJSONObject(i);
            // getIdentifier returns 0 for an icon name with no drawable, and that 0 is stored as
            // the icon.
            int icon = context.getResources().getIdentifier(format.optString("icon"), "drawable", context.getPackageName());
            formatResIDs.add(new Pair<>(icon, type(format.optString("type"))));
        }
        formatCount = formatResIDs.size();

        values = json.optJSONObject("values");
        if (values == null) {
            values = new JSONObject();
        }
    }

    /**
     * Names are matched case by case; any other name, an empty one included, gives FILTER.
     */
    private static int type(String name) {
        switch (name) {
            case "BACKGROUND":
                return TelmeLix.BACKGROUND;
            case "ASPECT":
                return TelmeLix.ASPECT;
            case "ADD_PHOTO":
                return TelmeLix.ADD_PHOTO;
            default:
                return TelmeLix.FILTER;
        }
    }

    /** The settings file as JSON, or null when the file is missing or unreadable. */
    public static JSONObject read(Context context) {
        int id = context.getResources().getIdentifier(FILE, "raw", context.getPackageName());
        // 0 means the package has no raw resource named by FILE.
        if (id == 0) {
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(id);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } catch (Exception e) {
            return null;
        }
    }

    /** A free value of the settings file ("values"), or null when it has none. */
    public String getValue(String key) {
        // The null fallback lets callers tell a missing key from an empty value.
        return values.optString(key, null);
    }

    public ArrayList<String> getAspects() {
        // The live list is returned, so a caller's changes show in this instance.
        return aspects;
    }

    public boolean isFreeEdit() {
        return freeEdit;
    }

    public void setFreeEdit(boolean freeEdit) {
        this.freeEdit = freeEdit;
    }

    public boolean isBlender() {
        return blender;
    }

    public void setBlender(boolean blender) {
        this.blender = blender;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isPip() {
        return pip;
    }

    public void setPip(boolean pip) {
        this.pip = pip;
    }

    public boolean isFaceSwap() {
        return faceSwap;
    }

    public void setFaceSwap(boolean faceSwap) {
        this.faceSwap = faceSwap;
    }

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public boolean isCollage() {
        return collage;
    }

    public void setCollage(boolean collage) {
        this.collage = collage;
    }

    public boolean isBackgroundEraser() {
        return backgroundEraser;
    }

    public void setBackgroundEraser(boolean backgroundEraser) {
        this.backgroundEraser = backgroundEraser;
    }

    public boolean isSinglePhoto() {
        return singlePhoto;
    }

    public void setSinglePhoto(boolean singlePhoto) {
        this.singlePhoto = singlePhoto;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }
}
