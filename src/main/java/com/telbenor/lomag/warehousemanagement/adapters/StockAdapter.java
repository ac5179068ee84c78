/*
 * Backs the stock list. It holds all items plus a filtered view of them, and binds each row with
 * highlighted search matches, quantity, an optional value, edit and history buttons and an
 * optional photo. The constructor sorts the given list by name, reads the price setting once and
 * initialises the shared ImageLoader. filter replaces the filtered list, from which getCount,
 * getItem and getView read. Edit, history and photo clicks go to the hosting activity, which must
 * implement the stock fragment's listener, and photos load asynchronously from local file paths.
 */
package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.WarehouseManagementApplication;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.StockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockAdapter extends BaseAdapter {

	private static final String TAG = StockAdapter.class.getName();

	private List<Item> mData = new ArrayList<Item>();
	/**
	 * Starts as the same list object as mData and becomes a separate list once filter runs.
	 */
	private List<Item> mDataFiltered;
	private StockFragment.StockListener mListener;
	private FragmentActivity context;
	private boolean includePrice;
	private boolean isStock;
	/**
	 * Last query given to filter; null until then, and read by colorText to highlight matches.
	 */
	private String filterText;
	ImageLoaderConfiguration config;

	public StockAdapter(FragmentActivity context, List<Item> items, boolean isStock, final ListView listView) {

		this.context = context;

		try {
			mListener = (StockFragment.StockListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement StockListener");
		}

		// Both fields point to the caller's list, so the sort also reorders the caller's list.
		mData = items;
		mDataFiltered = mData;

		Collections.sort(mDataFiltered, new ItemComparator());

		this.isStock = isStock;

		final Database mDb = new Database(context);
		includePrice = mDb.isPriceIncluded();
		mDb.close();
		
		// ImageLoader is a process-wide singleton and has to be initialised before displayImage is
		// used in getView.
		config = new ImageLoaderConfiguration.Builder(context).build();
		ImageLoader.getInstance().init(config);


	}

	/**
	 * Keeps items whose barcode or name contains s, ignoring case; e.g. s "ab" keeps a name
	 * "Cable" and a barcode "AB12", and an empty s keeps every item. s must not be null, since it
	 * is lowercased. No notifyDataSetChanged is called here, so the caller refreshes the list.
	 */
	public void filter(String s) {

		filterText = s;
		mDataFiltered = new ArrayList<Item>();

		for (Item i : mData) {
			if (i.getBarcode().toLowerCase().contains(s.toLowerCase()) || i.getName().toLowerCase().contains(s.toLowerCase()))
				mDataFiltered.add(i);
		}

		Collections.sort(mDataFiltered, new ItemComparator());

	}

	/**
	 * Appends to mData only: before any filter the filtered list is that same list, so the item
	 * shows at the end, unsorted; after a filter it shows once filter runs again.
	 */
	public void addItem(Item item) {

		mData.add(item);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return mDataFiltered.size();
	}

	@Override
	public Item getItem(int position) {
		return mDataFiltered.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids follow the current filtered order, not the items.
		return position;
	}

	/**
	 * Highlights only the first case-insensitive match of the query; e.g. query "ab" in "xAbc"
	 * gives start 1 and a span over characters 1 to 3. With no query, an empty query or no match
	 * the text comes back unmarked.
	 */
	private SpannableString colorText(String text) {

		SpannableString ss = new SpannableString(text);

		if (filterText != null) {
			int filterTextLength = filterText.length();

			if (filterTextLength > 0) {
				int start = text.toLowerCase().indexOf(filterText.toLowerCase());
				if (start != -1) {
					ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.summary_color)), start,
							start + filterTextLength, 0);
				}
			}
		}
		return ss;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StockItemViewHolder holder;

		if (convertView == null) {
			holder = new StockItemViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.stock_element, null);
			holder.itemName = (TextView) convertView.findViewById(R.id.textViewItemName);
			holder.itemBarcode = (TextView) convertView.findViewById(R.id.textViewItemBarcode);
			holder.itemValue = (TextView) convertView.findViewById(R.id.textViewItemValue);
			holder.itemCount = (TextView) convertView.findViewById(R.id.textViewItemCount);
			holder.itemCountUnit = (TextView) convertView.findViewById(R.id.textViewItemUnit);
			holder.itemValueLabel = (TextView) convertView.findViewById(R.id.textViewItemValueLabel);
			holder.itemEditImage = (ImageView) convertView.findViewById(R.id.imageViewItemEdit);
			holder.itemHistory = (ImageView) convertView.findViewById(R.id.imageViewItemHistory);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.imageViewItemPhoto);
			convertView.setTag(holder);
		} else {
			holder = (StockItemViewHolder) convertView.getTag();
			// A recycled row may still show another item's photo, so it is hidden until the image
			// branch below sets its visibility.
			holder.itemImage.setVisibility(View.INVISIBLE);
		}

		final Item stockItem = mDataFiltered.get(position);

		SpannableString barcode = colorText(stockItem.getBarcode());
		SpannableString name = colorText(stockItem.getName());

		holder.itemBarcode.setText(barcode);
		holder.itemCount.setText(String.format("%.2f", stockItem.getQuantity()));
		holder.itemCountUnit.setText(stockItem.getUnit());
		holder.itemName.setText(name);

		double value = stockItem.getValue();
		holder.itemValue.setText(String.format("%.2f", value));

		if (!includePrice) {
			holder.itemValue.setVisibility(View.INVISIBLE);
			holder.itemValueLabel.setVisibility(View.INVISIBLE);
		}

		if (!isStock) {
			// Edit and history are offered only in stock mode; GONE also removes the space they
			// take.
			holder.itemEditImage.setVisibility(View.GONE);
			holder.itemHistory.setVisibility(View.GONE);
		} else {
			holder.itemEditImage.setVisibility(View.VISIBLE);
			holder.itemHistory.setVisibility(View.VISIBLE);
		}

		holder.itemEditImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onEditButtonClick(stockItem);
			}
		});

		holder.itemHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onHistoryButtonClick(stockItem.getId());
			}
		});

		holder.itemImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onImageButtonClick(stockItem.getImagePath());
			}
		});

		// A null or empty path hides the photo, which also keeps a recycled row from showing an
		// earlier item's image.
		if (stockItem.getImagePath() == null || stockItem.getImagePath().equals("")) {
			holder.itemImage.setVisibility(View.GONE);
		} else {
			
			// Records which position this holder now shows, the value ThumbnailTask checks before
			// setting its bitmap.
			holder.position = position;
			
			// Transparent placeholders for loading, empty URI and failure; images are cached in
			// memory and on disk, turned by their EXIF orientation and decoded as RGB_565 at two
			// bytes per pixel.
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(android.R.color.transparent)
					.showImageForEmptyUri(android.R.color.transparent)
					.showImageOnFail(android.R.color.transparent).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			ImageLoader.getInstance().displayImage("file://" + stockItem.getImagePath(), holder.itemImage,
					options);

			holder.itemImage.setVisibility(View.VISIBLE);

		}

		return convertView;
	}

	/**
	 * Scales by the horizontal dpi over the 160 dpi baseline; e.g. 10 dp at an xdpi of 320 gives
	 * 20 px.
	 */
	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private class StockItemViewHolder {
		protected TextView itemName;
		protected TextView itemBarcode;
		protected TextView itemCount;
		protected TextView itemCountUnit;
		protected TextView itemValue;
		protected TextView itemValueLabel;
		protected ImageView itemEditImage;
		protected ImageView itemHistory;
		protected ImageView itemImage;
		protected int position;
	}

	/**
	 * Returns the filtered list itself, not a copy, matching what getItem indexes.
	 */
	public List<Item> getFilteredData() {
		return mDataFiltered;
	}

	/**
	 * Name order by String.compareTo, so it is case-sensitive; used by both the constructor and
	 * filter.
	 */
	public class ItemComparator implements Comparator<Item> {
		@Override
		public int compare(Item first, Item second) {
			return first.getName().compareTo(second.getName());
		}
	}

	/**
	 * Decodes a local photo off the UI thread, subsampled toward a target height, and shows it
	 * only if the holder still stands for the same position.
	 */
	private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		private int mPosition;
		private StockItemViewHolder mHolder;
		private String path;
		int targetH;

		public ThumbnailTask(int position, StockItemViewHolder holder, String photoPath, int targetHeight) {
			mPosition = position;
			mHolder = holder;
			path = photoPath;
			targetH = targetHeight;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			Log.i(WarehouseManagementApplication.class.getName(), "starting getting picture for pos:" + mPosition
					+ " " + mHolder.position);

			// Get the dimensions of the View
			int targetH = mHolder.itemImage.getHeight();
			// Before layout the view's height is 0, so the height passed to the constructor is
			// used instead.
			if (targetH == 0)
				targetH = this.targetH;


			// Get the dimensions of the bitmap
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// This first pass reads only the image's dimensions without allocating pixels.
			bmOptions.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, bmOptions);
			int photoH = bmOptions.outHeight;
			int photoW = bmOptions.outWidth;
			
			// Determine how much to scale down the image
			int scaleFactor = photoH/targetH;

			// Decode the image file into a Bitmap scaled to the target height
			bmOptions.inJustDecodeBounds = false;
			// The sample size is the integer ratio of photo height to target height; e.g. a 2000
			// px photo with a target of 100 gives 20, so roughly one pixel in twenty per side is
			// decoded.
			bmOptions.inSampleSize = scaleFactor;
			bmOptions.inPurgeable = true;

			Bitmap image = BitmapFactory.decodeFile(path, bmOptions);

			return image;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			
			Log.i(WarehouseManagementApplication.class.getName(), "finished getting picture for pos:" + mPosition
					+ " " + mHolder.position);

			// Rows are recycled, so the holder may have moved to another position meanwhile; the
			// bitmap is then not set.
			if (mHolder.position == mPosition) {
				mHolder.itemImage.setImageBitmap(result);
				mHolder.itemImage.setVisibility(View.VISIBLE);
			}
		}
	}
}
