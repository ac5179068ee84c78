/*
 * Shows a list of items, either the warehouse stock at a date or the items of one document, and
 * loads that list from Database on AsyncTasks when no list was handed in. onCreateView reads the
 * "docId" and "search" arguments and picks the source. It shows a list set earlier through
 * setStock directly, or starts DownloadDocumentItems or DownloadStockItems, whose onPostExecute
 * builds the StockAdapter and switches between the list and the "no items" text. setDate and both
 * update methods rerun these loads later. In search mode, row clicks go to the hosting activity
 * through StockListener.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.StockAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import java.util.ArrayList;
import java.util.Date;

public class StockFragment extends Fragment implements AdapterView.OnItemClickListener
{

	private ListView mListView;
	private StockAdapter mAdapter;
	private Date date;
	private StockListener mListener;
	private TextView textViewNoItems;
	/**
	 * -1 means no document was chosen, so the stock for date is shown instead of a document's
	 * items.
	 */
	private long docId = -1;
	/**
	 * When true, the adapter is built with its boolean flag false and rows become clickable;
	 * otherwise the flag is true and clicks are not wired.
	 */
	private boolean isSearched;
	private ProgressBar progressBar;
	/**
	 * List handed in through setStock; when non-null at view creation it is shown without any
	 * database load.
	 */
	private ArrayList<Item> stockForSearch;
	/**
	 * Last list delivered by either load task; stays null until one finishes.
	 */
	private ArrayList<Item> actualStock;
	
	/**
	 * Does nothing until some path has created an adapter, so calls made before the first load
	 * finishes are dropped.
	 */
	public void filter(String query)
	{
		if (mAdapter != null)
		{
			mAdapter.filter(query);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Throws until a load task has delivered a result; the setStock path never assigns
	 * actualStock, so it throws there too.
	 */
	public ArrayList<Item> getActualStock()
	{
		if (actualStock == null) throw new IllegalStateException(
				"stan magazynu jest pusty");
		return actualStock;
	}
	
	public String getDisplayDate()
	{
		return DateParser.parseDateToDisplayFormat(date);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (StockListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement StockListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		// Lift all StrictMode restrictions for this thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Arguments are optional: without them docId stays -1 and search mode stays off.
		Bundle bundle = getArguments();

		if (bundle != null)
		{
			docId = bundle.getLong("docId", -1);			
			isSearched = bundle.getBoolean("search", false);
		}

		View view = inflater.inflate(R.layout.stock_fragment, container, false);

		textViewNoItems = (TextView) view.findViewById(R.id.textViewNoItems);

		mListView = (ListView) view.findViewById(R.id.listViewStockItems);

		progressBar = (ProgressBar) view
				.findViewById(R.id.progressBarStockItems);

		// Each view creation resets the date to now, so a date given earlier through setDate does
		// not survive a recreated view.
		date = new Date();
		
		if (docId == -1)
		{
			// Priority is document first, then a preset list, then a database load of the stock at
			// the current date.
			if (stockForSearch != null)
			{
				if (!stockForSearch.isEmpty())
				{
					if (!isSearched)
					{
						mAdapter = new StockAdapter(this.getActivity(),
								stockForSearch, true, mListView);

						textViewNoItems.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					} else
					{
						mAdapter = new StockAdapter(this.getActivity(),
								stockForSearch, false, mListView);

						// Only the search-mode branches register this fragment as the click
						// listener, so onItemClick fires only in search mode.
						mListView.setOnItemClickListener(this);
					}
					progressBar.setVisibility(View.GONE);
					mListView.setAdapter(mAdapter);
				} else
				{
					// An empty preset list shows the empty-text view and hides the progress bar
					// without querying the database.
					textViewNoItems.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			} else
			{
				DownloadStockItems downloadStockItems = new DownloadStockItems();
				downloadStockItems.execute(date);
			}
		} else
		{
			DownloadDocumentItems downloadDocumentItems = new DownloadDocumentItems();
			downloadDocumentItems.execute(docId);
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The position indexes the adapter's filtered data, so the item matches the row shown
		// after filter(query).
		mListener.onItemSelected(mAdapter.getFilteredData()
				.get(position));
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Stores the new date and reloads the stock for it at once; the adapter is replaced when the
	 * task finishes.
	 */
	public void setDate(Date date)
	{
		this.date = date;
		DownloadStockItems downloadStockItems = new DownloadStockItems();
		downloadStockItems.execute(date);
	}

	public void update()
	{
		DownloadStockItems downloadStockItems = new DownloadStockItems();
		downloadStockItems.execute(date);
	}
	
	/**
	 * docId -1 installs an empty adapter and shows the empty list rather than the "no items" text;
	 * any other id loads that document's items.
	 */
	public void update(long docId)
	{
		if (docId == -1)
		{
			mAdapter = new StockAdapter(this.getActivity(),
					new ArrayList<Item>(), true, mListView);
			mListView.setAdapter(mAdapter);

			textViewNoItems.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else
		{
			DownloadDocumentItems downloadDocumentItems = new DownloadDocumentItems();
			downloadDocumentItems.execute(docId);
		}
	}

	public void setStock(ArrayList<Item> stock)
	{
		stockForSearch = stock;
	}
	
	public interface StockListener
	{
		public void onItemSelected(Item item);
		public void onEditButtonClick(Item item);
		public void onImageButtonClick(String path);
		public void onHistoryButtonClick(long itemId);
	}
	
	/**
	 * Loads one document's items by id off the UI thread; this task never registers the item click
	 * listener.
	 */
	private class DownloadDocumentItems extends
			AsyncTask<Long, Void, ArrayList<Item>>
	{
		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Item> doInBackground(Long... params)
		{
			Database dbManager = new Database(getActivity());

			ArrayList<Item> list = dbManager.getDocumentsItems(params[0]);

			dbManager.close();
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result)
		{
			// Assigned even for an empty result, so getActualStock then returns an empty list
			// instead of throwing.
			actualStock = result;
			if (!result.isEmpty())
			{
				mAdapter = new StockAdapter(getActivity(), result, false,
						mListView);
				mListView.setAdapter(mAdapter);

				textViewNoItems.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			} else
			{
				textViewNoItems.setVisibility(View.VISIBLE);
				textViewNoItems.setText(getActivity().getResources().getString(
						R.string.empty_doc));
				mListView.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	private class DownloadStockItems extends
			AsyncTask<Date, Void, ArrayList<Item>>
	{
		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Item> doInBackground(Date... params)
		{
			ArrayList<Item> list;

			// When the fragment is detached there is no Context for Database, so an empty list is
			// returned and onPostExecute shows the "no items" state.
			if (getActivity() == null) list = new ArrayList<Item>();
			else
			{
				Database dbManager = new Database(getActivity());

				list = dbManager.getStock(params[0]);

				dbManager.close();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result)
		{
			actualStock = result;
			if (!result.isEmpty())
			{
				// Same adapter and flag choice as the preset-list path in onCreateView, keeping
				// search and normal mode consistent.
				if (!isSearched)
				{
					mAdapter = new StockAdapter(getActivity(), result, true,
							mListView);

					textViewNoItems.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				} else
				{
					mAdapter = new StockAdapter(getActivity(), result, false,
							mListView);

					mListView.setOnItemClickListener(StockFragment.this);
				}
				mListView.setAdapter(mAdapter);
			} else
			{
				textViewNoItems.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.GONE);
		}
	}
}
