/*
 * Collage gallery that splits a collage mask into cells and lets the user fill each cell with one
 * picture. On the first window focus, populateIndicator decodes the mask and starts a cell at each
 * transparent pixel not yet visited. It shows the cells in a horizontal indicator strip and makes
 * their count the grid's selection limit. A selection fills the first empty cell, while a
 * deselection or a tap on an indicator empties one again. The per-cell lists selectedPaths,
 * selectedPositions, isSelected and bitmaps stay index-aligned. jobDone passes the paths in cell
 * order to CollageEditorActivity, and onStop recycles the bitmaps when the screen finishes.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.helpers.GalleryItem;
import com.lanbetec.helpers.SDCardGallery;
import com.telmeLix.CollageEditorActivity;
import com.telmeLix.GalleryCollageActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.IndicatorAdapter;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.floodFill.FloodFillThread;

import java.util.ArrayList;

public class NewCollageGallery extends NewMainActivity implements IndicatorAdapter.IndicatorInterface
{
	private RecyclerView indicatorsListView;
	/**
	 * One entry per cell; an empty string marks a cell that has no picture yet.
	 */
	public ArrayList<String> selectedPaths;
	/**
	 * Grid position of the picture in each cell, or -1 when the cell is empty; used to deselect
	 * the grid item when its indicator is tapped.
	 */
	public ArrayList<Integer> selectedPositions;
	/**
	 * Makes populateIndicator run only on the first gain of window focus, not on later ones.
	 */
	boolean firstIn = true;
	/**
	 * Per-cell flag, true once a picture fills the cell; kept in step with selectedPaths.
	 */
	ArrayList<Boolean> isSelected;
	
	Bitmap mask = null;
    Bitmap flood = null,selectedImageBitmap;
    /**
     * Static, so it outlives this activity instance; it holds the unfilled cell bitmaps that are
     * put back into the adapter when a cell is emptied.
     */
    public static ArrayList<Bitmap> bitmaps;
    public Point dot; int[] array;
    FloodFillThread mFloodFillThread;
    Paint p;
    
	IndicatorAdapter mIndicatorAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate so the value is already in place when the parent's
		// onCreate runs.
		contentView = R.layout.activity_new_collage_gallery;
		super.onCreate(savedInstanceState);
		
		indicatorsListView = (RecyclerView)findViewById(R.id.indicatorsListView);
		indicatorsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false));
		
		TextView textView = (TextView) findViewById(R.id.infoTextView);
		textView.setVisibility(View.GONE);
		
		// Both lists start empty; populateIndicator appends one entry per cell.
		selectedPaths = new ArrayList<String>();
		selectedPositions = new ArrayList<Integer>();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		if(firstIn)
		{
			firstIn = false;
			populateIndicator();
		}
	}
	private void populateIndicator() 
	{
		indicatorsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL,false));

		// Requested at 400 by 400 from the collage resource held by TelmeLix; if decoding fails,
		// no cells, adapter or selection limit are set up.
		mask = Resources.decodeSampledBitmapFromResource(getResources(),TelmeLix.getInstance().CURRENT_COLLAGE, 400, 400);

		if (mask != null) 
		{
			bitmaps = new ArrayList<Bitmap>();
			isSelected = new ArrayList<Boolean>();

			p = new Paint();
			p.setAntiAlias(false);
			p.setFilterBitmap(true);
			p.setDither(false);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
			// The mask's size and pixels go into static fields of GalleryCollageActivity; selDesel
			// later decodes pictures at this width and height, and CheckPixel reads the pixel
			// array.
			GalleryCollageActivity.maskWidth = mask.getWidth();
	        GalleryCollageActivity.maskHeight = mask.getHeight();
	        
			GalleryCollageActivity.pixels = new int[mask.getWidth() * mask.getHeight()];
			mask.getPixels(GalleryCollageActivity.pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(),mask.getHeight());
			// One visited flag per pixel, each starting false.
			GalleryCollageActivity.pixelsChecked = new boolean[GalleryCollageActivity.pixels.length];
			for (int i = 0; i < GalleryCollageActivity.pixelsChecked.length; i++)GalleryCollageActivity.pixelsChecked[i] = false;

			// Each transparent, not yet visited pixel of the mask starts a new collage cell
			for (int j = 0; j < mask.getHeight(); j++) 
			{
				for (int i = 0; i < mask.getWidth(); i++) 
				{
					if (CheckPixel(mask.getWidth() * j + i)) 
					{
						if (!GalleryCollageActivity.pixelsChecked[mask.getWidth() * j + i]) 
						{
							// Each cell gets a mask-sized ARGB_4444 bitmap, a seed point at the
							// first such pixel in row-major order and its own int array, all
							// passed to a FloodFillThread with black and red.
							flood = Bitmap.createBitmap(mask.getWidth(),mask.getHeight(), Bitmap.Config.ARGB_4444);
							dot = new Point(i, j);
							array = new int[mask.getWidth() * mask.getHeight()];
							mFloodFillThread = new FloodFillThread(null, null, flood, dot,Color.BLACK, Color.RED, array, true);
							// Four entries are appended per cell: an empty path, position -1, the
							// cell bitmap and an unselected flag.
							selectedPaths.add("");
							selectedPositions.add(-1);
							bitmaps.add(flood);
							isSelected.add(false);
						}
					} 
					else 
					{
						// Any pixel with nonzero alpha is marked visited here and can never start
						// a cell.
						GalleryCollageActivity.pixelsChecked[mask.getWidth() * j + i] = true;
					}
				}
			}
	        	
			// The grid allows exactly as many selections as there are cells; for example, three
			// cells give a limit of 3.
			CURRENT_MAX_SELECT = selectedPaths.size();
			gridGallery.setMaxSelected(CURRENT_MAX_SELECT);
			mIndicatorAdapter = new IndicatorAdapter(this, bitmaps);
			mIndicatorAdapter.setMyInstance(this);
			indicatorsListView.setAdapter(mIndicatorAdapter);

			// The static pixel buffers are dropped once the cells are built, so CheckPixel cannot
			// run after this point.
			GalleryCollageActivity.pixels = null;
			GalleryCollageActivity.pixelsChecked = null;
	    }
	}
	protected boolean CheckPixel(int px) 
	{
		// Shifting the ARGB value right by 24 bits leaves the alpha byte; only alpha 0 counts, so
		// a pixel with alpha 1 is treated as outside every cell.
		int alpha = (GalleryCollageActivity.pixels[px] >>> 24) & 0xff;
		if (alpha == 0) 
		{
            return true;
        } 
		else 
		{
            return false;
        }
	}
	/**
	 * Does not call super.jobDone(). The paths follow the cell order in selectedPaths, not the
	 * grid's selection order.
	 */
	protected void jobDone()
    {
    	intent = new Intent(this, CollageEditorActivity.class);
    	TelmeLix.getInstance().mNewCollageGallery = this;
    	
    	// Empty cells keep "" in the array; for example, cells [a, "", c] pass three entries with
    	// an empty middle one.
    	String allPath[] = new String[selectedPaths.size()];
    	for (int i = 0; i < allPath.length; i++) 
		{
			allPath[i] = selectedPaths.get(i);
		}
    	TelmeLix.allPaths= allPath;
		if(intent != null)
		{
			intent.putExtra("all_path", allPath);
			setResult(RESULT_OK, intent);
			if(isStartNewActivity())
			{
		    	this.startActivity(intent);
			}
		}
    }
	@Override
	public void onItemSelected(GalleryItem item, int position)
	{
		// Both selection and deselection go through selDesel, which branches on the item's own
		// flag.
		selDesel((SDCardGallery)item, position);
	}
	private void selDesel(SDCardGallery item, int position)
	{
		if (item.isSeleted)
		{
			// Fill the first empty cell with the selected picture
			for (int k = 0; k < bitmaps.size(); k++) 
            {
				if (!isSelected.get(k)) 
                {
                	// Decoded at the mask's size so the picture lines up with the cell bitmap it
                	// is drawn into.
                	selectedImageBitmap = Resources.decodeSampledBitmapFromResource(item.sdcardPath, GalleryCollageActivity.maskWidth,GalleryCollageActivity.maskHeight);

                	// If the cell bitmap is missing or recycled, the selection is dropped and no
                	// cell is filled.
                	if(bitmaps.get(k) == null || bitmaps.get(k).isRecycled()) 
                	{
                		Log.i("RECYCLE","onClick");
            			return;
            		}
                	
                	// The cell bitmap is copied so the unfilled original stays in bitmaps and can
                	// be restored when the cell is emptied.
                	Bitmap image = bitmaps.get(k).copy(bitmaps.get(k).getConfig(),true);
                    Canvas c = new Canvas(image);
                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    p.setFilterBitmap(true);
                    p.setDither(false);
                    // SRC_IN keeps the picture only where the cell copy already has alpha, which
                    // crops it to the cell's shape.
                    Xfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                    p.setXfermode(srcIn);
                    if (selectedImageBitmap != null && !selectedImageBitmap.isRecycled()) 
                    {
                        // An identity matrix draws the picture from the top-left corner with no
                        // further scaling.
                        c.drawBitmap(selectedImageBitmap.copy(selectedImageBitmap.getConfig(),true), new Matrix(), p);
                    }
                    else 
                    {
                		Log.i("RECYCLE","onClick drawBitmap");
                		return;
            		}
                    
                    // Only the adapter's list receives the filled image; bitmaps keeps the empty
                    // cell.
                    mIndicatorAdapter.bitmaps.set(k, image);
                    if (selectedImageBitmap != null && !selectedImageBitmap.isRecycled()) 
                    {
                		// The decoded picture is recycled because a copy of it was drawn.
                		selectedImageBitmap.recycle();
                		selectedImageBitmap = null;
                    }
                    isSelected.set(k, true);
                    selectedPaths.set(k, item.sdcardPath);
                    mIndicatorAdapter.notifyItemChanged(k);
                    indicatorsListView.smoothScrollToPosition(k);
                    // OK is shown only when no cell still has an empty path.
                    boolean allSelected = true;
                    for (int i = 0; i < bitmaps.size(); i++) 
                    {
                    	if (selectedPaths.get(i).equals("")) 
                    	{
                            allSelected = false;
                            break;
                        }
                    }
                    if (allSelected) 
                    {
                		btnGalleryOk.setVisibility(View.VISIBLE);
                    }
                    selectedPositions.set(k, position);
                    // The break stops after the first empty cell, so each selection fills at most
                    // one cell.
                    break;
                }
			}
		}
		else
		{
			// OK is hidden on every deselection, even when no cell holds the item's path.
			btnGalleryOk.setVisibility(View.GONE);
			if (item.sdcardPath != null) 
			{
				for (int k = 0; k < bitmaps.size(); k++) 
	            {
					if (selectedPaths.get(k) != null) 
	                {
						// The first cell whose path equals the item's path is emptied and gets its
						// unfilled bitmap back.
						if (item.sdcardPath.equals(selectedPaths.get(k))) 
						{
	                        mIndicatorAdapter.bitmaps.set(k, bitmaps.get(k));
	                        mIndicatorAdapter.notifyItemChanged(k);
	                        selectedPaths.set(k, "");
	                        selectedPositions.set(k, -1);
							isSelected.set(k, false);
							btnGalleryOk.setVisibility(View.GONE);
	                        break;
	                    }
	                }
	            }
	        }
		}
	}
	@Override
	public void onItemDeselected(GalleryItem item, int position)
	{
		super.onItemDeselected(item, position);
		// The parent's handling runs first, then selDesel empties the cell that holds this
		// picture.
		selDesel((SDCardGallery)item, position);
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		// Cleanup runs only when the activity is finishing, not on a plain stop.
		if (isFinishing()) 
		{
			// The static cell list is recycled entry by entry, then replaced with a new empty
			// list.
			if (bitmaps != null) 
			{
				for (int i = 0; i < bitmaps.size(); i++) 
	            {
					if(bitmaps.get(i) != null)
					{
						if(!bitmaps.get(i).isRecycled())
						{
							bitmaps.get(i).recycle();
							bitmaps.set(i, null);
						}
					}
	            }
				bitmaps.clear();
				bitmaps = new ArrayList<Bitmap>();
	        }
			// No adapter when the screen is left before its first focus or the mask did not decode.
			if (mIndicatorAdapter != null && mIndicatorAdapter.bitmaps != null) 
	        {
	            // Filled copies in the adapter are recycled separately, because they are not the
	            // same objects as those in bitmaps.
	            for (int i = 0; i < mIndicatorAdapter.bitmaps.size(); i++) 
	            {
	            	if(mIndicatorAdapter.bitmaps.get(i) != null)
					{
						if(!mIndicatorAdapter.bitmaps.get(i).isRecycled())
						{
		                    mIndicatorAdapter.bitmaps.get(i).recycle();
		                    mIndicatorAdapter.bitmaps.set(i, null);
		                }
	            	}
				}
	            mIndicatorAdapter.bitmaps.clear();
	            mIndicatorAdapter.bitmaps = new ArrayList<Bitmap>();
	        }
			if (flood != null) 
			{
				flood.recycle();
	        }
			flood = null;
			
			if (mask != null) 
			{
				mask.recycle();
	        }
			mask = null;
		}
	}
	/**
	 * Tapping a cell's thumbnail empties that cell, restores its unfilled bitmap and hides OK.
	 */
	@Override
	public void onIndicatorItemClick(int position) 
	{
		selectedPaths.set(position, "");
		int pos = selectedPositions.get(position);
		// A value of -1 means no grid item is recorded for this cell, so nothing is deselected in
		// the grid.
		if(pos != -1)
			gridGallery.deselect(pos);//Deselecting the gallery item on indicator thumb click
		isSelected.set(position, false);
		
		selectedPositions.set(position, -1);
		mIndicatorAdapter.bitmaps.set(position, bitmaps.get(position));
        mIndicatorAdapter.notifyItemChanged(position);
        selectedPaths.set(position, "");
		btnGalleryOk.setVisibility(View.GONE);
		isSelected.set(position, false);
	}
}
