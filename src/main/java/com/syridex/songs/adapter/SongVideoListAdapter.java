/*
 * Shows an album's episodes as a vertical list with the same animated header as the album list.
 * Each later row holds a grid of up to three episodes. buildRows groups the episode list into
 * VideoRow objects at construction and on every notifyDataSetChanged call. Each row's type decides
 * its layout and binding, and every content row gets its own SongVideoGridAdapter over that row's
 * slice.
 */
package com.syridex.songs.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.syridex.core.adapter.CommonAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.util.AnimUtils;
import com.syridex.songs.R;
import com.syridex.songs.bean.SongDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑分集列表适配器
 */
public class SongVideoListAdapter extends CommonAdapter<SongVideoListAdapter.VideoRow> {

    private Context context;
    /**
     * Holds the same reference the caller passed, so a rebuild in notifyDataSetChanged reads the
     * list's current contents.
     */
    private List<SongDetail.VideoBean> videos;

    public SongVideoListAdapter(Context context, List<SongDetail.VideoBean> videos) {
        super(buildRows(videos));
        this.context = context;
        this.videos = videos;
    }

    /**
     * After the leading header, a content row opens at each index divisible by three. For 7 videos
     * this gives header, [0–2], [3–5], [6], four rows in all, and for no videos only the header.
     * Index 0 always opens a row, so rowSongs is set before the first add.
     */
    private static List<VideoRow> buildRows(List<SongDetail.VideoBean> videos) {
        List<VideoRow> rows = new ArrayList<>();
        rows.add(new VideoRow(VideoRow.TYPE_HEADER, null));
        int songsSize = videos.size();
        List<SongDetail.VideoBean> rowSongs = null;
        for (int i = 0; i < songsSize; i++) {
            if (i % 3 == 0) {
                rowSongs = new ArrayList<>();
                rows.add(new VideoRow(VideoRow.TYPE_CONTENT, rowSongs));
            }
            rowSongs.add(videos.get(i));
        }
        return rows;
    }

    @Override
    public void notifyDataSetChanged() {
        // The grouping is redone from scratch so the rows match the list's current size.
        setItems(buildRows(videos));
    }

    @Override
    public int getViewTypeCount() {
        // Only header and content rows are built, as types 0 and 1, and Android needs each view
        // type to be below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((VideoRow) getItem(position)).type;
    }

    @Override
    public int getLayoutId(int position) {
        int type = getItemViewType(position);
        if (VideoRow.TYPE_HEADER == type) {
            return R.layout.song_item_list_header;
        }
        // Content rows use a video layout that still holds its grid under song_rv_menu_row.
        return R.layout.song_item_list_video_content;
    }

    @Override
    public void convert(ViewHolder holder, VideoRow item, int position, ViewGroup parent) {
        int type = getItemViewType(position);
        if (VideoRow.TYPE_CONTENT == type) {
            GridView rv = (GridView) holder.getView(R.id.song_rv_menu_row);
            // Each bind creates a new grid adapter for the row's slice of up to three videos.
            rv.setAdapter(new SongVideoGridAdapter(context, item.videos));
        } else {
            // The header animations restart every time the header row is bound.
            AnimUtils.floatAnimation(0, 20, 2000, holder.getView(R.id.songs_statelite));
            AnimUtils.floatAnimation(10, -10, 1800, holder.getView(R.id.songs_star));
            AnimUtils.floatAnimation(15, -5, 2200, holder.getView(R.id.songs_himi));
            AnimUtils.scaleAnimation(1, 1.3f, 300, holder.getView(R.id.songs_rocket_fire));
        }
    }

    public static class VideoRow {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_CONTENT = 1;
        public static final int TYPE_EXTRA = 2;
        public int type;
        public List<SongDetail.VideoBean> videos;

        public VideoRow(int type, List<SongDetail.VideoBean> videos) {
            this.type = type;
            this.videos = videos;
        }
    }
}
