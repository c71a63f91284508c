// Stand-in for the ad service (its library is not served anywhere).
package com.kovacnicaCmsLibrary.models;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The ad service's native ad: a name, a call
 * to action and one image link that serves as every creative. It tracks no clicks and brings no
 * view of its own.
 */
public class CMSAd {

    String name;
    String callToAction;
    String imageLink;

    public CMSAd() {
    }

    public CMSAd(String name, String callToAction, String imageLink) {
        this.name = name;
        this.callToAction = callToAction;
        this.imageLink = imageLink;
    }

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String iconLink() {
        return imageLink;
    }

    public String splashVericalLink() {
        return imageLink;
    }

    public String splashHorizontalLink() {
        return imageLink;
    }

    public String gifLink() {
        return imageLink;
    }

    public String customCreative1link() {
        return imageLink;
    }

    public String customCreative2link() {
        return imageLink;
    }

    public void registerViewForInteraction(Activity activity, View view) {
    }

    public View mustIncludeView(Context context) {
        return null;
    }
}
