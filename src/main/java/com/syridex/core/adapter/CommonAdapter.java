package com.syridex.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over items: each row is inflated from getLayoutId(position) once, keeps a
 * ViewHolder as its tag and is bound by convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private List<T> items;

    public CommonAdapter(List<T> items) {
        this.items = items;
    }

    /** Replaces the items and redraws (BaseAdapter's notify: subclasses may override theirs to call this). */
    public void setItems(List<T> items) {
        this.items = items;
        super.notifyDataSetChanged();
    }

    public abstract int getLayoutId(int position);

    public abstract void convert(ViewHolder holder, T item, int position, ViewGroup parent);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(position), parent, false));
            holder.getConvertView().setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position, parent);
        return holder.getConvertView();
    }
}
