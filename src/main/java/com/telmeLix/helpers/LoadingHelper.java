/*
 * Creating a LoadingHelper is the show step. hideLoading hides only the container, which hides the
 * progress bar along with it; a new helper shows both again.
 */
package com.telmeLix.helpers;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Loading overlay: its container shows with the progress bar until hideLoading().
 */
public class LoadingHelper {

    private RelativeLayout container;

    public LoadingHelper(RelativeLayout container, ProgressBar progressBar) {
        this.container = container;
        container.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        container.setVisibility(View.GONE);
    }
}
