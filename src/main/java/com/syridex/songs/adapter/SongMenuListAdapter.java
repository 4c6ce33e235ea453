/*
 * Shows the album list as a vertical list whose first row is an animated header. Each later row
 * holds a grid of up to four albums. buildRows splits the song list into MenuRow objects, both at
 * construction and whenever notifyDataSetChanged is called. The type of each row picks both its
 * layout and how convert binds it, and each content row gets its own SongMenuGridAdapter over that
 * row's slice.
 */
package com.syridex.songs.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.syridex.core.adapter.CommonAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.util.AnimUtils;
import com.syridex.songs.R;
import com.syridex.songs.bean.SongMenuData;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑列表内容适配器
 */
public class SongMenuListAdapter extends CommonAdapter<SongMenuListAdapter.MenuRow> {

    private Context context;
    /**
     * Holds the same list reference the caller passed, so changes the caller makes to it show up
     * once notifyDataSetChanged rebuilds the rows.
     */
    private List<SongMenuData.SongsBean> songs;

    public SongMenuListAdapter(Context context, List<SongMenuData.SongsBean> songs) {
        super(buildRows(songs));
        this.context = context;
        this.songs = songs;
    }

    /**
     * The header row always comes first, and a new content row starts at every index divisible by
     * four. For 10 songs this gives header, [0–3], [4–7], [8–9], four rows in all, while an empty
     * list gives only the header. rowSongs is never null when added to, because index 0 always
     * opens a row.
     */
    private static List<MenuRow> buildRows(List<SongMenuData.SongsBean> songs) {
        List<MenuRow> rows = new ArrayList<>();
        rows.add(new MenuRow(MenuRow.TYPE_HEADER, null));
        int songsSize = songs.size();
        List<SongMenuData.SongsBean> rowSongs = null;
        for (int i = 0; i < songsSize; i++) {
            if (i % 4 == 0) {
                rowSongs = new ArrayList<>();
                rows.add(new MenuRow(MenuRow.TYPE_CONTENT, rowSongs));
            }
            rowSongs.add(songs.get(i));
        }
        return rows;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds from the stored list rather than the rows already held, so the grouping follows
        // any additions or removals.
        setItems(buildRows(songs));
    }

    @Override
    public int getViewTypeCount() {
        // buildRows produces only types 0 and 1, and Android needs each view type to be below this
        // count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((MenuRow) getItem(position)).type;
    }

    @Override
    public int getLayoutId(int position) {
        int type = getItemViewType(position);
        if (MenuRow.TYPE_HEADER == type) {
            return R.layout.song_item_list_header;
        }
        return R.layout.song_item_list_menu_content;
    }

    @Override
    public void convert(ViewHolder holder, MenuRow item, int position, ViewGroup parent) {
        int type = getItemViewType(position);
        if (MenuRow.TYPE_CONTENT == type) {
            GridView rv = (GridView) holder.getView(R.id.song_rv_menu_row);
            // A new grid adapter is created on every bind, even when the row view is reused.
            rv.setAdapter(new SongMenuGridAdapter(context, item.songs));
        } else {
            // The header views are animated each time the header row is bound, not just once.
            AnimUtils.floatAnimation(0, 20, 2000, holder.getView(R.id.songs_statelite));
            AnimUtils.floatAnimation(10, -10, 1800, holder.getView(R.id.songs_star));
            AnimUtils.floatAnimation(15, -5, 2200, holder.getView(R.id.songs_himi));
            AnimUtils.scaleAnimation(1, 1.3f, 300, holder.getView(R.id.songs_rocket_fire));
        }
    }

    public static class MenuRow {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_CONTENT = 1;
        public static final int TYPE_EXTRA = 2;
        public int type;
        public List<SongMenuData.SongsBean> songs;

        public MenuRow(int type, List<SongMenuData.SongsBean> songs) {
            this.type = type;
            this.songs = songs;
        }
    }
}
