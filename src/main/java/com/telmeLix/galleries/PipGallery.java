/*
 * Reuses the gallery screen with the info text hidden and no single-photo auto-finish; on
 * completion the selected paths are sent to PipEditorActivity.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.helpers.GalleryItem;
import com.telmeLix.PipEditorActivity;
import com.telmeLix.R;

public class PipGallery extends NewMainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((TextView) findViewById(R.id.infoTextView)).setVisibility(View.GONE);
		
		
	}
	
	@Override
	protected void jobDone() {
		// This must be set before super.jobDone, which reads intent to attach all_path.
		intent = new Intent(PipGallery.this, PipEditorActivity.class);
		super.jobDone();
	}

	@Override
    public void onItemSelected(final GalleryItem image, int position) {
		// intentionally empty: overrides the single-photo auto-finish of NewMainActivity
    }
	
	@Override
    public void onItemDeselected(GalleryItem image, int position) {
		super.onItemDeselected(image, position);
        
       
    }
	

}
