/*
 * Binds a list of Document records to list rows, reusing row views through a holder stored in each
 * view's tag. The first row is drawn in an expanded form with remove and continue buttons, an
 * unfinished marker checked against the database, and the primary remarks and preview icon. Every
 * other row shows only a second remarks field and preview icon. Row buttons call back into the
 * hosting activity, which must be an ItemActivity for preview and remove, while continue goes
 * through MainActivity.continueDoc.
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

import com.telbenor.lomag.warehousemanagement.ItemActivity;
import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Document;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import java.util.ArrayList;
import java.util.List;

public class DocumentsAdapter extends BaseAdapter {

    private static final String TAG = DocumentsAdapter.class.getName();
    private FragmentActivity context;
    /**
     * Replaced by the constructor's list, so addItem and getView work on the caller's list object
     * itself and changes made through either side are shared.
     */
    private List<Document> mData = new ArrayList<Document>();

    public DocumentsAdapter(FragmentActivity context, List<Document> items) {
        this.context=context;
        mData=items;
    }

    /**
     * Appends to the shared list and tells the list view to rebind, so the new row appears at the
     * end.
     */
    public void addItem(final Document item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Document getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DocumentViewHolder holder;
        // findViewById lookups happen only when a row is first inflated; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {
            holder = new DocumentViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_document_view, null);
            holder.documentNr = (TextView) convertView.findViewById(R.id.textViewDocumentNr);
            holder.documentDate = (TextView) convertView.findViewById(R.id.textViewDate);
            holder.documentRemarks = (TextView) convertView.findViewById(R.id.textViewRemarks);
            holder.documentRemarks2 = (TextView) convertView.findViewById(R.id.textViewRemarks2);
            holder.documentRemarksLabel = (TextView) convertView.findViewById(R.id.textViewRemarksLabel);
            holder.documentRemove = (ImageView) convertView.findViewById(R.id.imageViewRemove);
            holder.documentDocPreview = (ImageView) convertView.findViewById(R.id.imageViewDocumentPreview);
            holder.documentDocPreview2 = (ImageView) convertView.findViewById(R.id.imageViewDocumentPreview2);
            holder.documentContinue = (ImageView) convertView.findViewById(R.id.imageViewContinue);
            holder.documentUnfinished = (TextView) convertView.findViewById(R.id.textViewUnfinished);
            convertView.setTag(holder);
        } else {
            holder = (DocumentViewHolder) convertView.getTag();
        }

        final Document document = mData.get(position);
        holder.documentNr.setText(document.getNr());
        holder.documentDate.setText(DateParser.parseDateToDisplayFormat(document.getDate()));

        holder.documentRemarks.setText(document.getRemarks());
        holder.documentRemarks2.setText(document.getRemarks());

        // The position branch below sets documentRemarks again for every row, so this check ends
        // up deciding only the remarks label's visibility.
        if (document.getRemarks() == null || document.getRemarks().length() == 0) {
            holder.documentRemarks.setVisibility(View.GONE);
            holder.documentRemarksLabel.setVisibility(View.GONE);
        }
        else {
            holder.documentRemarks.setVisibility(View.VISIBLE);
            holder.documentRemarksLabel.setVisibility(View.VISIBLE);
        }

        // Each branch sets every toggled view to a definite state because recycled rows keep the
        // visibility they had at their old position; a row first used at position 0 would
        // otherwise keep its remove and continue buttons.
        if (position == 0){
            // The unfinished id is read from a fresh database connection on each bind of row 0 and
            // compared with this document's id.
            Database db = new Database(context);
            long unfinishedInvId = db.getUnfinishedRem();
            db.close();
            if (unfinishedInvId == document.getId()){
                holder.documentUnfinished.setVisibility(View.VISIBLE);
            }
            else{
                holder.documentUnfinished.setVisibility(View.GONE);
            }

            holder.documentRemove.setVisibility(View.VISIBLE);
            holder.documentContinue.setVisibility(View.VISIBLE);

            holder.documentRemarks2.setVisibility(View.GONE);
            holder.documentDocPreview2.setVisibility(View.GONE);


            holder.documentRemarks.setVisibility(View.VISIBLE);
            holder.documentDocPreview.setVisibility(View.VISIBLE);
        }
        else{
            holder.documentUnfinished.setVisibility(View.GONE);

            holder.documentRemove.setVisibility(View.GONE);
            holder.documentContinue.setVisibility(View.GONE);

            holder.documentRemarks2.setVisibility(View.VISIBLE);
            holder.documentDocPreview2.setVisibility(View.VISIBLE);


            holder.documentRemarks.setVisibility(View.GONE);
            holder.documentDocPreview.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so a recycled row acts on the document now at its
        // position, captured through the final local.
        View.OnClickListener preview = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the adapter was built with any activity
                // other than ItemActivity.
                ItemActivity itemActivity = (ItemActivity)context;
                itemActivity.onDocPreviewClicked(document.getId());
            }
        };
        holder.documentDocPreview.setOnClickListener(preview);
        holder.documentDocPreview2.setOnClickListener(preview);

        holder.documentRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemActivity itemActivity = (ItemActivity)context;
                itemActivity.remove(document.getId());
            }
        });

        holder.documentContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.continueDoc(context, document);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views; the 2-suffixed fields are the variants shown on rows after the
     * first.
     */
    private class DocumentViewHolder {
        protected TextView documentNr;
        protected TextView documentDate;
        protected TextView documentRemarks;
        protected TextView documentRemarks2;
        protected TextView documentRemarksLabel;
        protected ImageView documentRemove;
        protected ImageView documentContinue;
        protected ImageView documentDocPreview;
        protected ImageView documentDocPreview2;
        protected TextView documentUnfinished;
    }
}
