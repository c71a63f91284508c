/*
 * Blender gallery that keeps the info text visible, targets BlenderEditorActivity and leaves
 * collecting the paths and launching the editor to the parent's jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.helpers.GalleryItem;
import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.R;

public class BlenderGallery  extends NewMainActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView textView = (TextView) findViewById(R.id.infoTextView);
		textView.setVisibility(View.VISIBLE);
	}
	@Override
	protected void jobDone()
    {
    	// The intent field is assigned first so it already names the blender editor when
    	// super.jobDone() runs.
    	intent = new Intent(this, BlenderEditorActivity.class);
    	super.jobDone();
    }
	@Override
	public void onItemSelected(GalleryItem item, int position) 
	{
		super.onItemSelected(item, position);
	}
	@Override
	public void onItemDeselected(GalleryItem item, int position) 
	{
		super.onItemDeselected(item, position);
		// The info text is made visible again after the parent's deselect handling.
		findViewById(R.id.infoTextView).setVisibility(View.VISIBLE);
	}
}
