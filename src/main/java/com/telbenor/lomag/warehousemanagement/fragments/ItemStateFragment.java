/*
 * Shows the stock history of one item, with the item's name above it. The item id comes from the
 * "docId" argument, so whoever creates the fragment must set that long. The name is read
 * synchronously on the main thread in onCreateView, while the history rows are loaded by a
 * background task. That task fills the adapter, or when the history is empty hides the list and
 * the title and shows the empty-text view.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.ItemHistoryAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.ItemState;

import java.util.ArrayList;

public class ItemStateFragment extends Fragment {

    private ItemHistoryAdapter mAdapter;
    private ListView mListView;
    private long itemId;
	private ProgressBar progressBar;
	private TextView textViewNoItems;
	private TextView textViewItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(R.layout.item_history_fragment, container, false);
        // Bundle.getLong returns 0 when the key is missing, so an absent argument looks up item id
        // 0.
        itemId = getArguments().getLong("docId");
        
    	textViewNoItems = (TextView) view.findViewById(R.id.textViewNoItems);
    	textViewItem = (TextView) view.findViewById(R.id.textViewItem);
    	mListView = (ListView) view.findViewById(R.id.listViewStockItems);
    	progressBar = (ProgressBar) view.findViewById (R.id.progressBarStockItems);
    	
    	Database database = new Database(getActivity());
    	textViewItem.setText(database.getItemName(itemId));
    	database.close();
        // Loaded once here; unlike the document list, there is no reload on resume.
        new DownloadItemHistory().execute(itemId);
        return view;
    }
    
    private class DownloadItemHistory extends AsyncTask<Long, Void, ArrayList<ItemState>> {	
    	@Override
    	protected void onPreExecute() {
    		progressBar.setVisibility(View.VISIBLE);
    		super.onPreExecute();
    	}

		@Override
		protected ArrayList<ItemState> doInBackground(Long... id) {
			Database database = new Database(getActivity());
    		// Only the first vararg is read; execute passes the single item id.
    		ArrayList<ItemState> items = database.getItemHistory(id[0]);
    		database.close();
			return items;
		}
		@Override
		protected void onPostExecute(ArrayList<ItemState> result) {
			if (!result.isEmpty()) {
				mAdapter = new ItemHistoryAdapter(getActivity(),result);
				mListView.setAdapter(mAdapter);
			} else {
				textViewNoItems.setVisibility(TextView.VISIBLE);
				mListView.setVisibility(ListView.GONE);
				textViewItem.setVisibility(TextView.GONE);
			}
			progressBar.setVisibility(View.INVISIBLE);
		}    	
    }
}
