/*
 * Builds an inventory comparison list with one row per item id found in the old stock list or the
 * new count map, showing both quantities and, when prices are enabled, both values. The
 * constructor merges the ids, sorts them once and reads the price setting once. getView then looks
 * each id up in both maps and highlights rows whose figures differ.
 */
package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.StockFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class InventarisationSummaryAdapter extends BaseAdapter {

    private static final String TAG = InventarisationSummaryAdapter.class.getName();
    private FragmentActivity context;
    private StockFragment.StockListener mListener;
    private ArrayList<Item> oldStock;
    /**
     * Old items keyed by the string form of their id, the same key form newStock must use for both
     * sources to merge by id.
     */
    private HashMap<String, Item> oldStockById;
    private HashMap<String, Item> newStock;
    /**
     * Union of ids from both sources; the HashSet keeps an id found in both only once, and
     * idsArray is its sorted copy that fixes row order.
     */
    private HashSet<String> ids;
    private ArrayList<String> idsArray;
    private boolean includePrice;

    public InventarisationSummaryAdapter(FragmentActivity context, List<Item> oldStock, HashMap<String, Item> newStock) {
        this.context=context;
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        this.oldStock= (ArrayList<Item>) oldStock;
        this.newStock=newStock;
        this.ids = new HashSet<>();

        this.oldStockById = new HashMap<>();
        for (Item i : oldStock){
            ids.add(i.getId() + "");
            oldStockById.put(i.getId() + "", i);
        }
        ids.addAll(newStock.keySet());

        // Example: old ids 1 and 2 with new keys "2" and "3" give three rows, with 3 first because
        // it has no old entry, then 1 and 2 ordered by their names.
        idsArray = new ArrayList<>(ids);
        // items missing from the old stock go first, the rest by name
        Collections.sort(idsArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (oldStockById.get(lhs) == null) return oldStockById.get(rhs) == null ? 0 : -1;
                if (oldStockById.get(rhs) == null) return 1;
                return oldStockById.get(lhs).getName().compareTo(oldStockById.get(rhs).getName());
            }
        });

        Database db = new Database(context);
        // Read once here; hiding the value fields only at inflate time in getView relies on it not
        // changing during the adapter's life.
        this.includePrice = db.isPriceIncluded();
        db.getUnfinishedDoc().longValue();
        db.close();
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public Object getItem(int position) {
        return idsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        StockItemViewHolder holder;
        if (convertView == null) {
            holder = new StockItemViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.inv_summary_element, null);

            holder.itemName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.itemNewQuantity = (TextView) convertView.findViewById(R.id.textViewNewQuantity);
            holder.itemNewValue = (TextView) convertView.findViewById(R.id.textViewNewValue);
            holder.itemOldQuantity = (TextView) convertView.findViewById(R.id.textViewOldQuantity);
            holder.itemOldValue = (TextView) convertView.findViewById(R.id.textViewOldValue);
            holder.background = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutBackground);
            holder.itemNewValueLabel = (TextView) convertView.findViewById(R.id.textViewNewValueLabel);
            holder.itemOldValueLabel = (TextView) convertView.findViewById(R.id.textViewSumValueLabel);

            if (!includePrice) {
                holder.itemNewValue.setVisibility(View.GONE);
                holder.itemOldValue.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (StockItemViewHolder) convertView.getTag();
        }

        // Every id came from one of the two sources, so at least one lookup finds an item: an id
        // absent from the new count reuses the old item and shows as unchanged, and one absent
        // from the old stock gets a zero-quantity, zero-value old item built from the new one's
        // fields.
        Item oldItem = oldStockById.get(idsArray.get(position));
        Item newItem = newStock.get(idsArray.get(position));
        if (newItem == null)
            newItem = oldItem;
        else if (oldItem == null)
            oldItem = new Item(newItem.getId(), newItem.getName(), newItem.getBarcode(), newItem.getUnit(), 0.0, 0.0, null);

        // NaN values are overwritten on the item objects themselves, so the held items carry 0.0
        // afterwards and the printout and difference test stay numeric.
        if (Double.isNaN(newItem.getValue()))
            newItem.setValue(0.0);
        if (Double.isNaN(oldItem.getValue()))
            oldItem.setValue(0.0);

        holder.itemName.setText(oldItem.getName());
        // Locale.US fixes a dot as decimal separator with two places, whatever the device locale.
        holder.itemNewQuantity.setText(String.format(Locale.US, "%.2f", newItem.getQuantity()));
        holder.itemNewValue.setText(String.format(Locale.US, "%.2f", newItem.getValue()));
        holder.itemOldQuantity.setText(String.format(Locale.US, "%.2f", oldItem.getQuantity()));
        holder.itemOldValue.setText(String.format(Locale.US, "%.2f", oldItem.getValue()));



        if (!includePrice) {
            holder.itemNewValueLabel.setVisibility(View.GONE);
            holder.itemOldValueLabel.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so a value difference highlights only with prices enabled
        // while a quantity difference above 0.00001 always does; e.g. equal quantities 3.00 with
        // values 10.00 and 12.00 keep the normal background when prices are off.
        if (includePrice && Math.abs(oldItem.getValue() - newItem.getValue()) > 0.00001  || Math.abs(oldItem.getQuantity() - newItem.getQuantity()) > 0.00001 )
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.summary_color));
        else
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.main_background_color));

        return convertView;
    }

    private class StockItemViewHolder {
        protected TextView itemOldValue;
        protected TextView itemNewValue;
        protected TextView itemNewValueLabel;
        protected TextView itemOldValueLabel;
        protected TextView itemName;
        protected TextView itemNewQuantity;
        protected TextView itemOldQuantity;
        protected RelativeLayout background;
    }
}
