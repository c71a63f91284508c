/*
 * Backs a grid whose first three cells are fixed background choices and whose remaining cells are
 * photo thumbnails read from MediaStore by id. Adapter position p maps to data index p - 3 for p
 * of 3 or more. The same offset is applied in binding, in the tap handler and in the item count. A
 * photo tap toggles the entry's isSeleted flag and timestamp under the same mode-dependent caps as
 * GalleryAdapter and updates the static TelmeLix.NUM_OF_SELECTED_IMAGES. A tile tap only reports
 * its position, and getSelected returns the flagged photos in tap order.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telmeLix.GalleryCollageActivity;
import com.telmeLix.R;
import com.telmeLix.customGallery.CustomGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryEraseAdapter extends RecyclerView.Adapter<GalleryEraseAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    Context mContext;
    /**
     * The adapter's own list of the given entries. The CustomGallery objects are shared with the
     * caller, so selection flags set here are visible there. Its indices run three behind adapter
     * positions.
     */
    public ArrayList<CustomGallery> data;
    /**
     * Result list reused by getSelected; each call clears and refills it, so a list returned
     * earlier changes too.
     */
    ArrayList<CustomGallery> dataT;

    /**
     * Receives the CustomGallery for a photo tap, or null for a background tile, together with the
     * adapter position rather than the data index; its return value is ignored.
     */
    CustomDialogInterface myInstance;

    public interface CustomDialogInterface {
        public boolean onClick(CustomGallery item, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagePreview, checkedOrNot;
        private RelativeLayout rootView;
        /**
         * Adapter position from the last bind, so photos sit at 3 and above and data lookups
         * subtract 3.
         */
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.itemRoot);
            imagePreview = (ImageView) itemView.findViewById(R.id.imagePreview);
            checkedOrNot = (ImageView) itemView.findViewById(R.id.checkedOrNot);
        }
    }

    public GalleryEraseAdapter(Context c, ArrayList<CustomGallery> d, CustomDialogInterface clickableItem) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        data = new ArrayList<>();
        data.addAll(d);
        this.myInstance = clickableItem;
    }

    /**
     * Collects the flagged entries and sorts them by selection timestamp in ascending order, so
     * the first photo tapped comes first. Background tiles are not in data and never appear.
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
                return lhs.timestamp > rhs.timestamp ? 1 : lhs.timestamp < rhs.timestamp ? -1 : 0;
            }
        });
        return dataT;
    }

    @Override
    public int getItemCount() {
        // the three background tiles come before the photos
        return data.size() + 3;
    }

    @Override
    public GalleryEraseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_gallery_new, parent, false));
    }

    @Override
    public void onBindViewHolder(final GalleryEraseAdapter.ViewHolder holder, final int position) {
        holder.position = position;
        // The tap handlers read the holder back from this tag to get the position it was last
        // bound to.
        holder.imagePreview.setTag(holder);
        // A placeholder is set for every cell before the branch below replaces it.
        holder.imagePreview.setImageResource(mContext.getResources()
                .getIdentifier("no_picture", "drawable",
                        mContext.getPackageName()));
        // The first three positions are background options; images start at position 3
        if (position > 2) {
            // Fetches a micro thumbnail from MediaStore on the binding thread, using the entry's
            // id. Example: position 5 reads data index 2.
            holder.imagePreview.setImageBitmap(MediaStore.Images.Thumbnails
                    .getThumbnail(mContext.getContentResolver(),
                            data.get(position - 3).id,
                            MediaStore.Images.Thumbnails.MICRO_KIND, null));
            holder.imagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryEraseAdapter.ViewHolder holder1 = (GalleryEraseAdapter.ViewHolder) v.getTag();
                    int selectedPos = holder1.position;
                    // Failed entries show a message and are not passed to the listener; a literal
                    // text is used if loading the string resource throws.
                    if (data.get(selectedPos - 3).failed) {
                        try {
                            Toast.makeText(mContext, mContext.getString(R.string.error_photos), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(mContext, "UnSupported image. Please pick another one.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (data.get(selectedPos - 3).isSeleted) {
                            data.get(selectedPos - 3).isSeleted = false;
                            // The timestamp is cleared so the entry sorts by its new time if it is
                            // selected again.
                            data.get(selectedPos - 3).timestamp = 0l;
                            holder1.checkedOrNot.setVisibility(View.GONE);
                            TelmeLix.NUM_OF_SELECTED_IMAGES--;
                        } else {
                            if (Settings.getInstance(mContext).isBlender()) {
                                // Blender mode selects only while fewer than two images are
                                // counted.
                                if (TelmeLix.NUM_OF_SELECTED_IMAGES < 2) {
                                    data.get(selectedPos - 3).isSeleted = true;
                                    data.get(selectedPos - 3).timestamp = System.currentTimeMillis();
                                    holder1.checkedOrNot.setVisibility(View.VISIBLE);
                                    TelmeLix.NUM_OF_SELECTED_IMAGES++;
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.MoreThen2PhotosSelectedMessage), Toast.LENGTH_SHORT).show();
                                }
                            } else if (Settings.getInstance(mContext).isCollage()) {
                                // In collage mode the cap is GalleryCollageActivity.numOfBitmaps,
                                // unless TelmeLix.WANT_TO_ADD_NEW_IMAGES is set, which lifts it.
                                if (TelmeLix.NUM_OF_SELECTED_IMAGES < GalleryCollageActivity.numOfBitmaps || TelmeLix.WANT_TO_ADD_NEW_IMAGES) {
                                    data.get(selectedPos - 3).isSeleted = true;
                                    data.get(selectedPos - 3).timestamp = System.currentTimeMillis();
                                    holder1.checkedOrNot.setVisibility(View.VISIBLE);
                                    TelmeLix.NUM_OF_SELECTED_IMAGES++;
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.MoreThenXPhotosSelectedMessage), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Other modes cap at TelmeLix.MAX_PHOTOS.
                                if (TelmeLix.NUM_OF_SELECTED_IMAGES < TelmeLix.MAX_PHOTOS) {
                                    data.get(selectedPos - 3).isSeleted = true;
                                    data.get(selectedPos - 3).timestamp = System.currentTimeMillis();
                                    holder1.checkedOrNot.setVisibility(View.VISIBLE);
                                    TelmeLix.NUM_OF_SELECTED_IMAGES++;
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.MoreThen10PhotosSelectedMessage), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Runs whether or not the tap changed the selection, and passes
                        // selectedPos with its offset. Example: a tap at position 4 reports data
                        // entry 1 with position 4.
                        myInstance.onClick(data.get(selectedPos - 3), selectedPos);
                    }
                }
            });
            // The check mark is restored from the data because the holder may have been showing
            // another entry.
            if (data.get(position - 3).isSeleted) {
                holder.checkedOrNot.setVisibility(View.VISIBLE);
            } else {
                holder.checkedOrNot.setVisibility(View.GONE);
            }
        } else {
            // The fixed background tiles come in this order: no background, color, pattern. They
            // show no check mark, though the reused holder may have shown one for a photo.
            holder.checkedOrNot.setVisibility(View.GONE);
            if (position == 0) {
                holder.imagePreview.setImageResource(mContext.getResources()
                        .getIdentifier("no_bgd", "drawable",
                                mContext.getPackageName()));
            } else if (position == 1) {
                holder.imagePreview.setImageResource(mContext.getResources()
                        .getIdentifier("color_bgd", "drawable",
                                mContext.getPackageName()));
            } else if (position == 2) {
                holder.imagePreview.setImageResource(mContext.getResources()
                        .getIdentifier("patterns_bgd", "drawable",
                                mContext.getPackageName()));
            }
            // Tiles report a null item with position 0, 1 or 2, so the listener must check for
            // null before using the item.
            holder.imagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryEraseAdapter.ViewHolder holder1 = (GalleryEraseAdapter.ViewHolder) v.getTag();
                    int selectedPos = holder1.position;
                    myInstance.onClick(null, selectedPos);
                }
            });
        }
    }
}
