/*
 * Freehand gallery that targets EditorActivity and shows the OK button as soon as any picture is
 * chosen.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.helpers.GalleryItem;
import com.telmeLix.EditorActivity;
import com.telmeLix.R;

public class FreeHandGallery extends NewMainActivity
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
    	intent = new Intent(this, EditorActivity.class);
    	super.jobDone();
    }
	@Override
	public void onItemSelected(GalleryItem item, int position)
	{
		super.onItemSelected(item, position);
		// OK becomes visible after the first selection, with no minimum count.
		btnGalleryOk.setVisibility(View.VISIBLE);
	}
	@Override
	public void onItemDeselected(GalleryItem item, int position) 
	{
		// The parent's deselect handling runs only once the selection is empty, so removing one of
		// several pictures leaves OK visible.
		if (gridGallery.getSelectedItems().size()==0)
			super.onItemDeselected(item, position);
	}
}
