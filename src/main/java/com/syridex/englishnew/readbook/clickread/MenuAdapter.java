/*
 * Feeds a RecyclerView with a table-of-contents list of three row kinds, using each item's type as
 * the view type so each row is inflated from a matching layout. Title rows show their text and a
 * page label, and post an Index event with the page number when clicked. Unit rows only show text,
 * and top rows bind nothing.
 */
package com.syridex.englishnew.readbook.clickread;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.websocket.CachedViewHolder;
import com.syridex.rx.EventBus2;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.readbook.clickread.geometry.Index;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {

    /**
     * type is matched against the three constants; pageIndex stays 0 when the two-argument
     * constructor is used.
     */
    public static class MenuItem {
        public static final int TYPE_TOP = 0;
        public static final int TYPE_UNIT = 1;
        public static final int TYPE_TITLE = 2;
        public int type;
        public String text;
        public int pageIndex;

        public MenuItem(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public MenuItem(int type, String text, int pageIndex) {
            this(type, text);
            this.pageIndex = pageIndex;
        }
    }

    private List<MenuItem> items;

    public MenuAdapter(List<MenuItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Because type is returned directly, RecyclerView reuses a row only for items of the same
        // type, so a unit row never carries a title row's click listener.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast holds.
        bindHolder((CachedViewHolder) holder, position);
    }

    public CachedViewHolder createHolder(ViewGroup parent, int viewType) {
        CachedViewHolder holder = null;
        // A view type outside the three constants leaves holder null.
        switch (viewType) {
            case MenuItem.TYPE_TOP:
                holder = new CachedViewHolder(LayoutInflater.from(MainApplication.context).inflate(R.layout.list_clickbook_menu_top, parent, false));
                break;
            case MenuItem.TYPE_UNIT:
                holder = new CachedViewHolder(LayoutInflater.from(MainApplication.context).inflate(R.layout.list_clickbook_menu_unit, parent, false));
                break;
            case MenuItem.TYPE_TITLE:
                holder = new CachedViewHolder(LayoutInflater.from(MainApplication.context).inflate(R.layout.list_clickbook_menu_title, parent, false));
                break;
        }
        return holder;
    }

    public void bindHolder(CachedViewHolder holder, int position) {
        final MenuItem item = items.get(position);
        switch (item.type) {
            case MenuItem.TYPE_UNIT:
                TextView textView1 = (TextView) holder.findCachedView(R.id.text);
                textView1.setText(item.text);
                break;
            case MenuItem.TYPE_TITLE:
                TextView textView = (TextView) holder.findCachedView(R.id.text);
                textView.setText(item.text);
                TextView pageTv = (TextView) holder.findCachedView(R.id.page_index);
                // The label is built from pageIndex as stored, with no offset.
                pageTv.setText("第" + item.pageIndex + "页");
                final int pageIndex = item.pageIndex;
                // The listener is set on every bind, so a recycled title row posts the page of its
                // current item, not its previous one.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus2.post(new Index(pageIndex));
                    }
                });
                break;
        }
    }
}
