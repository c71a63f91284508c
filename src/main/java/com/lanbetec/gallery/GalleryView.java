/*
 * A RecyclerView that shows images from MediaStore thumbnails, resource IDs or bitmaps, and
 * installs a matching adapter for each source. Construction runs init, which prepares the shared
 * selection list and the global image loader; the XML constructors also read styled attributes for
 * the images, the orientation and the layout manager. The display methods build the item list,
 * flag preselected positions and install the adapter through setMyAdapter, which registers this
 * view as the adapter's callback target. Adapter callbacks then update selectedItems before
 * passing the event on to the optional GalleryInterface listener.
 */
package com.lanbetec.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lanbetec.R;
import com.lanbetec.adapters.BitmapsGalleryAdaper;
import com.lanbetec.adapters.GalleryAdapter;
import com.lanbetec.adapters.ResourcesGalleryAdapter;
import com.lanbetec.adapters.SDCardGalleryAdapter;
import com.lanbetec.adapters.SDCardImageLoaderGalleryAdapter;
import com.lanbetec.adapters.SDCardPicassoAdapter;
import com.lanbetec.helpers.BitmapGallery;
import com.lanbetec.helpers.GalleryItem;
import com.lanbetec.helpers.ResourceGallery;
import com.lanbetec.helpers.SDCardGallery;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the adapter's callback interface so that selection changes made in the adapter reach
 * selectedItems and the listener.
 */
public class GalleryView extends RecyclerView implements GalleryAdapter.GalleryAdapterInterface{

	/**
	 * Listener set through setGalleryInterface; each forwarding method below skips it while it is
	 * null. selectAll, deselectAll and deselect(int) never call it.
	 */
	public static interface GalleryInterface {
		public void onItemSelected(GalleryItem item, int position);
		public void onItemDeselected(GalleryItem item, int position);
		public void clickOnErrorImage(GalleryItem item, int position);
		public void selectedItemsOverflow(GalleryItem item, int position);
		public void maxSelectedItemsReached(GalleryItem item, int position);
	}

	boolean displayChech;
	/**
	 * Public so that adapters can read it directly; SDCardPicassoAdapter copies it into its
	 * placeholder only when that adapter is constructed.
	 */
	public Bitmap noImage;
	private Bitmap checkImage;
	protected String errorMessage;
	/**
	 * init sets this to Integer.MAX_VALUE until setMaxSelected is called.
	 */
	protected int maxSelected;
	/**
	 * orientation, reverse and numOfColumns reach a layout manager only inside initAttributes;
	 * their setters store the value but build no new layout manager.
	 */
	protected int orientation = LinearLayoutManager.VERTICAL;
	boolean reverse = false, multiSelect = false;
	int numOfColumns = 3;
	int itemLayoutId = R.layout.item_gallery;

	Context mContext;
	RecyclerView recycleView;
	private GalleryAdapter adapter;
	private GalleryInterface galleryInterface;
	/**
	 * setAdapter runs before setMyInstance, so the adapter is attached before it receives this
	 * view as its callback target. Replacing the adapter leaves selectedItems as it was.
	 */
	public void setMyAdapter(GalleryAdapter adapter){
		this.adapter = adapter;
		setAdapter(this.adapter);
        this.adapter.setMyInstance(this);
	}

	/**
	 * Shared selection list, filled by preselected positions, adapter callbacks and selectAll;
	 * getSelectedItems hands out this same list.
	 */
	ArrayList<GalleryItem> selectedItems;

	/**
	 * Type codes for displayImagesFromFolderOnSDCard(Uri, ...); any other value installs no
	 * adapter.
	 */
	public static final int NO_LOADER = 0;
	public static final int IMAGE_LOADER = 1;
	public static final int PICASSO = 2;

	/**
	 * Reads no attributes, so this constructor sets no layout manager; the default images come
	 * from platform drawables.
	 */
	public GalleryView(Context context) {
		super(context,null);
		init(context); 
		setNoImage(android.R.drawable.ic_menu_gallery);
		setCheckImage(android.R.drawable.checkbox_on_background);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs,0);
		init(context);
		initAttributes(context, attrs);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		initAttributes(context, attrs);
	}

	/**
	 * Reads the GalleryViewWeb attributes, falling back to a default for each one. Orientation,
	 * reverse and column count are read before the layout switch because it reads them back
	 * through their getters. For layout_type, 0 builds a grid, 1 a linear list, and any other
	 * value leaves the layout manager unset.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GalleryViewWeb);
		int resID = array.getResourceId(R.styleable.GalleryViewWeb_defaultImage, android.R.drawable.ic_menu_gallery);
		setNoImage(resID);
		// resID now holds the check image, which setCheckImage uses only after the item layout is
		// set.
		resID = array.getResourceId(R.styleable.GalleryViewWeb_checkYesNoImage,android.R.drawable.checkbox_on_background);
		setItemLayoutId(array.getResourceId(R.styleable.GalleryViewWeb_itemLayout, R.layout.item_gallery));
		setCheckImage(resID);
		// For example, 0 gives HORIZONTAL and 1 gives VERTICAL; any other value keeps the field's
		// VERTICAL default.
		switch(array.getInt(R.styleable.GalleryViewWeb_orientation, 1)){
		case 0:
			setOrientation(LinearLayoutManager.HORIZONTAL);
			break;
		case 1:
			setOrientation(LinearLayoutManager.VERTICAL);
			break;
		default:break;
		}
		reverse = array.getBoolean(R.styleable.GalleryViewWeb_reverse, false);
		multiSelect = array.getBoolean(R.styleable.GalleryViewWeb_multi_select,false);
		numOfColumns = array.getInt(R.styleable.GalleryViewWeb_num_of_columns,3);
		switch(array.getInt(R.styleable.GalleryViewWeb_layout_type, 0)){
			case 0:
				// Grid with numOfColumns spans, laid out in the chosen orientation and reversed if
				// reverse is true.
				LayoutManager lm = new GridLayoutManager(context, getNumOfColumns(), getOrientation(), isReverse());
		        setLayoutManager(lm);
				break;
			case 1:
				setLayoutManager(new LinearLayoutManager(context, getOrientation(), isReverse()));
				break;
		}
		// Hands the TypedArray back for reuse; it must not be read after this call.
		array.recycle();
	}

	@SuppressWarnings("unused")
	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GalleryViewWeb, defStyle, 0);
		int resID = array.getResourceId(R.styleable.GalleryViewWeb_defaultImage, android.R.drawable.ic_menu_gallery);
		setNoImage(resID);
		resID = array.getResourceId(R.styleable.GalleryViewWeb_checkYesNoImage,android.R.drawable.checkbox_on_background);
		setItemLayoutId(array.getResourceId(R.styleable.GalleryViewWeb_itemLayout, R.layout.item_gallery));
		setCheckImage(resID);
		switch(array.getInt(R.styleable.GalleryViewWeb_orientation, 1)){
		case 0:
			setOrientation(LinearLayoutManager.HORIZONTAL);
			break;
		case 1:
			setOrientation(LinearLayoutManager.VERTICAL);
			break;
		default:break;
		}

		reverse = array.getBoolean(R.styleable.GalleryViewWeb_reverse, false);
		multiSelect = array.getBoolean(R.styleable.GalleryViewWeb_multi_select,false);
		numOfColumns = array.getInt(R.styleable.GalleryViewWeb_num_of_columns,3);
		switch(array.getInt(R.styleable.GalleryViewWeb_layout_type, 0)){
			case 0:
				LayoutManager lm = new GridLayoutManager(context, getNumOfColumns());
		        setLayoutManager(lm);
				break;
			case 1:
				setLayoutManager(new LinearLayoutManager(context, getOrientation(), isReverse()));
				break;
		}
		array.recycle();
	}

	/**
	 * Runs in every constructor, so selectedItems and the error message exist before any display
	 * method is called.
	 */
	private void init(Context context){
		isInEditMode();
		mContext = context;
		recycleView = this;
		setHasFixedSize(true);
		initImageLoader();
		setErrorMessage();
		// Defaults the selection limit to the largest int.
		setMaxSelected(Integer.MAX_VALUE);
		selectedItems = new ArrayList<GalleryItem>();
	}

	public int getItemLayoutId() {
		return itemLayoutId;
	}

	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}


	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public int getNumOfColumns() {
		return numOfColumns;
	}

	public void setNumOfColumns(int numOfColumns) {
		this.numOfColumns = numOfColumns;
	}


	/**
	 * Configures the process-wide ImageLoader singleton each time a view is constructed. The disk
	 * cache is 50 * 1024 * 1024 = 52,428,800 bytes and the LRU memory cache is 2 MiB. Thread
	 * priority is NORM_PRIORITY - 2 = 3, and the LIFO queue loads the most recently requested
	 * image first.
	 */
	@SuppressWarnings("deprecation")
	protected void initImageLoader() {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); 
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
		config.memoryCacheSize(2 * 1024 * 1024);
		config.memoryCacheSizePercentage(13);
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Does nothing until an adapter has been installed.
	 */
	public void refreshGallery(){
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	public boolean isDisplayChech() {
		return displayChech;
	}

	public void setDisplayChech(boolean displayChech) {
		this.displayChech = displayChech;
	}

	public Bitmap getCheckImage() {
		return checkImage;
	}

	public void setCheckImage(int resID) {
		this.checkImage = BitmapFactory.decodeResource(getResources(), resID);
	}

	public void setCheckImage(String path) {
		this.checkImage = BitmapFactory.decodeFile(path);
	}

	/**
	 * bmp.copy(..., true) makes a mutable copy, so later changes to bmp do not reach checkImage; a
	 * null bmp throws.
	 */
	public void setCheckImage(Bitmap bmp) {
		this.checkImage = bmp.copy(bmp.getConfig(), true);
	}

	public void setNoImage(int resID) {
		this.noImage = BitmapFactory.decodeResource(getResources(), resID);
	}

	public void setNoImage(String path) {
		this.noImage =  BitmapFactory.decodeFile(path);
	}

	/**
	 * Copies like setCheckImage(Bitmap); a null bmp throws.
	 */
	public void setNoImage(Bitmap bmp) {
		this.noImage = bmp.copy(bmp.getConfig(), true);
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage() {
		this.errorMessage = getContext().getString(R.string.error_message);
	}

	public void setErrorMessage(String message){
		this.errorMessage = message;
	}

	public int getMaxSelected() {
		return maxSelected;
	}

	public void setMaxSelected(int maxSelected) {
		this.maxSelected = maxSelected;
	}


	/**
	 * Held as a field but used only inside getGalleryPhotos, whose finally block closes it;
	 * afterwards it still refers to the closed cursor.
	 */
	Cursor imagecursor;
	private int columnIndex;
	/**
	 * Builds items from the external Thumbnails table. Each item has the row's DATA path, its _ID,
	 * and a Thumbnails URI ending in that _ID. Only rows whose path is an existing file are kept
	 * (where uri names a folder on the device, a file in that folder), and the list is then
	 * reversed from query order. An exception stops the scan but still returns the rows collected
	 * so far; the cursor is closed either way.
	 */
	private ArrayList<SDCardGallery> getGalleryPhotos(Uri uri, Activity activity) {
		ArrayList<SDCardGallery> galleryList = new ArrayList<SDCardGallery>();
		// the media store's uri, also as the string that displayImagesFromSDCard hands on, names no folder
		File folder = "file".equals(uri.getScheme()) && new File(uri.getPath()).isDirectory() ? new File(uri.getPath()) : null;

		try {

			// _ID appears twice in the projection, so columnIndex and index resolve to the same
			// column and myUri ends in item.id.
			String[] columns= new String[]{MediaStore.MediaColumns.DATA,MediaStore.Images.Media._ID,MediaStore.Images.Media._ID};
			imagecursor = mContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI , columns, null, null, null);
			if (imagecursor != null && imagecursor.getCount() > 0) {
				// Throws if _ID is missing; the catch below then returns an empty list.
				columnIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
				int index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
				while(imagecursor.moveToNext()){
					SDCardGallery item = new SDCardGallery();
					item.sdcardPath= imagecursor.getString(dataColumnIndex);
					item.id = imagecursor.getInt(index);
					item.myUri = Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,""+imagecursor.getInt(columnIndex));
					File f= new File(item.sdcardPath);
					// For example, with folder /sdcard/DCIM/x, /sdcard/DCIM/x/a.jpg is kept, while
					// /sdcard/DCIM/x/sub/b.jpg is dropped because its parent differs.
					if(f.isFile() && (folder == null || folder.equals(f.getParentFile()))){
						galleryList.add(item);
					}
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		finally {
			if (imagecursor != null) imagecursor.close();
		}
		Collections.reverse(galleryList);
		return galleryList;   
	}

	
	/**
	 * Throws if no adapter is installed. selectedItems is cleared before addAll, so it ends up
	 * holding every item in adapter.data exactly once; this method does not check maxSelected.
	 */
	public void selectAll(){
		adapter.selectAll();
		adapter.notifyDataSetChanged();
		selectedItems.clear();
		selectedItems.addAll(adapter.data);
	}

	public void deselectAll(){
		adapter.deselectAll();
		adapter.notifyDataSetChanged();
		selectedItems.clear();
	}

	

	/**
	 * position must be valid in adapter.data; remove drops the first equal item, and no listener
	 * callback is made.
	 */
	public void deselect(int position) {
		adapter.deselect(position);
		adapter.notifyItemChanged(position);
		selectedItems.remove(adapter.data.get(position));
	}

	/**
	 * The media store URI names no folder, so every existing thumbnail file is listed.
	 */
	public void displayImagesFromSDCard(Activity activity,int type) {	
		displayImagesFromFolderOnSDCard(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, activity,type);
	}
	
	/**
	 * The URI's string form goes through Uri.fromFile, giving a file URI that names no existing
	 * directory, so no folder filter applies.
	 */
	public void displayImagesFromSDCard(Activity activity,boolean withImageLoader,ArrayList<Integer> selectedPositions) {
		displayImagesFromFolderOnSDCard(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), activity,withImageLoader,selectedPositions);
	}

	/**
	 * Every branch gathers the same photo list and differs only in the adapter that displays it.
	 */
	public void displayImagesFromFolderOnSDCard(Uri pathToFolder,Activity activity,int type) {

		switch(type){
			case IMAGE_LOADER:
				setMyAdapter(new SDCardImageLoaderGalleryAdapter(mContext,this,getGalleryPhotos(pathToFolder,activity)));
				break;
			case NO_LOADER:
				setMyAdapter(new SDCardGalleryAdapter(mContext,this,getGalleryPhotos(pathToFolder,activity)));
				break;
			case PICASSO:
				setMyAdapter(new SDCardPicassoAdapter(mContext,this,getGalleryPhotos(pathToFolder,activity)));
				break;
		}

	}
	
	/**
	 * Preselected items are appended to selectedItems, which this method does not clear.
	 */
	public void displayImagesFromFolderOnSDCard(String pathToFolder,Activity activity,boolean withImageLoader,ArrayList<Integer> selectedPositions) {
		ArrayList<SDCardGallery> data = getGalleryPhotos(Uri.fromFile(new File(pathToFolder)),activity);
		// Positions index the filtered, reversed list: position 0 is the last row in query order.
		// A position at or beyond data.size() throws, and a repeated position adds the same item
		// twice.
		for (int i = 0; i < selectedPositions.size(); i++) {
			data.get(selectedPositions.get(i)).isSeleted = true;
			selectedItems.add(data.get(selectedPositions.get(i)));
		}
		if(withImageLoader)
			setMyAdapter(new SDCardImageLoaderGalleryAdapter(mContext,this,data));
		else setMyAdapter(new SDCardGalleryAdapter(mContext,this,data));
	}
	
	/**
	 * Builds items without preselection; selectedItems is left unchanged.
	 */
	public void displayResources(ArrayList<Integer> resources){
		ArrayList<ResourceGallery> dataResource = new ArrayList<ResourceGallery>();
		for (Integer res : resources) {
			ResourceGallery item = new ResourceGallery();
			item.resourceId = res;
			dataResource.add(item);
		}
		setMyAdapter(new ResourcesGalleryAdapter(mContext,this,dataResource));
	}

	public void displayResources(ArrayList<Integer> resources,ArrayList<Integer> selectedPositions){
		ArrayList<ResourceGallery> dataResource = new ArrayList<ResourceGallery>();
		for (int i = 0;  i<resources.size();i++) {
			int res = resources.get(i);
			ResourceGallery item = new ResourceGallery();
			item.resourceId = res;
			// contains(i) boxes i to an Integer and matches by value. Positions outside the list
			// are ignored, and a repeated position selects an item only once. For example,
			// resources [r0, r1, r2] with positions [2] flag only r2.
			if(selectedPositions.contains(i)){
				item.isSeleted = true;
				selectedItems.add(item);
			}
			dataResource.add(item);
		}
		setMyAdapter(new ResourcesGalleryAdapter(mContext,this,dataResource));
	}

	public void displayBitmaps(ArrayList<Bitmap> bitmaps){
		ArrayList<BitmapGallery> dataBitmaps = new ArrayList<BitmapGallery>();
		for (Bitmap bmp : bitmaps) {
			BitmapGallery item = new BitmapGallery();
			// The bitmap is stored by reference, not copied as setNoImage does.
			item.currBitmap = bmp;
			dataBitmaps.add(item);
		}
		setMyAdapter(new BitmapsGalleryAdaper(mContext,this,dataBitmaps));
	}
	
	public void displayBitmaps(ArrayList<Bitmap> bitmaps,ArrayList<Integer> selectedPositions){
		ArrayList<BitmapGallery> dataBitmaps = new ArrayList<BitmapGallery>();
		for (int i = 0; i<bitmaps.size();i++) {
			Bitmap bmp = bitmaps.get(i) ;
			BitmapGallery item = new BitmapGallery();
			item.currBitmap = bmp;
			// Same value-based match as in displayResources: positions outside the list are
			// ignored.
			if(selectedPositions.contains(i)){
				item.isSeleted = true;
				selectedItems.add(item);
			}
			dataBitmaps.add(item);
		}
		setMyAdapter(new BitmapsGalleryAdaper(mContext,this,dataBitmaps));
	}

	public ArrayList<GalleryItem> getSelectedItems() {
		return selectedItems;
	}


	/**
	 * Replaces the list reference without changing any item's isSeleted flag; later callbacks add
	 * to and remove from the new list.
	 */
	public void setSelectedItems(ArrayList<GalleryItem> selectedItems) {
		this.selectedItems = selectedItems;
	}

	@Override
	public void onClick(GalleryItem item, int position) {
		//	no default callback
	}
	
	@Override
	public void clickOnErrorImage(GalleryItem item, int position) {
		if(galleryInterface != null)
			galleryInterface.clickOnErrorImage(item, position);
	}

	@Override
	public void selectedItemsOverflow(GalleryItem item, int position) {
		if(galleryInterface != null)
			galleryInterface.selectedItemsOverflow(item, position);
	}

	@Override
	public void maxItemsReached(GalleryItem item, int position) {
		if(galleryInterface != null)
			galleryInterface.maxSelectedItemsReached(item, position);
	}

	/**
	 * Appends without checking for duplicates before notifying the listener.
	 */
	@Override
	public void select(GalleryItem item, int position) {
		selectedItems.add(item);
		if(galleryInterface != null)
			galleryInterface.onItemSelected(item, position);
	}
	
	/**
	 * remove drops only the first equal item.
	 */
	@Override
	public void deselect(GalleryItem item, int position) {
		selectedItems.remove(item);
		if(galleryInterface != null)
			galleryInterface.onItemDeselected(item, position);
	}

	/**
	 * Holds at most the first slot in single-select use. For example, [A] followed by a click on B
	 * gives [B]. If selectAll filled the list, only index 0 is replaced and the other items stay.
	 */
	@Override
	public void singleSelectItemSelected(GalleryItem item, int position) {
		if(selectedItems.size() == 0){
			selectedItems.add(item);
		}
		else
			selectedItems.set(0, item);
		if(galleryInterface != null)
			galleryInterface.onItemSelected(item, position);
	}

	/**
	 * Passing null stops forwarding; selectedItems is still updated.
	 */
	public void setGalleryInterface(GalleryInterface galleryInterface) {
		this.galleryInterface = galleryInterface;
	}


}
