/*
 * Binds a list of ItemState entries to list rows showing date, document number, stock level, stock
 * change, price and value change. Rows reuse views through a holder in the tag, and each bind asks
 * the database whether prices are enabled before showing or hiding the price columns through
 * showPrices.
 */
package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.ItemState;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import java.util.ArrayList;
import java.util.List;

public class ItemHistoryAdapter extends BaseAdapter {

    private static final String TAG = ItemHistoryAdapter.class.getName();
    private FragmentActivity context;
    /**
     * Replaced by the constructor's list, so addItemState appends to the caller's own list object.
     */
    private List<ItemState> mData = new ArrayList<ItemState>();

    public ItemHistoryAdapter(FragmentActivity context, List<ItemState> itemStates) {
        this.context=context;
        mData=itemStates;
    }

    /**
     * Appends an entry and triggers a rebind so the new entry appears as the last row.
     */
    public void addItemState(final ItemState itemState) {
        mData.add(itemState);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ItemState getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        StockItemStateViewHolder holder;
        // findViewById runs only for a freshly inflated row; recycled rows take the holder from
        // their tag.
        if (convertView == null) {
            holder = new StockItemStateViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_history_element, null);

            holder.ItemStateDate = (TextView) convertView.findViewById(R.id.textViewDate);
            holder.ItemStateDocNr = (TextView) convertView.findViewById(R.id.textViewNr);
            holder.ItemStateQuantity = (TextView) convertView.findViewById(R.id.textViewStock);
            holder.ItemStateDiff = (TextView) convertView.findViewById(R.id.textViewDifference);
            holder.ItemStatePrice = (TextView) convertView.findViewById(R.id.textViewPrice);
            holder.ItemStatePriceSum = (TextView) convertView.findViewById(R.id.textViewValue);
            holder.PriceLabel = (TextView) convertView.findViewById(R.id.textViewPriceLabel);
            holder.PriceSumLabel = (TextView) convertView.findViewById(R.id.textViewValueLabel);

            convertView.setTag(holder);
        } else {
            holder = (StockItemStateViewHolder) convertView.getTag();
        }

        final ItemState stockItemState = mData.get(position);
        holder.ItemStateDate.setText(DateParser.parseDateToDisplayShortFormat(stockItemState.getDate()));
        holder.ItemStateDocNr.setText(stockItemState.getDocNr());
        // A plus sign is added only for positive changes; negatives already carry a minus from the
        // format and zero prints as 0.00, so 2.5 shows +2.50 and -1 shows -1.00.
        holder.ItemStateDiff.setText((stockItemState.getStockDiff() > 0 ? "+" : "") + String.format("%.2f", stockItemState.getStockDiff()));
        // These formats use the default locale, so the decimal separator follows the device
        // settings.
        holder.ItemStatePrice.setText(String.format("%.2f", stockItemState.getPrice()));
        holder.ItemStateQuantity.setText(String.format("%.2f", stockItemState.getStock()));
        holder.ItemStatePriceSum.setText(String.format("%.2f", stockItemState.getPriceDiff()));

        // The price setting is read from a new database connection on every bind and applied each
        // time, so recycled rows always match the current setting.
        Database db = new Database(context);
        showPrices(db.isPriceIncluded(), holder);
        db.close();

        return convertView;
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden price columns' space in the layout, so rows keep
     * their shape whether prices are shown or not.
     */
    private void showPrices(boolean show, StockItemStateViewHolder holder) {
        if (show) {
            holder.ItemStatePrice.setVisibility(View.VISIBLE);
            holder.ItemStatePriceSum.setVisibility(View.VISIBLE);
            holder.PriceLabel.setVisibility(View.VISIBLE);
            holder.PriceSumLabel.setVisibility(View.VISIBLE);
        } else {
            holder.ItemStatePrice.setVisibility(View.INVISIBLE);
            holder.ItemStatePriceSum.setVisibility(View.INVISIBLE);
            holder.PriceLabel.setVisibility(View.INVISIBLE);
            holder.PriceSumLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches the row's child views; the labels are held too so showPrices can hide them together
     * with their values.
     */
    private class StockItemStateViewHolder {
        protected TextView ItemStateDate;
        protected TextView ItemStateDocNr;
        protected TextView ItemStateDiff;
        protected TextView ItemStatePrice;
        protected TextView ItemStatePriceSum;
        protected TextView ItemStateQuantity;
        protected TextView PriceLabel;
        protected TextView PriceSumLabel;
    }
}
