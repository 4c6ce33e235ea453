/*
 * Shows textbook rows and the config's promotion row. Taps become either opening a book or posting
 * download and cancel events on the bus. Download state lives on each BookBean; bindState draws
 * the button and progress bar from the bean's status and percentage. refreshVisibleItems redraws
 * only those parts of a row on screen, finding the holder through the row view's tag. While a book
 * downloads, each bind posts the row's current position.
 */
package com.syridex.englishnew.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.syridex.core.CoreApplication;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.util.ImageLoader;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.bean.BookListData.BookBean;
import com.syridex.englishnew.msg.BookDownloadEvent;
import com.syridex.englishnew.msg.BookCancelEvent;
import com.syridex.englishnew.msg.BookPositionEvent;
import com.syridex.englishnew.readbook.player.ReadBookUtils;
import com.syridex.rx.EventBus;
import com.syridex.vipkid.VipkidWapActivity;
import com.syridex.vipkid.VipkidWapFinalActivity;

import java.util.List;

/**
 * Textbook rows: cover, name and a button that downloads the book, cancels its download (showing the
 * progress) or opens it once downloaded; a tap on the row opens the book (or offers preview and
 * download). Rows of recommended books carry a tag. A TYPE_VIPKID row is the config's promotion.
 */
public class BookListAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final Context context;
    private final List<BookBean> books;
    /**
     * True shows the recommendation tag on every book row of this list.
     */
    private final boolean recommended;

    public BookListAdapter(Context context, List<BookBean> books) {
        this(context, books, false);
    }

    public BookListAdapter(Context context, List<BookBean> books, boolean recommended) {
        this.context = context;
        this.books = books;
        this.recommended = recommended;
    }

    @Override
    public int getItemViewType(int position) {
        // A book's own type picks the row layout, so promotion rows and book rows are recycled
        // apart.
        return books.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(viewType == BookBean.TYPE_VIPKID
                ? R.layout.list_item_book_vipkid : R.layout.list_item_book, parent, false);
        ViewHolder holder = new ViewHolder(row);
        // The tag lets refreshVisibleItems get the holder back from a row view.
        row.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BookBean book = books.get(position);
        if (book.type == BookBean.TYPE_VIPKID) {
            // Promotion rows take their name, link and target screen from config.admain, which
            // must be loaded by the time they bind.
            holder.setText(R.id.tv_name, CoreApplication.config.admain.item_name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(context, "vipkid_click_diandu");
                    // add_middle chooses which of the two web screens opens the promotion link.
                    Intent intent = new Intent(context, CoreApplication.config.admain.add_middle
                            ? VipkidWapActivity.class : VipkidWapFinalActivity.class);
                    context.startActivity(intent.putExtra("url", CoreApplication.config.admain.url_item_diandu));
                }
            });
            // Promotion rows have no cover, tag or download button, so the book binding below is
            // skipped.
            return;
        }
        if (book.icon != null) ImageLoader.display(book.icon, holder.getImageView(R.id.cover));
        holder.setText(R.id.tv_name, book.item_name);
        holder.setVisibility(R.id.tv_tag, recommended ? View.VISIBLE : View.GONE);
        bindState(holder, book);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row opens the book at the position it holds at tap time.
                ReadBookUtils.openBook(book, context, holder.getAdapterPosition());
            }
        });
        holder.getView(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, as rows can move after binding. The status
                // then decides: downloaded opens the book, downloading posts a cancel, and
                // anything else requests a download.
                int at = holder.getAdapterPosition();
                if (book.download_status == BookBean.STATUS_DOWNLOADED) {
                    ReadBookUtils.openBook(book, context, at);
                } else if (book.download_status == BookBean.STATUS_DOWNLOADING) {
                    EventBus.getDefault().post(new BookCancelEvent(at, book));
                } else {
                    EventBus.getDefault().post(new BookDownloadEvent(at, book));
                }
            }
        });
        // a running download reports to this row from now on
        if (book.download_status == BookBean.STATUS_DOWNLOADING) {
            // Posted on every bind, so after scrolling or a list change the latest position of the
            // row is sent.
            EventBus.getDefault().post(new BookPositionEvent(position, book));
        }
    }

    private void bindState(ViewHolder holder, BookBean book) {
        // While downloading, the button shows the percentage, so progress 42 shows "42%" with the
        // bar at 42. Once downloaded it shows "打开" (open), and otherwise "下载" (download); the bar
        // is visible only while downloading.
        boolean downloading = book.download_status == BookBean.STATUS_DOWNLOADING;
        ProgressBar progress = holder.getView(R.id.progress);
        progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        progress.setProgress(book.download_progress);
        holder.setText(R.id.btn_download, downloading ? book.download_progress + "%"
                : book.download_status == BookBean.STATUS_DOWNLOADED ? "打开" : "下载");
    }

    /** Redraws the download state of a row on screen in place; a row off screen is redrawn when bound. */
    public void refreshVisibleItems(int position, LinearLayoutManager layoutManager) {
        // findViewByPosition returns null for a row off screen, which then falls to
        // notifyItemChanged and is rebound when it scrolls in.
        View row = layoutManager.findViewByPosition(position);
        // Promotion rows lack the progress views, so they are rebound in full instead.
        if (row != null && books.get(position).type != BookBean.TYPE_VIPKID) {
            bindState((ViewHolder) row.getTag(), books.get(position));
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return books == null ? 0 : books.size();
    }
}
