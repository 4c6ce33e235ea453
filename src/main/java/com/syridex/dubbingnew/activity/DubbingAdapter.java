/*
 * Base adapter for the dubbing grids. A subclass picks the row layout for each view type and fills
 * each row. This class inflates rows, counts items and routes row taps to one listener with the
 * row's current position.
 */
package com.syridex.dubbingnew.activity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.adapter.ViewHolder;

import java.util.ArrayList;

/**
 * Tiles of the album screens: a layout per view type, bound by the screen, and a click listener.
 */
public abstract class DubbingAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Kept by reference and shown as it stands; a new list comes in through setItems.
     */
    private ArrayList items;
    private OnItemClickListener listener;

    public DubbingAdapter(ArrayList items) {
        this.items = items;
    }

    public abstract int getLayoutId(int viewType);

    public abstract void bindItem(ViewHolder holder, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        // Redraws every row, since the adapter cannot tell what changed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bindItem(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because rows can move after binding; with no
                // listener set, a tap does nothing.
                if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A grid with no list yet shows no tiles.
        return items == null ? 0 : items.size();
    }
}
