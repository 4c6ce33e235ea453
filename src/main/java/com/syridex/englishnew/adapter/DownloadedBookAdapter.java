/*
 * Lists the stored textbooks, then one extra row at index books.size() for adding books. That row
 * posts OpenBookListEvent on the bus, while taps on a book row or its delete button go to the
 * listener with the row's current position. A non-null list shows its book count plus one rows, so
 * an empty list still shows the add row.
 */
package com.syridex.englishnew.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.util.ImageLoader;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.bean.BookListData.BookBean;
import com.syridex.englishnew.msg.OpenBookListEvent;
import com.syridex.rx.EventBus;

import java.util.List;

/**
 * The stored textbooks: cover and name (a tap opens the book) and a delete button, then a last row
 * that adds books from the catalogue.
 */
public class DownloadedBookAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnBookActionListener {
        void onDeleteClick(int position);

        void onBookClick(int position);
    }

    /**
     * View type of the extra last row; book rows use 0.
     */
    private static final int TYPE_ADD = 1;
    private final List<BookBean> books;
    private OnBookActionListener listener;

    public DownloadedBookAdapter(List<BookBean> books) {
        this.books = books;
    }

    public void setOnBookActionListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index just past the last book is the add row; with 3 books, that is position 3.
        return position == books.size() ? TYPE_ADD : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_ADD
                ? R.layout.list_item_add_book : R.layout.list_item_downloaded_book, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The same check as getItemViewType, so the add row never reads from books.
        if (position == books.size()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new OpenBookListEvent());
                }
            });
            return;
        }
        BookBean book = books.get(position);
        if (book.icon != null) ImageLoader.display(book.icon, holder.getImageView(R.id.cover));
        holder.setText(R.id.tv_name, book.item_name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, since a delete shifts the rows below; with no
                // listener set, taps are ignored.
                if (listener != null) listener.onBookClick(holder.getAdapterPosition());
            }
        });
        holder.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter only reports the delete, and removing the book and refreshing the
                // list is left to the listener.
                if (listener != null) listener.onDeleteClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, not even the add row.
        return books == null ? 0 : books.size() + 1;
    }
}
