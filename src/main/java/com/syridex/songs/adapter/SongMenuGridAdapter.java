/*
 * Binds each song album into one grid cell and routes taps by episode count. convert fills in the
 * cover, a formatted episode-count label and the name, and picks a divider image from the cell's
 * position. It then attaches a click listener that holds the bound bean. A single-episode album
 * opens its play URL in WebActivity, and any other count opens SongDetailActivity with the whole
 * bean.
 */
package com.syridex.songs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.activity.WebActivity;
import com.syridex.core.adapter.CommonAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.util.FontUtils;
import com.syridex.songs.R;
import com.syridex.songs.activity.SongDetailActivity;
import com.syridex.songs.bean.SongMenuData;

import java.util.List;

public class SongMenuGridAdapter extends CommonAdapter<SongMenuData.SongsBean> {

    /**
     * Used to load the typeface from assets, to format the label string and, inside the click
     * listener, to start activities.
     */
    private Context context;

    public SongMenuGridAdapter(Context context, List<SongMenuData.SongsBean> songs) {
        super(songs);
        this.context = context;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.song_item_grid_menu;
    }

    @Override
    public void convert(ViewHolder holder, final SongMenuData.SongsBean song, int position, ViewGroup parent) {
        ((SimpleDraweeView) holder.getView(R.id.song_sdv_cover)).setImageURI(song.getPic());
        TextView episodes = (TextView) holder.getView(R.id.song_tv_episodes);
        // The typeface is fetched again every time a cell is bound.
        episodes.setTypeface(FontUtils.getTypeface(context.getAssets()));
        episodes.setText(context.getString(R.string.song_episodes, String.valueOf(song.getVideo_count())));
        TextView name = (TextView) holder.getView(R.id.song_tv_name);
        name.setTypeface(FontUtils.getTypeface(context.getAssets()));
        name.setText(song.getName());
        int lineRes = R.drawable.song_menu_bottom_line_2;
        switch (position % 4) {
            case 0:
                lineRes = R.drawable.song_menu_bottom_line_1;
                break;
            case 3:
                lineRes = R.drawable.song_menu_bottom_line_3;
                break;
            default:
                break;
        }
        ((ImageView) holder.getView(R.id.song_iv_bottom_line)).setImageResource(lineRes);
        // The listener is replaced on each bind, so a reused cell acts on the song it currently
        // shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an episode count of exactly one is treated as audio. Zero or more than one
                // both take the detail route.
                if (song.getVideo_count() == 1) {//音频
                    Analytics.onEvent(context, "island_songs_audio");
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", song.getPlay_url());
                    context.startActivity(intent);
                } else {
                    Analytics.onEvent(context, "island_songs_group");//分集
                    Intent intent = new Intent(context, SongDetailActivity.class);
                    // The detail screen receives the whole bean under "extra_data" rather than an
                    // id.
                    intent.putExtra("extra_data", song);
                    context.startActivity(intent);
                }
            }
        });
    }

}
