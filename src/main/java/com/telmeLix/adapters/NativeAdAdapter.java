/*
 * Fills a horizontal strip from the native ads held in TelmeLix. Position 0 shows the app logo
 * drawable, and positions 1 and up show ad p - 1 with its image, name, call-to-action text and an
 * extra view the ad supplies. Item count and binding both read TelmeLix.getInstance().mynativeAds
 * each time, so changes to that list show once the adapter is notified. Each ad is registered for
 * interaction with the hosting Activity, which is why the context given must be an Activity.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmeLix.R;
import com.telmeLix.customComponents.AutoResizeTextView;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/**
 * Horizontal list with the app logo at position 0, followed by one item for each native ad held in
 * TelmeLix.
 */
public class NativeAdAdapter extends RecyclerView.Adapter<NativeAdAdapter.ViewHolder> {
    /**
     * Obtained from the context's layout inflater system service in the constructor.
     */
    private LayoutInflater inflater;
    private Context context;
    ImageLoader imageLoader;
    Paint p;

    public NativeAdAdapter(Context context, ImageLoader imageLoader) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.imageLoader = imageLoader;
        this.p = new Paint();
        p.setAntiAlias(false);
        p.setFilterBitmap(true);
        p.setDither(false);
        p.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_OVER));
    }

    @Override
    public int getItemCount() {
        // Ads plus one for the logo, so a null list still gives one item, the logo. Example: three
        // ads give four items.
        int count = TelmeLix.getInstance().mynativeAds != null ? TelmeLix.getInstance().mynativeAds.size() : 0;
        count++;
        return count;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AutoResizeTextView adTitle, buttonAd;
        private RelativeLayout mustAdAndImageContainer, chViewId;
        private ImageView imageView;
        public ViewHolder(View itemView) {
            super(itemView);
            adTitle = (AutoResizeTextView) itemView.findViewById(R.id.adTitle);
            mustAdAndImageContainer = (RelativeLayout) itemView.findViewById(R.id.mustAdAndImageContainer);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            chViewId = (RelativeLayout) itemView.findViewById(R.id.chViewId);
            buttonAd = (AutoResizeTextView) itemView.findViewById(R.id.buttonAd);
        }
    }

    @Override
    public NativeAdAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NativeAdAdapter.ViewHolder(inflater.inflate(R.layout.native_ad, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override
    public void onBindViewHolder(NativeAdAdapter.ViewHolder holder, final int position) {
        // The logo cell hides the title, button and extra-view container. The ad branch shows the
        // title and button again, since holders move between the two kinds of cell.
        if (position == 0) {
            holder.imageView.setImageResource(context.getResources().getIdentifier("logo", "drawable", context.getPackageName()));
            holder.adTitle.setVisibility(View.GONE);
            holder.buttonAd.setVisibility(View.GONE);
            holder.chViewId.setVisibility(View.GONE);
        } else {
            // With a null ad list, an ad position keeps whatever it showed at its last bind.
            if (TelmeLix.getInstance().mynativeAds != null) {
                if (holder.imageView != null) {
                    // The first item is the logo, so ads are offset by one
                    CMSAd cmsAd = TelmeLix.getInstance().mynativeAds.get(position - 1);
                    String url;
                    url = cmsAd.splashHorizontalLink();
                    // The image loads only when the ad has a horizontal splash link and the
                    // ImageLoader singleton has been initialised; otherwise the cell keeps its
                    // previous image.
                    if (url != null) {
                        if (ImageLoader.getInstance().isInited()) {
                            ImageLoader.getInstance().displayImage(url, holder.imageView);
                        }
                    }
                    holder.adTitle.setVisibility(View.VISIBLE);
                    holder.buttonAd.setVisibility(View.VISIBLE);
                    holder.adTitle.setText(cmsAd.getName());
                    holder.buttonAd.setText(cmsAd.getCallToAction());
                    View mustIncludeView = cmsAd.mustIncludeView(context);
                    // Looked up again from the item view before the container is cleared and
                    // reused.
                    holder.chViewId = (RelativeLayout) holder.itemView.findViewById(R.id.chViewId);
                    // Holders are recycled, so a view left by an earlier bind is removed first, and
                    // an ad's view still shown by another holder is taken from it.
                    holder.chViewId.removeAllViews();
                    if (mustIncludeView != null) {
                        if (mustIncludeView.getParent() != null) {
                            ((ViewGroup) mustIncludeView.getParent()).removeView(mustIncludeView);
                        }
                        holder.chViewId.addView(mustIncludeView);
                        // The container becomes visible only when the ad supplies a view;
                        // otherwise it keeps the visibility from the previous bind.
                        holder.chViewId.setVisibility(View.VISIBLE);
                    }
                    // The title's parent view is registered as the clickable ad view, and the cast
                    // requires the context to be an Activity.
                    cmsAd.registerViewForInteraction((Activity) context, (View) holder.adTitle.getParent());
                }

            }
        }
    }
}
