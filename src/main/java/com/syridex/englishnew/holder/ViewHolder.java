/*
 * Caches the child views of one item view by id, so each findViewById search runs once per id.
 */
package com.syridex.englishnew.holder;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    private SparseArray<View> views = new SparseArray<>();
    public View itemView;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }

    /**
     * The cast is unchecked, so T must match the real view type or the caller gets a
     * ClassCastException. A null lookup is stored but still reads back as null, so it is searched
     * again on the next call.
     */
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

}
