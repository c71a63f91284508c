/*
 * Gallery screen for the background eraser that hides the info text and collects the SD-card paths
 * of the chosen pictures for EraseBackgroundActivity. The paths go into the "all_path" intent
 * extra and into the static TelmeLix.allPaths. The gallery also registers itself on the TelmeLix
 * instance, and the grid selection is cleared on every resume.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.helpers.GalleryItem;
import com.lanbetec.helpers.SDCardGallery;
import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class BgdEraserGallery  extends NewMainActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView textView = (TextView) findViewById(R.id.infoTextView);
		textView.setVisibility(View.GONE);
	}
	/**
	 * Does not call super.jobDone(); it builds the path list itself and stores this gallery in the
	 * TelmeLix instance before the editor starts.
	 */
	protected void jobDone()
    {
    	TelmeLix.getInstance().mBgdEraserGallery = this;
    	intent = new Intent(this, EraseBackgroundActivity.class);
    	// Each selected item is cast to SDCardGallery, so any other GalleryItem type would throw
    	// ClassCastException here.
    	ArrayList<GalleryItem> selectedItems = gridGallery.getSelectedItems();
    	String allPath[] = new String[selectedItems.size()];
    	for (int i = 0; i < allPath.length; i++) 
		{
			allPath[i] = ((SDCardGallery)selectedItems.get(i)).sdcardPath;
		}
    	TelmeLix.allPaths= allPath;
    	intent.putExtra("all_path", allPath);
    	// The result is set even when no new activity is started, so the paths are still returned
    	// to the caller.
    	setResult(RESULT_OK, intent);
		if(isStartNewActivity())
		{
	    	this.startActivity(intent);
		}
    }
	/**
	 * Left empty, so selecting an item runs none of the parent's selection handling.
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
	@Override
	public void onResume()
	{
		super.onResume();
		gridGallery.deselectAll();
	}
}
