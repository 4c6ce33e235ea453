/*
 * Groups rows the same way as the menu list, but for episodes: a header row, then rows of up to
 * three entries. Each row is shown in a GridView by its own AnimeVideoItemAdapter. Rows are
 * rebuilt from the caller's list in the constructor and on notifyDataSetChanged, and each row's
 * view type picks its layout.
 */
package com.syridex.anime.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.anime.R;
import com.syridex.anime.bean.AnimeDetail;
import com.syridex.core.adapter.CommonAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.util.AnimUtils;
import com.syridex.core.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画列表列表适配器
 */
public class AnimeVideoRowAdapter extends CommonAdapter<AnimeVideoRowAdapter.VideoRow> {

    private Context context;
    /**
     * Kept by reference, so notifyDataSetChanged regroups whatever the caller's list holds at the
     * time of the call.
     */
    private List<AnimeDetail.VideoBean> items;

    public AnimeVideoRowAdapter(Context context, List<AnimeDetail.VideoBean> items) {
        super(buildRows(items));
        this.context = context;
        this.items = items;
    }

    /**
     * Example: 7 entries give the header plus rows [0–2], [3–5] and [6]. An empty list leaves only
     * the header, and a null list throws on size().
     */
    private static List<VideoRow> buildRows(List<AnimeDetail.VideoBean> list) {
        List<VideoRow> videoRows = new ArrayList<>();
        videoRows.add(new VideoRow(VideoRow.TYPE_HEADER, null));//添加头
        int size = list.size();
        List<AnimeDetail.VideoBean> rowItems = null;
        for (int i = 0; i < size; i++) {
            if (i % 3 == 0) {//3个一行
                rowItems = new ArrayList<>();
                videoRows.add(new VideoRow(VideoRow.TYPE_ROW, rowItems));
            }
            rowItems.add(list.get(i));
        }

        return videoRows;
    }


    @Override
    public void notifyDataSetChanged() {
        // Regroups the stored list and passes the result to setItems instead of calling the base
        // method.
        setItems(buildRows(items));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @Override
    public int getLayoutId(int position) {
        // The header uses the same layout as the menu list header. Content rows use the video
        // content layout.
        return getItemViewType(position) == VideoRow.TYPE_HEADER ?
                R.layout.anime_item_list_header : R.layout.anime_item_list_video_content;
    }

    @Override
    public void convert(ViewHolder holder, VideoRow item, int position, ViewGroup parent) {
        if (VideoRow.TYPE_ROW == getItemViewType(position)) {//内容
            GridView rv_menu_row = holder.getView(R.id.anime_rv_menu_row);
            // A fresh item adapter on each bind stops a recycled row view from showing a previous
            // group's entries.
            rv_menu_row.setAdapter(new AnimeVideoItemAdapter(context, item.items));
        } else {//骆驼头部
            SimpleDraweeView sdv_tree = holder.getView(R.id.anime_tree);
            ImageLoader.loadResource(sdv_tree, R.mipmap.desert_tree);

            SimpleDraweeView sdv_luotuo = holder.getView(R.id.anim_luotuo);
            ImageLoader.loadResource(sdv_luotuo, R.mipmap.desert_luotuo);
            // The header images are reloaded and the move animation is restarted on each bind of
            // the header view.
            AnimUtils.startMoveAnimation(0, 200, 9000, sdv_luotuo);
        }
    }


    public static class VideoRow {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ROW = 1;
        public static final int TYPE_FOOTER = 2;
        public int viewType;
        public List<AnimeDetail.VideoBean> items;

        public VideoRow(int viewType, List<AnimeDetail.VideoBean> items) {
            this.viewType = viewType;
            this.items = items;
        }
    }
}
