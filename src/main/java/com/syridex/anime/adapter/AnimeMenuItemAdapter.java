/*
 * Binds one cartoon entry per grid cell: the cover image, the episode count and the name in the
 * shared typeface, a divider image chosen by column, and a click that opens the detail screen.
 * AnimeMenuRowAdapter creates one instance per row of at most four entries, so positions here run
 * from 0 to 3 within that row.
 */
package com.syridex.anime.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.anime.R;
import com.syridex.anime.activity.AnimeDetailActivity;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.core.adapter.CommonAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.util.FontUtils;

import java.util.List;

public class AnimeMenuItemAdapter extends CommonAdapter<AnimeMenuData.CartoonBean> {

    /**
     * Used for string and asset lookups, for analytics and for starting the detail activity.
     */
    private Context context;

    public AnimeMenuItemAdapter(Context context, List<AnimeMenuData.CartoonBean> items) {
        super(items);
        this.context = context;
    }

    @Override public int getLayoutId(int position) {
        return R.layout.anime_item_grid_menu;
    }

    @Override public void convert(ViewHolder holder, final AnimeMenuData.CartoonBean item, final int position, ViewGroup parent) {
        SimpleDraweeView sdv_cover = holder.getView(R.id.anime_sdv_cover);
        sdv_cover.setImageURI(item.getPic());

        TextView tv_episodes = holder.getView(R.id.anime_tv_episodes);
        tv_episodes.setTypeface(FontUtils.getTypeface(context.getAssets()));
        // The count is turned into a string and passed as the argument of the anime_episodes
        // format resource.
        tv_episodes.setText(context.getString(R.string.anime_episodes, String.valueOf(item.getVideo_count())));

        TextView tv_name = holder.getView(R.id.anime_tv_name);
        tv_name.setTypeface(FontUtils.getTypeface(context.getAssets()));
        tv_name.setText(item.getName());

        //底部线
        int resId = R.drawable.anime_menu_bottom_line_2;
        // Picks the divider by column: column 0 gets line_1, column 3 gets line_3, and columns 1
        // and 2 get line_2. Every branch overwrites the initial value.
        switch (position % 4) {
            case 0:
                resId = R.drawable.anime_menu_bottom_line_1;
                break;
            case 3:
                resId = R.drawable.anime_menu_bottom_line_3;
                break;
            default:
                resId = R.drawable.anime_menu_bottom_line_2;
                break;
        }
        //最后一个动画特殊处理
        if (position == getCount() - 1) {
            resId = R.drawable.anime_menu_bottom_line_3;
        }
        ImageView iv_bottom_line = holder.getView(R.id.anime_iv_bottom_line);
        iv_bottom_line.setImageResource(resId);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Analytics.onEvent(context, "island_cartoon_series");
                Intent intent = new Intent(context,AnimeDetailActivity.class);
                // The whole bean goes in as the extra_data extra, so its type must be Serializable
                // or Parcelable for this putExtra overload to apply.
                intent.putExtra("extra_data", item);
                context.startActivity(intent);
            }
        });

    }
}
