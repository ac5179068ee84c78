/*
 * Shows the list of documents read from the database and hands clicks on rows to the host
 * activity. A background task loads the documents with its own Database, which it closes itself,
 * then swaps between the list and the empty-text view on the main thread. The task is started from
 * onCreateView, again from each onResume and from update, so the list is reloaded whenever the
 * fragment resumes or the host asks. The host must implement DocumentListener, which onAttach
 * checks before any view is made.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.DocumentsAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Document;

import java.util.ArrayList;

public class ItemFragment extends Fragment implements AdapterView.OnItemClickListener{

	
	/**
	 * Set in onAttach; onCreateView and onItemClick call it directly, so this relies on onAttach
	 * having run first.
	 */
	private DocumentListener mListener;

    /**
     * Replaced on each load that returns rows; onItemClick reads the document id from it by row
     * position.
     */
    private DocumentsAdapter mAdapter;
    private ListView mListView;
	private ProgressBar progressBar;
	private TextView textViewNoItems;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.stock_fragment, container, false);
    	
    	textViewNoItems = (TextView) view.findViewById(R.id.textViewNoItems);
    	textViewNoItems.setText(getResources().getString(R.string.no_doc));
    	mListView = (ListView) view.findViewById(R.id.listViewStockItems);

    	progressBar = (ProgressBar) view.findViewById (R.id.progressBarStockItems);
        new DownloadDocuments().execute();
        // Passes this instance to the host; update is the public way to reload the list from
        // outside.
        mListener.onFragmentCreated(this);
        return view;
    }

        
    @Override
    public void onResume() {
    	
    	// On first display this starts a second load after the one from onCreateView, since
    	// onResume follows view creation; both fill the same views and the last to finish wins.
    	new DownloadDocuments().execute();
    	super.onResume();
    }
    
    public void update() {
    	new DownloadDocuments().execute();
    }
    
    private class DownloadDocuments extends AsyncTask<Void, Void, ArrayList<Document>> {
    	@Override
    	protected void onPreExecute() {
    		if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    		super.onPreExecute();
    	}
			
		@Override
		protected ArrayList<Document> doInBackground(Void... id) {
			// Runs off the main thread, so the database is opened and closed inside the task
			// rather than held by the fragment.
			Database database = new Database(getActivity());
    		ArrayList<Document> items = database.getSimpleDocuments();
    		database.close();
			return items;
		}
		
		@Override
		protected void onPostExecute (ArrayList<Document> result){
			// An empty result swaps the list for the "no documents" text, and rows swap it back. The
			// adapter and click listener are only set when there are rows.
			if (!result.isEmpty()) {
				textViewNoItems.setVisibility(TextView.GONE);
				mListView.setVisibility(ListView.VISIBLE);
				mAdapter = new DocumentsAdapter(getActivity(),result);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(ItemFragment.this);
			} else {
				textViewNoItems.setVisibility(TextView.VISIBLE);
				mListView.setVisibility(ListView.GONE);
			}
			if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
		}    	
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the id of the clicked document, not its row position.
		mListener.onDocumentClick(mAdapter.getItem(position).getId());
	}
	
	
	public interface DocumentListener {
		public void onDocumentClick(long id);
		public void onFragmentCreated(ItemFragment fragment);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			mListener = (DocumentListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's description so the failing host is named in the error.
			throw new ClassCastException(activity.toString()
					+ " must implement Document Listener");
		}			
	}
}
