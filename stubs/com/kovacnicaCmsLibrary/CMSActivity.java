// Stand-in for the ad service (its library is not served anywhere).
package com.kovacnicaCmsLibrary;

import android.app.Activity;

/**
 * The ad service's activity. It shows no ads:
 * the ad callbacks are empty. Once resumed it reports the service ready, calls hideLoading() so
 * the loading overlays close, and reports the native ads that a test handed to CMSMain.
 */
public class CMSActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        onCMSReady(true);
        hideLoading();
        for (String actionID : CMSMain.nativeAds.keySet()) {
            nativeAvaiableForActionID(actionID);
        }
    }

    public void onCMSReady(boolean isReady) {
    }

    public void hideLoading() {
    }

    public void bannerAvaiableForActionID(String actionID) {
    }

    public void bannerUnavaibleForActionID(String actionID) {
    }

    public void stickeeAvaiableForActionID(String actionID) {
    }

    public void stickeeViewAvaiableForActionID(String actionID) {
    }

    public void fullScreenADclosedForActionID(String actionID) {
    }

    public void nativeAvaiableForActionID(String actionID) {
    }
}
