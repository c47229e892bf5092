/*
 * Base adapter for the list screens. The generated constructor takes context, image loader, row
 * layout and list, in that order. getView inflates or reuses a row, and populateRow, written by
 * each subclass, fills it.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.GlideRequests;

import java.util.List;

import lombok.AllArgsConstructor;

/** Rows for a list it keeps by reference: sort that list and notifyDataSetChanged to refresh. */
@AllArgsConstructor
public abstract class TableArrayAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final GlideRequests imageLoader;
    private final int rowLayout;
    private List<T> items;

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list is re-sorted.
        return position;
    }

    /** Fills convertView when given (any view holding the row's ids), else a new row. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : ViewUtils.inflate(rowLayout, parent, context);
        populateRow(position, row, getItem(position));
        return row;
    }

    /**
     * A reused row still shows the last item's content, so this method must set every view it
     * uses.
     */
    protected abstract void populateRow(int position, View row, T item);
}
