/*
 * Shows a list of CMS ads as an auto-advancing looping pager, optionally led by a logo page. The
 * host calls setup first to configure the shared image loader, layout manager and paging feel.
 * refreshNativeAds then stores the ads, prefetches each ad's image for the chosen link type,
 * installs the adapter and starts the timed loop in animatePager. A user touch cancels the loop
 * for good until stop, which halts the loop, hides the pager and evicts the prefetched images from
 * the configured cache.
 */
package com.telmeLix.customComponents;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.telmeLix.R;

import java.io.File;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class NativeAdsPager extends LoopRecyclerViewPager {

    /**
     * Built in loadNativeAdImages and reused by the adapter, so prefetching and display hit the
     * same cache settings.
     */
    DisplayImageOptions options;
    UILCache uilCache;
    NativeAdsLinkType nativeAdsLinkType;
    /**
     * One image link per real ad, taken from the field chosen by nativeAdsLinkType. It has no
     * entry for the logo item, so it is one shorter than nativeAds when a logo is included.
     */
    String[] nativeAdsLinkTypesArray;
    int logoResourceID;
    /**
     * When a logo is included, index 0 holds an empty CMSAd placeholder and real ads start at
     * index 1.
     */
    ArrayList<CMSAd> nativeAds;
    boolean nativeAdFirstPictureLoaded = false;
    /**
     * Set by a touch and cleared only by stop. While true, animatePager will not create a new
     * auto-advance callback.
     */
    boolean userSwipedItem = false;
    boolean includeLogoItem = false;
    boolean isStopped;
    Handler animateLoopHandler;
    Runnable animateCallback;
    /**
     * Delay between automatic page changes; after setup it is in milliseconds (6 seconds becomes
     * 6000).
     */
    int CHANGE_ITEM_TIME;
    int FADE_IN_DURATION;
    /**
     * Ensures only the first bound item fades in after each refresh; refreshNativeAds resets it.
     */
    boolean firstItemAlreadyAnimated = false;
    boolean fadeInFirstItem = true;
    int logoItemLayoutResourceID;
    int nativeItemLayoutResourceID;
    int nativeAdTitleColor;
    int nativeAdTitleButtonColor;
    View.OnTouchListener onTouchListener;

    public NativeAdsPager(Context context) {
        super(context);
        setDefaults();
    }

    public NativeAdsPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaults();
    }

    /**
     * With two items or fewer the pager jumps without animating instead of smooth scrolling. For
     * an empty or missing adapter nothing happens.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        if(getAdapter() == null || getAdapter().getItemCount() <= 0)
            return;
        if(getAdapter().getItemCount() > 2) {
            super.smoothScrollToPosition(position);
        } else
            super.scrollToPosition(position);
    }

    /**
     * Only fallbacks for use before setup; setup overwrites most of these.
     */
    private void setDefaults() {
        uilCache = UILCache.INTERNAL_STORAGE;
        nativeAdsLinkType = NativeAdsLinkType.HORIZONTAL;
        CHANGE_ITEM_TIME = 6;
        nativeAdFirstPictureLoaded = false;
        userSwipedItem = false;
        nativeItemLayoutResourceID = R.layout.native_ad_item;
        fadeInFirstItem = true;
    }

    public enum UILCache {
        DISABLE, MEMORY, INTERNAL_STORAGE
    }

    public enum ItemType {
        LOGO, NATIVE_AD
    }

    public enum NativeAdsLinkType {
        ICON, VERTICAL, HORIZONTAL, GIF, CUSTOM_CREATIVE1, CUSTOM_CREATIVE2
    }

    public enum ScrollDirection {
        VERTICAL, HORIZONTAL
    }

    /**
     * The ImageLoader singleton is configured only if no one has initialised it yet, so a later
     * call with a different uilCache changes only the per-request options built in
     * loadNativeAdImages, not the loader's disk cache.
     */
    public void setup(UILCache uilCache, NativeAdsLinkType nativeAdLinkType, int nativeItemLayoutResourceID, ScrollDirection scrollDirection, int logoResourceID, boolean fadeInFirstItem, int changeItemTimeInSeconds, float triggerOffset, float flingFactor, boolean singlePageFling, int nativeAdTitleButtonColor, int nativeAdTitleColor) {

        if(!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getContext());
            config.threadPriority(Thread.NORM_PRIORITY);
            config.denyCacheImageMultipleSizesInMemory();
            // For INTERNAL_STORAGE, images go to an unlimited disk cache in the app cache
            // directory (external storage not preferred), with the default cache directory as a
            // reserve.
            if (uilCache == UILCache.INTERNAL_STORAGE) {
                File cacheDir = StorageUtils.getCacheDirectory(getContext(), false);
                File reserveCacheDir = StorageUtils.getCacheDirectory(getContext());
                config.diskCache(new UnlimitedDiskCache(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator()));
            }
            // Debug logging is enabled unless CMSHelperFunctions.checkFromGooglePlay reports a
            // Play install.
            if (!CMSHelperFunctions.checkFromGooglePlay(getContext()))
                config.writeDebugLogs();
            ImageLoader.getInstance().init(config.build());
        }

        this.uilCache = uilCache;
        this.nativeAdsLinkType = nativeAdLinkType;
        // Passing 0 selects the library's default native ad layout.
        this.nativeItemLayoutResourceID = nativeItemLayoutResourceID == 0 ? R.layout.native_ad_item : nativeItemLayoutResourceID;
        // A logo resource of 0 means no logo page is added.
        this.includeLogoItem = logoResourceID != 0;
        this.logoResourceID = logoResourceID;
        this.logoItemLayoutResourceID = R.layout.native_logo_item;
        this.fadeInFirstItem = fadeInFirstItem;
        this.CHANGE_ITEM_TIME = changeItemTimeInSeconds * 1000;
        this.FADE_IN_DURATION = 300;
        this.nativeAdTitleButtonColor = nativeAdTitleButtonColor;
        this.nativeAdTitleColor = nativeAdTitleColor;
        LinearLayoutManager layout = new LinearLayoutManager(getContext(), (scrollDirection == ScrollDirection.VERTICAL ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL), false);
        // The ad count is read at setup time; if no ads were set yet, nativeAds is null and the
        // near-zero offset and fling factor are used instead of the given values.
        this.setTriggerOffset(nativeAds != null && nativeAds.size() > 2 ? triggerOffset : 0.00000001f);
        this.setFlingFactor(nativeAds != null && nativeAds.size() > 2 ? flingFactor : 0.00000001f);
        this.setLayoutManager(layout);
        this.setSinglePageFling(singlePageFling);
        this.setHasFixedSize(true);
        // Stays hidden until animatePager makes it visible once there are items to show.
        this.setVisibility(View.INVISIBLE);

        // Created here but only attached in refreshNativeAds. It returns false so the touch still
        // reaches the pager and the swipe is performed normally.
        onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSwipedItem = true;

                // Zaustavljamo daljnje okretanje view-a u smjeru timer-a
                if (animateLoopHandler != null) {
                    animateLoopHandler.removeCallbacks(animateCallback);
                }
                // animatePager recreates the handler, but with userSwipedItem set it schedules no
                // new callback.
                animateLoopHandler = null;
                return false;
            }
        };

    }

    public void setup(NativeAdsLinkType nativeAdLinkType, ScrollDirection scrollDirection, int logoResourceID) {
        // Uses the current item layout, 6 s per item, 0.1 offsets and white titles.
        setup(UILCache.INTERNAL_STORAGE, nativeAdLinkType, nativeItemLayoutResourceID, scrollDirection, logoResourceID, true, 6, 0.1f, 0.10f, false, Color.WHITE, Color.WHITE);
    }

    /**
     * Does nothing for a null or empty list. The logo placeholder is inserted into the list passed
     * in, so that list grows by one.
     */
    public void refreshNativeAds(final Activity activity, ArrayList<CMSAd> nativeAds) {
        if (nativeAds != null && nativeAds.size() > 0) {
            this.nativeAds = nativeAds;

            if (includeLogoItem) {
                this.nativeAds.add(0, new CMSAd()); // placeholder item at the front that shows the logo
            }

            // Must run before the adapter is set, because binding reads nativeAdsLinkTypesArray
            // and options.
            loadNativeAdImages();

            firstItemAlreadyAnimated = false;
            isStopped = false;
            setAdapter(new NativeAdsAdapter(activity));
            getAdapter().notifyDataSetChanged();

            // Scrolls to the first item, shows the pager and starts the timed loop.
            animatePager();

            setOnTouchListener(onTouchListener);
        }
    }

    /**
     * Prefetches every ad image into the cache so pages display quickly. Example: three ads plus a
     * logo gives four items, a link array of length three, and i runs 1..3 filling indices 0..2.
     */
    private void loadNativeAdImages() {

        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisk(uilCache == UILCache.INTERNAL_STORAGE)
                .cacheInMemory(uilCache == UILCache.MEMORY)
                .build();

        if (nativeAds != null && nativeAds.size() > 0) {
            int logoAddedItem = includeLogoItem ? 1 : 0;
            this.nativeAdsLinkTypesArray = new String[includeLogoItem ? nativeAds.size() - 1 : nativeAds.size()];
            for (int i = logoAddedItem; i < nativeAds.size(); i++) {

                int nativeAdsLinkTypesArrayIndex = logoAddedItem > 0 ? (i - logoAddedItem) :
                        i;

                switch (nativeAdsLinkType) {
                    case ICON:
                        this.nativeAdsLinkTypesArray[nativeAdsLinkTypesArrayIndex] = nativeAds.get(i).iconLink();
                        break;
                    case VERTICAL:
                        this.nativeAdsLinkTypesArray[nativeAdsLinkTypesArrayIndex] = nativeAds.get(i).splashVericalLink();
                        break;
                    case HORIZONTAL:
                        this.nativeAdsLinkTypesArray[nativeAdsLinkTypesArrayIndex] = nativeAds.get(i).splashHorizontalLink();
                        break;
                    case GIF:
                        this.nativeAdsLinkTypesArray[nativeAdsLinkTypesArrayIndex] = nativeAds.get(i).gifLink();
                        break;
                    case CUSTOM_CREATIVE1:
                        this.nativeAdsLinkTypesArray[nativeAdsLinkTypesArrayIndex] = nativeAds.get(i).customCreative1link();
                        break;
                    case CUSTOM_CREATIVE2:
                        this.nativeAdsLinkTypesArray[nativeAdsLinkTypesArrayIndex] = nativeAds.get(i).customCreative2link();
                        break;
                }

                // The listener only records the first successfully loaded bitmap before stop;
                // failures and cancellations are ignored.
                ImageLoader.getInstance().loadImage(nativeAdsLinkTypesArray[nativeAdsLinkTypesArrayIndex], options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null && !nativeAdFirstPictureLoaded && !isStopped) {
                            nativeAdFirstPictureLoaded = true;
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                });
            }
        }
    }

    /**
     * Nulling animateCallback lets a later animatePager build a fresh loop. Clearing
     * userSwipedItem undoes the touch that disabled it.
     */
    public void stop() {
        isStopped = true;
        userSwipedItem = false;
        if (animateLoopHandler != null) {
            animateLoopHandler.removeCallbacks(animateCallback);
        }
        animateCallback = null;
        setVisibility(View.INVISIBLE);
        setOnTouchListener(null);
        clearUILCache();
    }

    /**
     * Evicts each non-null, non-empty prefetched link from whichever cache uilCache selects;
     * DISABLE removes nothing.
     */
    private void clearUILCache() {
        if (uilCache == UILCache.INTERNAL_STORAGE) {
            if (nativeAdsLinkTypesArray != null && nativeAdsLinkTypesArray.length > 0) {
                for (int i = 0; i < nativeAdsLinkTypesArray.length; i++) {
                    if (nativeAdsLinkTypesArray[i] != null && !nativeAdsLinkTypesArray[i].equalsIgnoreCase("")) {
                        DiskCacheUtils.removeFromCache(nativeAdsLinkTypesArray[i], ImageLoader.getInstance().getDiskCache());
                    }
                }
            }
        } else if (uilCache == UILCache.MEMORY) {
            if (nativeAdsLinkTypesArray != null && nativeAdsLinkTypesArray.length > 0) {
                for (int i = 0; i < nativeAdsLinkTypesArray.length; i++) {
                    if (nativeAdsLinkTypesArray[i] != null && !nativeAdsLinkTypesArray[i].equalsIgnoreCase("")) {
                        MemoryCacheUtils.removeFromCache(nativeAdsLinkTypesArray[i], ImageLoader.getInstance().getMemoryCache());
                    }
                }
            }
        }
    }

    /**
     * Returns early without an adapter or items. Each call jumps back to the first page and makes
     * the pager fully opaque at once (zero duration).
     */
    public void animatePager() {

        if(getAdapter() == null || getAdapter().getItemCount() <= 0)
            return;

        this.scrollToPosition(0);

        this.setVisibility(View.VISIBLE);

        this.animate().alpha(1.0f).setDuration(0).start();

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // with one, normally the main thread.
        if (animateLoopHandler == null) {
            animateLoopHandler = new Handler();
        }

        // Creating the callback only when none exists keeps repeated calls from stacking several
        // loops.
        if (animateCallback == null && !userSwipedItem) {
            animateCallback = new Runnable() {
                public void run() {

                    if(NativeAdsPager.this.getAdapter() == null || NativeAdsPager.this.getAdapter().getItemCount() <= 0)
                        return;

                    // Advances one page and wraps to the start. Example: four items and current
                    // position 3 gives (3 + 1) % 4 = 0.
                    NativeAdsPager.this.smoothScrollToPosition((NativeAdsPager.this.getActualCurrentPosition() + 1) % NativeAdsPager.this.getAdapter().getItemCount());
                    // The runnable reposts itself, so the loop continues until stop or a touch
                    // removes it and the handler's pending callback.
                    if (animateLoopHandler != null) {
                        animateLoopHandler.postDelayed(this, CHANGE_ITEM_TIME);
                    }
                }
            };
            // The first page change happens one CHANGE_ITEM_TIME after start, not immediately.
            if (animateLoopHandler != null) {
                animateLoopHandler.postDelayed(animateCallback, CHANGE_ITEM_TIME);
            }

        }

    }

    /**
     * Binds the logo placeholder and the ad entries of nativeAds to pages; item positions map
     * directly to nativeAds indices.
     */
    class NativeAdsAdapter extends RecyclerView.Adapter<NativeAdsAdapter.ItemHolder> {

        Activity activity;

        public NativeAdsAdapter(Activity activity) {
            this.activity = activity;
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            public ItemHolder(View itemView) {
                super(itemView);
            }
        }

        class LogoItemHolder extends ItemHolder {

            ImageView imgLogo;

            public LogoItemHolder(View itemView) {
                super(itemView);
                imgLogo = (ImageView) itemView.findViewById(R.id.imgLogo);
            }
        }

        class NativeAdItemHolder extends ItemHolder {

            ImageView imgNativeAd;
            AutofitTextView txtNativeAdButtonTitle;
            AutofitTextView txtNativeAdTitle;
            LinearLayout llNativeItemRoot;
            RelativeLayout rlMustViewHolder;
            ProgressBar pbLoading;

            /**
             * Title colours are applied once per created holder from the values given to setup.
             */
            public NativeAdItemHolder(View itemView) {
                super(itemView);
                imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
                txtNativeAdButtonTitle = (AutofitTextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
                txtNativeAdTitle = (AutofitTextView) itemView.findViewById(R.id.txtNativeAdTitle);
                rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
                llNativeItemRoot = (LinearLayout) itemView.findViewById(R.id.llNativeItemRoot);
                txtNativeAdButtonTitle.setTextColor(nativeAdTitleButtonColor);
                txtNativeAdTitle.setTextColor(nativeAdTitleColor);
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pgLoading);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // only the first item is the logo, and only when a logo is included
            return includeLogoItem ? (position > 0 ? ItemType.NATIVE_AD.ordinal() : ItemType.LOGO.ordinal()) :
                    ItemType.NATIVE_AD.ordinal();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // LOGO has ordinal 0, so any larger view type inflates an ad page and 0 inflates the
            // logo page.
            return viewType > ItemType.LOGO.ordinal() ? new NativeAdItemHolder(LayoutInflater.from(getContext()).inflate(nativeItemLayoutResourceID, parent, false)) : new LogoItemHolder(LayoutInflater.from(getContext()).inflate(logoItemLayoutResourceID, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // The cast is safe because getItemViewType gives position 0 the logo type whenever a
            // logo is included.
            if (includeLogoItem && position <= 0) {
                LogoItemHolder logoItemHolder = (LogoItemHolder) holder;
                if (logoItemHolder != null) {
                    logoItemHolder.imgLogo.setImageResource(logoResourceID);

                    if (fadeInFirstItem) {
                        fadeInItem(logoItemHolder.imgLogo);
                    }
                }
            } else {
                final NativeAdItemHolder nativeAdItemHolder = (NativeAdItemHolder) holder;

                nativeAdItemHolder.txtNativeAdTitle.setText(nativeAds.get(position).getName());
                nativeAdItemHolder.txtNativeAdButtonTitle.setText(nativeAds.get(position).getCallToAction());

                // The ad content is hidden behind the progress bar until its image finishes
                // loading. If loading fails or is cancelled, the empty listeners leave it that
                // way.
                nativeAdItemHolder.llNativeItemRoot.setVisibility(View.INVISIBLE);
                nativeAdItemHolder.pbLoading.setVisibility(View.VISIBLE);

                // the link array has no entry for the logo item, so its index is shifted by one
                ImageLoader.getInstance().displayImage(includeLogoItem ? nativeAdsLinkTypesArray[position - 1] : nativeAdsLinkTypesArray[position], nativeAdItemHolder.imgNativeAd, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (nativeAdItemHolder != null && nativeAdItemHolder.pbLoading != null) {
                            nativeAdItemHolder.pbLoading.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (nativeAdItemHolder != null && nativeAdItemHolder.pbLoading != null && nativeAdItemHolder.llNativeItemRoot != null) {
                            nativeAdItemHolder.pbLoading.setVisibility(View.INVISIBLE);
                            nativeAdItemHolder.llNativeItemRoot.setVisibility(View.VISIBLE);

                            // fadeInItem animates only the first item bound after a refresh, so
                            // later completions just become visible.
                            if (fadeInFirstItem) {
                                fadeInItem(nativeAdItemHolder.llNativeItemRoot);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });


                // Lets the CMSAd handle clicks on the whole ad root view for this activity.
                nativeAds.get(position).registerViewForInteraction(activity, nativeAdItemHolder.llNativeItemRoot);

                View mustView = nativeAds.get(position).mustIncludeView(getContext());
                // Holders are recycled, so the previous ad's required view is removed before this
                // ad's one is added.
                if(nativeAdItemHolder.rlMustViewHolder != null && nativeAdItemHolder.rlMustViewHolder.getChildCount() > 0) {
                    nativeAdItemHolder.rlMustViewHolder.removeAllViews();
                }

                if(mustView != null) {
                    nativeAdItemHolder.rlMustViewHolder.addView(mustView);
                }

            }

        }

        @Override
        public int getItemCount() {
            // Includes the logo placeholder when one was inserted.
            return nativeAds.size();
        }

        /**
         * ALPHA is the View alpha property, animated from 0 to 1 over FADE_IN_DURATION (300 ms
         * after setup). The flag limits this to one item per refresh.
         */
        private void fadeInItem(View itemToFade) {
            if (!firstItemAlreadyAnimated) {
                firstItemAlreadyAnimated = true;
                ObjectAnimator.ofFloat(itemToFade, ALPHA, 0, 1).setDuration(FADE_IN_DURATION).start();
            }
        }
    }


}
