/*
 * Shows a list of items passed in through the arguments under LIST_TAG, using a
 * NotUsedElementAdapter, with a back button. The host activity must implement
 * NotUsedElementsListener. It receives a reference to the fragment once the view is built, and
 * onAddButtonClick(null) when the back button is pressed.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.NotUsedElementAdapter;
import com.telbenor.lomag.warehousemanagement.data.Item;

import java.util.ArrayList;

public class NotUsedElementsDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * The key under which the caller must put the parcelable item list. onCreateView reads the
	 * arguments without a null check, so arguments are required.
	 */
	public static String LIST_TAG = "list"; 
	
	private NotUsedElementsListener mListener;
	private ListView notUsedElementsList;
	private ArrayList<Item> notUsedItems;
	private NotUsedElementAdapter adapter;
	private Button backButton;
	
	public interface NotUsedElementsListener
	{
		public void onAddButtonClick(Item i);
		public void onCreate(NotUsedElementsDialogFragment fragment);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
			mListener = (NotUsedElementsListener) activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement NotUsedElementsListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle b = getArguments();
		notUsedItems = b.getParcelableArrayList(LIST_TAG);
		View view = inflater.inflate(R.layout.not_used_elements_fragment, null);
		notUsedElementsList = (ListView) view.findViewById(R.id.listViewStockItems);
		backButton = (Button) view.findViewById(R.id.buttonBack);
		backButton.setOnClickListener(this);
		adapter = new NotUsedElementAdapter(getActivity(),notUsedItems);
		notUsedElementsList.setAdapter(adapter);
		// Called after the adapter is set, so the host gets a fragment whose list is already
		// filled.
		mListener.onCreate(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener, so every click here is a press on
		// back.
		mListener.onAddButtonClick(null);
	}
}
