/*
 * Keeps a list of selectable gallery items for a RecyclerView and turns taps into selection
 * changes. onCreateViewHolder inflates the GalleryView's item layout. onBindViewHolder shows or
 * hides the check and hooks the preview tap to onItemClick. onItemClick reads the item's failed
 * and isSeleted flags, updates them, redraws the affected rows and reports the outcome to the
 * registered GalleryAdapterInterface. setMyInstance must be called before the first tap, because
 * onItemClick calls myInstance with no null check.
 */
package com.lanbetec.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbetec.R;
import com.lanbetec.gallery.GalleryView;
import com.lanbetec.helpers.GalleryItem;

import java.util.ArrayList;

/**
 * Base of the GalleryView adapters. It inflates the view's item layout, shows the check image on
 * selected items, and runs the selection rules on a tap, reporting them to its
 * GalleryAdapterInterface. Subclasses fill data and put the picture into imagePreview.
 */
public abstract class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

	/**
	 * Callbacks of onItemClick: onClick comes first on every tap, then exactly one of the others,
	 * and in multi-select maxItemsReached also follows select when that selection reaches the
	 * limit.
	 */
	public static interface GalleryAdapterInterface {
		public void onClick(GalleryItem item, int position);
		public void clickOnErrorImage(GalleryItem item, int position);
		public void selectedItemsOverflow(GalleryItem item, int position);
		public void maxItemsReached(GalleryItem item, int position);
		public void select(GalleryItem item, int position);
		public void deselect(GalleryItem item, int position);
		public void singleSelectItemSelected(GalleryItem item, int position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Found by id in the inflated item layout; subclasses set the picture into imagePreview,
		 * and the base drives imgCheck.
		 */
		ImageView imagePreview, imgCheck;

		public ViewHolder(View itemView) {
			super(itemView);
			imagePreview = (ImageView) itemView.findViewById(R.id.imgQueue);
			imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
		}
	}

	Context mContext;
	GalleryView mGalleryView;
	/**
	 * Selection state lives on the items themselves, so a caller holding the same GalleryItem
	 * objects sees every change.
	 */
	public ArrayList<GalleryItem> data;
	GalleryAdapterInterface myInstance;

	GalleryAdapter(Context context, GalleryView gv) {
		mContext = context;
		mGalleryView = gv;
	}

	/** The items of the list (none for null). */
	GalleryAdapter(Context context, GalleryView gv, ArrayList<? extends GalleryItem> items) {
		this(context, gv);
		// A new list, so later changes to the caller's list do not change the rows; the
		// GalleryItem objects themselves are shared, not copied.
		data = new ArrayList<GalleryItem>();
		if (items != null)
			data.addAll(items);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public void setMyInstance(GalleryAdapterInterface myInstance) {
		this.myInstance = myInstance;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(mGalleryView.getItemLayoutId(), parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// The GONE branch matters because holders are recycled and could still show the check of
		// an item bound earlier.
		if (mGalleryView.isDisplayChech() && data.get(position).isSeleted) {
			holder.imgCheck.setImageBitmap(mGalleryView.getCheckImage());
			holder.imgCheck.setVisibility(View.VISIBLE);
		} else {
			holder.imgCheck.setVisibility(View.GONE);
		}
		holder.imagePreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time rather than at bind time, since the row may
				// have moved since; NO_POSITION is filtered out in onItemClick.
				onItemClick(holder.getAdapterPosition());
			}
		});
	}

	/**
	 * A failed item only reports the error. A selected item is deselected. A single-select view
	 * moves its one selection here; a multi-select view refuses a selection past getMaxSelected()
	 * and reports reaching it after select.
	 */
	void onItemClick(int position) {
		if (position == RecyclerView.NO_POSITION)
			return;
		GalleryItem item = data.get(position);
		myInstance.onClick(item, position);
		if (item.failed) {
			myInstance.clickOnErrorImage(item, position);
		} else if (item.isSeleted) {
			item.isSeleted = false;
			notifyItemChanged(position);
			myInstance.deselect(item, position);
		} else if (!mGalleryView.isMultiSelect()) {
			// Every other selection is cleared and its row redrawn first, so at most one item is
			// ever selected in this mode.
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).isSeleted) {
					data.get(i).isSeleted = false;
					notifyItemChanged(i);
				}
			}
			item.isSeleted = true;
			notifyItemChanged(position);
			myInstance.singleSelectItemSelected(item, position);
		} else {
			// Selections are counted afresh on each tap: with getMaxSelected() 3 and two selected,
			// a tap selects a third and then reports maxItemsReached; the next tap on an
			// unselected item gets selectedItemsOverflow and changes nothing.
			int selected = 0;
			for (GalleryItem galleryItem : data) {
				if (galleryItem.isSeleted)
					selected++;
			}
			if (selected >= mGalleryView.getMaxSelected()) {
				myInstance.selectedItemsOverflow(item, position);
				return;
			}
			item.isSeleted = true;
			notifyItemChanged(position);
			myInstance.select(item, position);
			if (selected + 1 == mGalleryView.getMaxSelected())
				myInstance.maxItemsReached(item, position);
		}
	}

	/**
	 * Only the flags change here, with no notify call, so the caller must refresh the list for the
	 * checks to show.
	 */
	public void selectAll() {
		for (GalleryItem item : data)
			item.isSeleted = true;
	}

	public void deselectAll() {
		for (GalleryItem item : data)
			item.isSeleted = false;
	}

	public void deselect(int position) {
		data.get(position).isSeleted = false;
	}

	public String getImagePathFromThumbPath(String url) {
		return url;
	}
}
