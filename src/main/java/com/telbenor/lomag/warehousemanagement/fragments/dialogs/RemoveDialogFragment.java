/*
 * Shows a dialog for choosing items to delete. A background task loads every simple item from the
 * database and wraps each one as an unselected ItemToRemove. Tapping a row toggles its flag. The
 * positive button collects the ids of the flagged items, hands them to the host through
 * OnRemovedButtonClickedListener, and closes the dialog.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.RemoveAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.data.ItemToRemove;

import java.util.ArrayList;

public class RemoveDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private OnRemovedButtonClickedListener mListener;
	private ListView removedItemsList;
	private String barcode;
	private Button positive;
	private Button negative;
	private ArrayList<ItemToRemove> itemsToRemove;
	private RemoveAdapter adapter;

	public static final String IS_FULL_SCREEN_TAG = "fullsc";

	public interface OnRemovedButtonClickedListener {
		void removeClicked(ArrayList<Long> ids);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.remove_fragment, null);
		positive = (Button) view.findViewById(R.id.buttonPositive);
		negative = (Button) view.findViewById(R.id.buttonNegative);
		removedItemsList = (ListView) view.findViewById(R.id.listViewRemoveItems);
		positive.setOnClickListener(this);
		negative.setOnClickListener(this);
		// Starts as an empty list, so pressing the positive button before loading finishes passes
		// an empty id list.
		itemsToRemove = new ArrayList<>();
		new DownloadItems().execute();
		return view;
	}

	private class DownloadItems extends AsyncTask<Void, Void, ArrayList<ItemToRemove>>{
		@Override
		protected ArrayList<ItemToRemove> doInBackground(Void... v){
			// Each stored item becomes one row, and every row starts unselected.
			Database database = new Database(getActivity());
			ArrayList<Item> stockItems = database.getSimpleItems();
			ArrayList<ItemToRemove> itemsToRemove = new ArrayList<>();
			for (Item i : stockItems)
				itemsToRemove.add(new ItemToRemove(i.getId(), i.getName(), i.getBarcode(), false));
			database.close();
			return itemsToRemove;
		}

		@Override
		protected void onPostExecute(ArrayList<ItemToRemove> result) {
			// An empty result leaves the list with no adapter and no click listener.
			if(!result.isEmpty()){
				adapter = new RemoveAdapter(getActivity(), result);
				// The adapter and this field share the same list, so flags toggled through
				// adapter.getItem show up in onClick.
				itemsToRemove = result;
				removedItemsList.setAdapter(adapter);
				removedItemsList.setOnItemClickListener(RemoveDialogFragment.this);
				removedItemsList.setEnabled(true);
				removedItemsList.setClickable(true);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Flips the row's flag and then redraws the list so the change appears.
		ItemToRemove item = adapter.getItem(position);
		item.setRemove(!item.isRemove());
		adapter.notifyDataSetChanged();
		Log.i("TEST_REMOVE", "test");
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in onCreateView.
		if(v == positive){			
			ArrayList<Long> ids = new ArrayList<>();
			for(ItemToRemove item : itemsToRemove)
				if(item.isRemove()) ids.add(item.getId());
			mListener.removeClicked(ids);
			dismiss();
		}
		else if(v == negative) 
			dismiss();			
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
			mListener = (OnRemovedButtonClickedListener) activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnRemovedButtonClickedListener");
		}
	}
}
