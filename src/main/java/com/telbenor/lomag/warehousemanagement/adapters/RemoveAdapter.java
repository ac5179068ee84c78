/*
 * Binds a list of ItemToRemove to rows of remove_item_row, one row per list entry in list order.
 * Each new row looks up its views once and keeps them in a holder in its tag. The list is kept by
 * reference, so marks changed on the same objects show on the next refresh.
 */
package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.ItemToRemove;

import java.util.ArrayList;

/**
 * Rows of the remove dialog: each item's name and barcode, and a check mark while the item is
 * marked for removal. The dialog toggles the marks on row clicks and then refreshes the list.
 */
public class RemoveAdapter extends BaseAdapter {

	/**
	 * Used only to get the layout inflater for new rows.
	 */
	private FragmentActivity context;
	private ArrayList<ItemToRemove> items;

	public RemoveAdapter(FragmentActivity context, ArrayList<ItemToRemove> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ItemToRemove getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when rows before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemoveItemViewHolder holder;
		if (convertView == null) {
			holder = new RemoveItemViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.remove_item_row, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.textViewRemoveItemName);
			holder.barcode = (TextView) convertView.findViewById(R.id.textViewRemoveItemBarcode);
			holder.mark = (CheckBox) convertView.findViewById(R.id.checkBoxRemoveItem);
			convertView.setTag(holder);
		} else {
			// A recycled row was inflated here, so its tag always holds a holder.
			holder = (RemoveItemViewHolder) convertView.getTag();
		}
		ItemToRemove item = items.get(position);
		holder.name.setText(item.getName());
		holder.barcode.setText(item.getBarcode());
		// Set on every bind, because a recycled row still shows the check state of the item it
		// showed before.
		holder.mark.setChecked(item.isRemove());
		return convertView;
	}

	private class RemoveItemViewHolder {
		protected TextView name;
		protected TextView barcode;
		protected CheckBox mark;
	}
}
