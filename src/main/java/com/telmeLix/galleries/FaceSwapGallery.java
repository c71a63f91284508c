/*
 * Face swap gallery that hides the info text and sets SelectFacesActivity as the next screen, then
 * lets the parent's jobDone finish the hand-off.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.helpers.GalleryItem;
import com.telmeLix.R;
import com.telmeLix.SelectFacesActivity;

public class FaceSwapGallery extends NewMainActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView textView = (TextView) findViewById(R.id.infoTextView);
		textView.setVisibility(View.GONE);
	}
	protected void jobDone()
    {
    	intent = new Intent(this, SelectFacesActivity.class);
    	super.jobDone();
    }
	/**
	 * Empty, so selecting a picture does not trigger the parent's selection logic.
	 */
	@Override
	public void onItemSelected(GalleryItem item, int position)
	{
	}
	@Override
	public void onItemDeselected(GalleryItem item, int position) 
	{
		super.onItemDeselected(item, position);
	}
}
