/*
 * Backs a grid of local gallery photos whose entries are shared CustomGallery objects.
 * onBindViewHolder loads each file through the ImageLoader singleton and wires a tap handler that
 * flips the entry's isSeleted flag and timestamp. getSelected later collects the flagged entries
 * in the order they were tapped. The selection count lives in the static
 * TelmeLix.NUM_OF_SELECTED_IMAGES, so any other code that uses it sees the increments and
 * decrements made here. The limit that applies depends on the mode read from Settings on each tap.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmeLix.GalleryCollageActivity;
import com.telmeLix.R;
import com.telmeLix.customGallery.CustomGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Grid of gallery images. A tap toggles selection, capped by the current mode and counted in the
 * shared TelmeLix.NUM_OF_SELECTED_IMAGES.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    Context mContext;
    /**
     * A new list filled from the constructor argument, so adding or removing entries in the
     * caller's list does not change this adapter. The CustomGallery objects are the same ones, so
     * their selection flags are visible to both.
     */
    public ArrayList<CustomGallery> data;
    /**
     * Result list reused by getSelected; each call clears and refills it, so a list returned
     * earlier changes on the next call.
     */
    ArrayList<CustomGallery> dataT;

    /**
     * Receives every tap on a non-failed image after the selection step; the boolean it returns is
     * not used.
     */
    CustomDialogInterface myInstance;

    public interface CustomDialogInterface{
        public boolean onClick(CustomGallery item, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgQueue, imgCheck;
        private LinearLayout rootView;
        /**
         * Adapter position from the latest bind, read back by the click handler through the image
         * view's tag.
         */
        private int position;
        private FrameLayout frmQueue;
        public ViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
            frmQueue = (FrameLayout) itemView.findViewById(R.id.frmQueue);
            imgQueue = (ImageView) itemView.findViewById(R.id.imgQueue);
            imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
        }
    }

    public GalleryAdapter(Context c, ArrayList<CustomGallery> d, CustomDialogInterface clickableItem) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        data = new ArrayList<>();
        data.addAll(d);
        this.myInstance = clickableItem;
    }

    /**
     * Walks all entries, keeps the flagged ones and sorts them by ascending timestamp, which is
     * the time of selection. Example: A tapped at 5000 ms and B at 3000 ms gives [B, A].
     * Deselected entries have timestamp 0 but are never included, because their flag is false.
     */
    public ArrayList<CustomGallery> getSelected() {
        if (dataT == null)
            dataT = new ArrayList<>();
        dataT.clear();

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSeleted) {
                dataT.add(data.get(i));
            }
        }
        Collections.sort(dataT, new Comparator<CustomGallery>() {
            @Override
            public int compare(CustomGallery lhs, CustomGallery rhs) {
                return lhs.timestamp > rhs.timestamp? 1 : lhs.timestamp < rhs.timestamp? -1 : 0;
            }
        });
        return dataT;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(final GalleryAdapter.ViewHolder holder, final int position) {
        holder.position = position;
        // The handler reads the holder from this tag instead of the captured position, so it uses
        // whatever position this holder was last bound to.
        holder.imgQueue.setTag(holder);
        // The placeholder is shown first so a recycled holder does not keep the previous photo
        // while the file loads.
        holder.imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));
        ImageLoader.getInstance().displayImage("file:///" + data.get(position).sdcardPath, holder.imgQueue);
        holder.imgQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryAdapter.ViewHolder holder1 = (GalleryAdapter.ViewHolder) v.getTag();
                int selectedPos = holder1.position;
                // Entries marked failed can't be selected and don't reach the listener; if the
                // string lookup throws, a literal message is shown instead.
                if(data.get(selectedPos).failed){
                    try {
                        Toast.makeText(mContext, mContext.getString(R.string.error_photos), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(mContext, "UnSupported image. Please pick another one.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (data.get(selectedPos).isSeleted) {
                        data.get(selectedPos).isSeleted = false;
                        // The timestamp is reset so that a later reselect is ordered by its new
                        // time.
                        data.get(selectedPos).timestamp = 0l;
                        holder1.imgCheck.setVisibility(View.GONE);
                        TelmeLix.NUM_OF_SELECTED_IMAGES--;
                    } else {
                        if (Settings.getInstance(mContext).isBlender()) {
                            // Blender mode allows at most two: with a count of 0 or 1 the tap
                            // selects, and at 2 it shows a message.
                            if (TelmeLix.NUM_OF_SELECTED_IMAGES < 2) {
                                data.get(selectedPos).isSeleted = true;
                                data.get(selectedPos).timestamp = System.currentTimeMillis();
                                holder1.imgCheck.setVisibility(View.VISIBLE);
                                TelmeLix.NUM_OF_SELECTED_IMAGES++;
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.MoreThen2PhotosSelectedMessage), Toast.LENGTH_SHORT).show();
                            }
                        } else if (Settings.getInstance(mContext).isCollage()) {
                            // In collage mode the cap is GalleryCollageActivity.numOfBitmaps, but
                            // no cap applies while TelmeLix.WANT_TO_ADD_NEW_IMAGES is true.
                            // Example: with numOfBitmaps 4 and three selected, a fourth tap
                            // selects and a fifth shows the message.
                            if (TelmeLix.NUM_OF_SELECTED_IMAGES < GalleryCollageActivity.numOfBitmaps || TelmeLix.WANT_TO_ADD_NEW_IMAGES) {
                                data.get(selectedPos).isSeleted = true;
                                data.get(selectedPos).timestamp = System.currentTimeMillis();
                                holder1.imgCheck.setVisibility(View.VISIBLE);
                                TelmeLix.NUM_OF_SELECTED_IMAGES++;
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.MoreThenXPhotosSelectedMessage), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any other mode uses TelmeLix.MAX_PHOTOS as the cap.
                            if (TelmeLix.NUM_OF_SELECTED_IMAGES < TelmeLix.MAX_PHOTOS) {
                                data.get(selectedPos).isSeleted = true;
                                data.get(selectedPos).timestamp = System.currentTimeMillis();
                                holder1.imgCheck.setVisibility(View.VISIBLE);
                                TelmeLix.NUM_OF_SELECTED_IMAGES++;
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.MoreThen10PhotosSelectedMessage), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Also called when the cap refused the selection, so the listener must read
                    // item.isSeleted to learn the result.
                    myInstance.onClick(data.get(selectedPos), selectedPos);
                }
            }
        });
        // The check mark is set from the data on each bind because holders are reused for other
        // entries.
        if (data.get(position).isSeleted) {
            holder.imgCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imgCheck.setVisibility(View.GONE);
        }
    }
}
