/*
 * Binds one episode into a grid cell in one of two ways, chosen by comparing the bean's tt field
 * with two HimiVideo constants. The first way shows a fixed cover and a label from the app-wide
 * config, and a tap opens a configured web page. The second shows the episode's own cover and
 * name; a tap checks a daily limit, records the play and launches a player activity chosen from
 * the episode's play string. For a bean that matches neither constant, this adapter sets no image,
 * text or listener.
 */
package com.syridex.songs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.HimiVideoActivity;
import com.syridex.core.bean.HimiVideo;
import com.syridex.core.activity.WebActivity;
import com.syridex.core.adapter.CommonAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.util.FontUtils;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.dialog.VipDialog;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.report.SongReportTask;
import com.syridex.corenew.websocket.VipManager;
import com.syridex.songs.R;
import com.syridex.songs.bean.SongDetail;
import com.syridex.vipkid.VipkidWapActivity;
import com.syridex.vipkid.VipkidWapFinalActivity;

import java.util.List;

public class SongVideoGridAdapter extends CommonAdapter<SongDetail.VideoBean> {

    /**
     * Used to read assets and start activities. Player intents are built on the application
     * context but are still started from this one.
     */
    private Context context;

    public SongVideoGridAdapter(Context context, List<SongDetail.VideoBean> videos) {
        super(videos);
        this.context = context;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.song_item_grid_video;
    }

    @Override
    public void convert(ViewHolder holder, final SongDetail.VideoBean video, int position, ViewGroup parent) {
        if (video.tt == HimiVideo.TT_VIPKID) {
            ((SimpleDraweeView) holder.getView(R.id.song_sdv_cover)).setImageURI("http://static.example/images/240_138.jpg");
            TextView index = (TextView) holder.getView(R.id.song_tv_index);
            index.setTypeface(FontUtils.getTypeface(context.getAssets()));
            // The label and the target URL both come from the shared MainApplication.config.admain
            // object, so every cell of this kind shows the same text and opens the same page.
            index.setText(MainApplication.config.admain.item_name);

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(context, "vipkid_click_video");
                    // The add_middle flag picks which of two web activities opens the configured
                    // URL. The same "url" extra is passed either way.
                    if (MainApplication.config.admain.add_middle){
                        Intent intent = new Intent(context, VipkidWapActivity.class);
                        intent.putExtra("url", MainApplication.config.admain.url_item_video);
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, VipkidWapFinalActivity.class);
                        intent.putExtra("url", MainApplication.config.admain.url_item_video);
                        context.startActivity(intent);
                    }
                }
            });
        }else if (video.tt == HimiVideo.TT_ITEM){
            ((SimpleDraweeView) holder.getView(R.id.song_sdv_cover)).setImageURI(video.getPlay_pic());
            TextView index = (TextView) holder.getView(R.id.song_tv_index);
            index.setTypeface(FontUtils.getTypeface(context.getAssets()));
            index.setText(video.getName());

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the "Limit_Songs" check fails, only the VIP dialog appears, with no
                    // analytics event, no report count and no playback.
                    if (!VipManager.checkDailyLimit("Limit_Songs")) {
                        VipDialog dialog = new VipDialog(context);
                        dialog.show();
                    } else {
                        Analytics.onEvent(context, "island_songs_audio");
                        ((SongReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_SONG)).increment();
                        Intent intent = null;
                        // Three play strings map to activities. The first two pass id, type and
                        // name extras, while "web_player" passes only the play URL. Any other
                        // string leaves intent null.
                        switch (video.getPlay()) {
                            case "aliyun_player":
                                intent = new Intent(context.getApplicationContext(), AliyunVideoActivity.class);
                                intent.putExtra("extra_id", video.getId());
                                intent.putExtra("extra_type", HimiVideo.TYPE_SONGS);
                                intent.putExtra("extra_name", video.getName());
                                break;
                            case "youku_player":
                                intent = new Intent(context.getApplicationContext(), HimiVideoActivity.class);
                                intent.putExtra("extra_id", video.getId());
                                intent.putExtra("extra_type", HimiVideo.TYPE_SONGS);
                                intent.putExtra("extra_name", video.getName());
                                break;
                            case "web_player":
                                intent = new Intent(context.getApplicationContext(), WebActivity.class);
                                intent.putExtra("url", video.getPlay_url());
                                break;
                        }
                        // Unknown play types end here with a toast, and no activity is started.
                        if (intent == null) {
                            ToastUtil.show("不支持的视频类型");
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
