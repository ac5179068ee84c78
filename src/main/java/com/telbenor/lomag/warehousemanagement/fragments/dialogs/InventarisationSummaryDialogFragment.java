/*
 * Shows a before-and-after summary of an inventory count. The old items come from the "old"
 * fragment argument, and the new items are loaded from the database as a map keyed by id. Both go
 * to the adapter for the list and to fillSummary for the quantity and value totals. onAttach must
 * run first so the host activity is bound as the listener. fillSummary needs the stock fields and
 * the total views set, so it runs last in onCreateView. Button clicks are only forwarded to the
 * listener.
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
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.InventarisationSummaryAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class InventarisationSummaryDialogFragment extends DialogFragment
    implements View.OnClickListener {

  /**
   * Read from the database in onCreateView; when false the value views are hidden, but value
   * totals are still computed.
   */
  private boolean priceIncluded;

  private Button okButton, cancelButton;

  public static String LIST_TAG = "list";

  private TextView summaryOldQuantity,
      summaryNewQuantity,
      summaryOldValue,
      summaryNewValue,
      summaryOldValueLabel,
      summaryNewValueLabel,
      sumValueLabel;

  private InventarisationSummaryListener mListener;

  private ListView summaryListView;

  private ArrayList<Item> oldStock;

  private HashMap<String, Item> newStock;

  private InventarisationSummaryAdapter adapter;

  /**
   * Union of old item ids, as strings, and new-stock keys, so an id present on both sides is
   * totalled once.
   */
  private HashSet<String> ids;

  private ArrayList<String> idsArray;

  private HashMap<String, Item> oldStockById;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the interface fails here, with the cast error rethrown with
      // a clearer message.
      mListener = (InventarisationSummaryListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() +
          " must implement InventarisationSummaryListener");
    }

  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The title feature is requested on the dialog before it is returned and shown.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // Needs arguments with an "old" list; without arguments getArguments() returns null and this
    // line throws.
    oldStock = getArguments().getParcelableArrayList("old");

    View view = inflater.inflate(R.layout.inv_summary_dialog_fragment, null);
    Database db = new Database(getActivity());
    newStock = db.getNewElements();
    db.close();
    summaryListView = (ListView) view.findViewById(R.id.listViewSummary);
    okButton = (Button) view.findViewById(R.id.buttonPositive);
    cancelButton = (Button) view.findViewById(R.id.buttonNegative);
    summaryOldValue = (TextView) view.findViewById(R.id.textViewOldValue);
    summaryNewValue = (TextView) view.findViewById(R.id.textViewNewValue);
    summaryNewValueLabel =
        (TextView) view.findViewById(R.id.textViewNewValueLabel);
    summaryOldValueLabel =
        (TextView) view.findViewById(R.id.textViewOldValueSummaryLabel);
    sumValueLabel =
        (TextView) view.findViewById(R.id.textViewValueLabel);

    db = new Database(getActivity());
    priceIncluded = db.isPriceIncluded();
    db.close();
    // INVISIBLE rather than GONE keeps the hidden views' space in the layout.
    if (!priceIncluded) {
      summaryNewValue.setVisibility(View.INVISIBLE);
      summaryOldValue.setVisibility(View.INVISIBLE);
      summaryNewValueLabel.setVisibility(View.INVISIBLE);
      summaryOldValueLabel.setVisibility(View.INVISIBLE);
      sumValueLabel.setVisibility(View.INVISIBLE);
    }
    summaryOldQuantity =
        (TextView) view.findViewById(R.id.textViewOldQuantity);
    summaryNewQuantity =
        (TextView) view.findViewById(R.id.textViewNewQuantity);

    okButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    adapter = new InventarisationSummaryAdapter(
        getActivity(),
        oldStock,
        newStock);
    summaryListView.setAdapter(adapter);

    // Runs after the adapter is built from the same lists, so the NaN-to-zero edits below change
    // Item objects the adapter also holds.
    fillSummary();

    return view;
  }

  /**
   * Builds the id union and an id lookup for old items, then adds each id's old and new quantity
   * and value into four running totals.
   */
  private void fillSummary() {

    ids = new HashSet<String>();
    oldStockById = new HashMap<String, Item>();
    for (Item i : oldStock) {
      ids.add(String.valueOf(i.getId()));
      oldStockById.put(String.valueOf(i.getId()), i);
    }
    ids.addAll(newStock.keySet());
    idsArray = new ArrayList<String>(ids);

    double sumOldQ = 0,
        sumOldV = 0,
        sumNewQ = 0,
        sumNewV = 0;

    for (String id : idsArray) {
      Item oldItem = oldStockById.get(id);
      Item newItem = newStock.get(id);
      // Only old exists, so the new side reuses it. For example, old quantity 5 adds 5 to both
      // quantity totals. Only new exists, so the old side is a zero copy. For example, new
      // quantity 3 adds 0 to the old total and 3 to the new total.
      if (newItem == null) {
        newItem = oldItem;
      } else if (oldItem == null) {
        oldItem = new Item(
            newItem.getId(),
            newItem.getName(),
            newItem.getBarcode(),
            newItem.getUnit(),
            0.0,
            0.0,
            null);

      }
      // A single NaN would turn the whole sum NaN, so it is stored as zero on the item itself.
      if (Double.isNaN(newItem.getValue())) {
        newItem.setValue(0.0);
      }
      if (Double.isNaN(oldItem.getValue())) {
        oldItem.setValue(0.0);
      }

      sumOldQ += oldItem.getQuantity();
      sumOldV += oldItem.getValue();
      sumNewQ += newItem.getQuantity();
      sumNewV += newItem.getValue();
    }

    // Locale.US keeps a dot as the decimal separator; each total shows two decimals, e.g. 12.5 as
    // "12.50".
    summaryNewQuantity.setText(
        String.format(Locale.US, "%.2f", sumNewQ));
    summaryNewValue.setText(
        String.format(Locale.US, "%.2f", sumNewV));
    summaryOldQuantity.setText(
        String.format(Locale.US, "%.2f", sumOldQ));
    summaryOldValue.setText(
        String.format(Locale.US, "%.2f", sumOldV));

  }

  @Override
  public void onClick(View v) {
    // Matches by reference against the two buttons wired in onCreateView; any other view is
    // ignored.
    if (v == okButton) {
      mListener.okButtonClick();
    } else if (v == cancelButton) {
      mListener.cancelButtonClicked();
    }
  }

  public interface InventarisationSummaryListener {
    void okButtonClick();

    void cancelButtonClicked();
  }
}
