/*
 * Builds the list of collage masks when the activity is created and opens a collage gallery when
 * one is tapped. onCreate looks drawables up by name until a number is missing. It adds one
 * clickable ImageView per mask, tagged with the mask's resource id, and the shared listener reads
 * that tag back into TelmeLix.
 */
package com.telmeLix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/**
 * Shows the collage masks, the drawables collage_1, collage_2, ... found by name. A tap makes the
 * mask TelmeLix.CURRENT_COLLAGE and opens the collage gallery of the start screen in use.
 */
public class ChoseCollageActivity extends CMSActivity {

	View.OnClickListener collageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the drawable id that onCreate set, which is why it is cast to Integer.
			TelmeLix.getInstance().CURRENT_COLLAGE = (Integer) v.getTag();
			Intent i;
			// A string resource picks the gallery; any value other than YES opens
			// GalleryCollageActivity.
			if (getString(R.string.newStartActivity).equals("YES")) {
				i = new Intent(ChoseCollageActivity.this, NewCollageGallery.class);
			} else {
				i = new Intent(ChoseCollageActivity.this, GalleryCollageActivity.class);
			}
			startActivity(i);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chose_collage);

		LinearLayout collageHolder = (LinearLayout) findViewById(R.id.collageHolder);
		// 160 dp in pixels, rounded to nearest: at density 2, 160 * 2 + 0.5 = 320.5 gives 320.
		int size = (int) (160 * getResources().getDisplayMetrics().density + 0.5f);
		int id;
		// getIdentifier returns 0 for an unknown name, so the loop stops at the first missing
		// number: collage_1 to collage_5 with no collage_6 give five views, and a gap in the
		// numbering ends the list early.
		for (int n = 1; (id = getResources().getIdentifier("collage_" + n, "drawable", getPackageName())) != 0; n++) {
			ImageView collage = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// Top and bottom margins of a sixteenth of the side, e.g. 20 px for a 320 px view.
			params.setMargins(0, size / 16, 0, size / 16);
			collage.setLayoutParams(params);
			collage.setScaleType(ImageView.ScaleType.FIT_XY);
			collage.setImageResource(id);
			collage.setTag(id);
			collage.setOnClickListener(collageClickListener);
			collageHolder.addView(collage);
		}
	}
}
