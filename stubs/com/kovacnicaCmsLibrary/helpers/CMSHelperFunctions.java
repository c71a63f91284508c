package com.kovacnicaCmsLibrary.helpers;

import android.content.Context;

/**
 * Stand-in for the ad service's helpers (the ad library is not served anywhere).
 */
public class CMSHelperFunctions {

    /** Whether the app was installed from the store. */
    public static boolean checkFromGooglePlay(Context context) {
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
