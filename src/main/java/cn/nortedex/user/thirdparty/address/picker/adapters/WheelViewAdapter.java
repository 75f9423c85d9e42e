/*
 * View-based wheel data: builds item views, possibly reusing convertView, supplies a view for
 * empty slots, and lets observers follow data changes.
 */
package cn.nortedex.user.thirdparty.address.picker.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getItemsCount();
}
