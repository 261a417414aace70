/*
 * Caches child-view lookups for each row view in a SparseArray stored in the view's tag, so
 * repeated binds skip findViewById. It takes over the tag: an existing tag that is not a
 * SparseArray is replaced.
 */
package com.app.model;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项控件的查找缓存：get(convertView, id) 第一次在项里找控件，之后从挂在项（tag）上的缓存里取
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> holder;
        if (view.getTag() instanceof SparseArray) {
            holder = (SparseArray<View>) view.getTag();
        } else {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        // A missing id stores null, and holder.get returns null for it again, so that id is looked
        // up anew on every call.
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        // The cast is unchecked; a wrong target type fails with ClassCastException where the
        // caller assigns the result.
        return (T) child;
    }
}
