/*
 * Lists items in a dialog, each row showing barcode, name, quantity with unit and value, plus an
 * add button that hands that row's item to the hosting activity. The constructor sorts the
 * supplied list by name in place and checks that the activity implements the dialog's listener. It
 * also reads once from the database whether prices are shown. getView reuses recycled rows through
 * a view holder kept in each row's tag.
 */
package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NotUsedElementsDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotUsedElementAdapter extends BaseAdapter{

	@SuppressWarnings("unused")
	private static final String TAG = NotUsedElementAdapter.class.getName();
	
	private List<Item> mData = new ArrayList<Item>();
	private FragmentActivity context;
	private boolean includePrice;

	private NotUsedElementsDialogFragment.NotUsedElementsListener mListener;

	
	public NotUsedElementAdapter(FragmentActivity context, List<Item> items) {
		
		this.context = context;
		
		try {
			// Fails at once with a ClassCastException when the activity does not implement the
			// listener, since every add click is routed to it.
			mListener = (NotUsedElementsDialogFragment.NotUsedElementsListener) context;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(context.toString()
	                + " must implement NotUsedElementsListener");
	    }
		
		// mData keeps the caller's list itself, so the sort below reorders the caller's list too;
		// String.compareTo makes the order case-sensitive.
		mData = items;
		Collections.sort(items, new Comparator<Item>() {
		    public int compare(Item first, Item second) {
		        return first.getName().compareTo(second.getName());
		    }
		});
		
		// The price flag is read once here, and rows bound later keep using this value.
		final Database mDb = new Database(context);
		includePrice=  mDb.isPriceIncluded();
		mDb.close();
		
	}
	
	
	/**
	 * Appends without re-sorting, so the new item shows last; the caller's list grows too, as it
	 * is the same list.
	 */
	public void addItem(Item item){
		
		mData.add(item);
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Item getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids only identify rows in the current order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		StockItemViewHolder holder;
		
		if (convertView == null) {
			holder = new StockItemViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.not_used_element, null);
			holder.itemName = (TextView)convertView.findViewById(R.id.textViewItemName);
			holder.itemBarcode = (TextView)convertView.findViewById(R.id.textViewItemBarcode);
			holder.itemValue = (TextView)convertView.findViewById(R.id.textViewItemValue);
			holder.itemCount = (TextView)convertView.findViewById(R.id.textViewItemCount);
			holder.itemCountUnit = (TextView)convertView.findViewById(R.id.textViewItemUnit);
			holder.itemValueLabel = (TextView)convertView.findViewById(R.id.textViewItemValueLabel);
			holder.itemAdd = (ImageView)convertView.findViewById(R.id.imageViewItemAdd);

			convertView.setTag(holder);
		}else{
			holder= (StockItemViewHolder) convertView.getTag();
		}
		
		final Item stockItem= mData.get(position);
		
		holder.itemBarcode.setText(stockItem.getBarcode());
		// Two decimals in the default locale, e.g. 3.5 becomes 3.50, or 3,50 where a comma is the
		// decimal separator.
		holder.itemCount.setText(String.format("%.2f",stockItem.getQuantity()));
		holder.itemCountUnit.setText(stockItem.getUnit());
		holder.itemName.setText(stockItem.getName());
		holder.itemValue.setText(String.format("%.2f",stockItem.getValue()));
		
		if(!includePrice){
			// INVISIBLE rather than GONE keeps the space the value and its label take in the row.
			holder.itemValue.setVisibility(View.INVISIBLE);
			holder.itemValueLabel.setVisibility(View.INVISIBLE);
		}
		
		// A new listener on each bind captures this row's item, so a recycled row never reports
		// the item it showed before.
		holder.itemAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onAddButtonClick(stockItem);	
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class StockItemViewHolder{
		protected TextView itemName;
		protected TextView itemBarcode;
		protected TextView itemCount;
		protected TextView itemCountUnit;
		protected TextView itemValue;
		protected TextView itemValueLabel;
		protected ImageView itemAdd;
    }
	
}
