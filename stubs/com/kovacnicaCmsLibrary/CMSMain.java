// Stand-in for the ad service (its library is not served anywhere).
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ad service. It shows no banner, sticky
 * view or interstitial and never takes the back press. Its only native ads are the ones a test
 * puts into nativeAds under an action id (none by default).
 */
public class CMSMain {

    public static HashMap<String, ArrayList<CMSAd>> nativeAds = new HashMap<String, ArrayList<CMSAd>>();

    public static ArrayList<CMSAd> getNativeAdsForActionID(Activity activity, String actionID) {
        ArrayList<CMSAd> ads = new ArrayList<CMSAd>();
        if (nativeAds.containsKey(actionID)) {
            ads.addAll(nativeAds.get(actionID));
        }
        return ads;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static ViewGroup stickyViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static void showStickeeForActionID(Activity activity, String actionID) {
    }

    public static boolean isADreadyForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean onBackPressed() {
        return false;
    }
}
