/*
 * Caches a list row's views by id, so each id is looked up in the row once per holder rather than
 * on every bind.
 */
package com.syridex.corenew.websocket;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/** A list row holder that looks each view up once. */
public class CachedViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public CachedViewHolder(View itemView) {
        super(itemView);
    }

    public View findCachedView(int id) {
        View view = views.get(id);
        // A null from the cache also covers an id missing from the row, so such an id is searched
        // again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
