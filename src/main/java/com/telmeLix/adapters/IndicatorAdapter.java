/*
 * Shows a strip of collage slot previews, each drawn from a bitmap copied at construction. A
 * remove icon appears when the hosting collage screen has a path for that slot. The hosting
 * context must be a NewCollageGallery or a GalleryCollageActivity, since binding reads
 * selectedPaths from one of them. A tap on a cell reports its position through IndicatorInterface
 * once one has been set.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmeLix.GalleryCollageActivity;
import com.telmeLix.R;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.ViewHolder> {
    /**
     * Holds the adapter's own copies, so the caller may recycle its bitmaps without affecting
     * these.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private LayoutInflater mInflater;
    public Context mContext;

    /**
     * Null until setMyInstance is called; taps before that are ignored.
     */
    IndicatorInterface myInstance;

    public void setMyInstance(IndicatorInterface myInstance) {
        this.myInstance = myInstance;
    }

    public interface IndicatorInterface {
        public void onIndicatorItemClick(int pos);
    }

    /**
     * Not static, because the constructor reads the outer mContext to load the remove icon.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView backBitmap, previewBitmap, clean;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            backBitmap = (ImageView) itemView.findViewById(R.id.backBitmap);
            // The frame image is set once when the holder is created, so a later change to
            // CURRENT_COLLAGE shows only in holders made afterwards.
            backBitmap.setImageResource(TelmeLix.getInstance().CURRENT_COLLAGE);
            previewBitmap = (ImageView) itemView.findViewById(R.id.previewBitmap);
            clean = (ImageView) itemView.findViewById(R.id.clean);
            clean.setImageResource(mContext.getResources()
                    .getIdentifier("remove_thumb_picture", "drawable",
                            mContext.getPackageName()));
        }
    }

    public IndicatorAdapter(Context c, ArrayList<Bitmap> b) {
        mContext = c;
        for (Bitmap b1 : b) {
            if (b1.isRecycled())
                Log.i("RECYCLE","IndicatorAdapter");
            // Each bitmap is copied in its own config as a mutable bitmap.
            bitmaps.add(b1.copy(b1.getConfig(), true));
        }
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return bitmaps != null ? bitmaps.size() : 0;
    }

    @Override
    public IndicatorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_indicator_collage, parent, false));
    }

    @Override
    public void onBindViewHolder(final IndicatorAdapter.ViewHolder holder, int position) {
        // A missing or recycled bitmap is only logged, and nothing on the holder is changed.
        if (bitmaps.get(position) == null || bitmaps.get(position).isRecycled()) {
            Log.i("RECYCLE","onBindViewHolder");
        } else {
            holder.previewBitmap.setImageBitmap(bitmaps.get(position));
            // The position is stored on the root so the click handler can report it.
            holder.root.setTag(position);
            try {
                // The remove icon shows only for slots with a non-empty selected path, read from
                // either collage gallery. Any exception leaves the icon's visibility unchanged.
                if (!(mContext instanceof NewCollageGallery ? ((NewCollageGallery) mContext).selectedPaths : ((GalleryCollageActivity) mContext).selectedPaths).get(position).equals(""))
                    holder.clean.setVisibility(View.VISIBLE);
                else
                    holder.clean.setVisibility(View.GONE);
            } catch (Exception e) {

            }
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myInstance != null)
                        myInstance.onIndicatorItemClick((int) v.getTag());
                }
            });
        }
    }
}
