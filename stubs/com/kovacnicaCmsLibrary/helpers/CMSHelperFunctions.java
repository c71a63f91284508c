// Stand-in for the ad service (its library is not served anywhere).
package com.kovacnicaCmsLibrary.helpers;

import android.content.Context;

/**
 * The ad service's helpers.
 */
public class CMSHelperFunctions {

    /** Whether the app was installed from the store. */
    public static boolean checkFromGooglePlay(Context context) {
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
