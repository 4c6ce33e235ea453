/*
 * Binds a list of books to shelf tiles, showing each book's cover image and title. setData swaps
 * in a new list and redraws every tile. Taps on a tile go to the listener given to
 * setOnItemClickListener, together with the tile's adapter position at the moment of the tap.
 */
package com.syridex.picbooknew.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.util.ImageLoader;
import com.syridex.picbook.bean.JZBooks;
import com.syridex.picbooknew.R;

import java.util.ArrayList;

/**
 * Book tiles of the shelf: cover and title.
 */
public class BookAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    private ArrayList<JZBooks.JZBook> books;
    private OnItemClickListener listener;

    public BookAdapter(ArrayList<JZBooks.JZBook> books) {
        this.books = books;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept as given, not copied, so later changes to it show only after another notify
     * call.
     */
    public void setData(ArrayList<JZBooks.JZBook> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pb_item_book, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not when the holder is created, because a
                // holder is reused for different rows; with no listener set the tap is ignored.
                if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JZBooks.JZBook book = books.get(position);
        ImageLoader.display(book.cover, holder.getImageView(R.id.iv_cover));
        holder.setText(R.id.tv_title, book.title);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter built with null shows nothing until setData.
        return books == null ? 0 : books.size();
    }
}
