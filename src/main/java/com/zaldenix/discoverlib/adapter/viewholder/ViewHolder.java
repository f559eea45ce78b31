/*
 * Caches a list row's child views in a SparseArray stored as the row's tag, so each id goes
 * through findViewById once per row view.
 */
package com.zaldenix.discoverlib.adapter.viewholder;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行内控件缓存，保存在行视图的 tag 中
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must be unset or already this SparseArray; a tag of any other type fails
        // the cast.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            // A missing id stores null, so it is searched for again on the next call.
            holder.put(id, child);
        }
        return (T) child;
    }
}
