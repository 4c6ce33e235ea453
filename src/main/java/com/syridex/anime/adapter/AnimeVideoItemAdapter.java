/*
 * Binds one grid cell in an episode list that mixes ad entries and episodes, told apart by the tt
 * field. Ad cells show a fixed cover and a configured name, and a click opens a web page taken
 * from the app config. Episode cells show the item's own cover and name. On click, an episode must
 * pass a daily-limit check; it is then counted in the cartoon report task and opened in a player
 * activity chosen by its play type. AnimeVideoRowAdapter creates one instance per row of up to
 * three entries.
 */
package com.syridex.anime.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.anime.R;
import com.syridex.anime.bean.AnimeDetail;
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
import com.syridex.corenew.user.report.CartoonReportTask;
import com.syridex.corenew.websocket.VipManager;
import com.syridex.vipkid.VipkidWapActivity;
import com.syridex.vipkid.VipkidWapFinalActivity;

import java.util.List;

public class AnimeVideoItemAdapter extends CommonAdapter<AnimeDetail.VideoBean> {

    private Context context;

    public AnimeVideoItemAdapter(Context context, List<AnimeDetail.VideoBean> items) {
        super(items);
        this.context = context;
    }

    private void updateItems(List<AnimeDetail.VideoBean> items) {}

    @Override public int getLayoutId(int position) {
        return R.layout.anime_item_grid_video;
    }

    @Override public void convert(ViewHolder holder, final AnimeDetail.VideoBean item, final int position, ViewGroup parent) {
        // Ad entry: its cover, name and target all come from a constant and
        // MainApplication.config.admain, never from the item itself.
        if (item.tt == HimiVideo.TT_VIPKID) {//广告
            SimpleDraweeView sdv_cover = holder.getView(R.id.anime_sdv_cover);
            sdv_cover.setImageURI("http://images.example/en/adres/vipkid/240_138.jpg");

            TextView tv_name = holder.getView(R.id.anime_tv_name);
            tv_name.setTypeface(FontUtils.getTypeface(context.getAssets()));
            tv_name.setText(MainApplication.config.admain.item_name);
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Analytics.onEvent(context, "vipkid_click_video");
                    // add_middle only decides which of the two web activities is opened; both
                    // receive the same url_item_video address.
                    if (MainApplication.config.admain.add_middle) {
                        Intent intent = new Intent(context, VipkidWapActivity.class);
                        intent.putExtra("url", MainApplication.config.admain.url_item_video);
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, VipkidWapFinalActivity.class);
                        intent.putExtra("url", MainApplication.config.admain.url_item_video);
                        context.startActivity(intent);
                    }

                }
            });
        } else if (item.tt == HimiVideo.TT_ITEM){//视频
            SimpleDraweeView sdv_cover = holder.getView(R.id.anime_sdv_cover);
            sdv_cover.setImageURI(item.getPic());

            TextView tv_name = holder.getView(R.id.anime_tv_name);
            tv_name.setTypeface(FontUtils.getTypeface(context.getAssets()));
            tv_name.setText(item.getName());
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // When checkDailyLimit returns false, only the VipDialog is shown. Nothing is
                    // logged, counted or opened.
                    if(!VipManager.checkDailyLimit("Limit_Cartoon")){
                        new VipDialog(context).show();
                    }else {
                        Analytics.onEvent(context, "island_cartoon_episode");
                        // The cast relies on the provider returning a CartoonReportTask for
                        // TYPE_CARTOON. The play is counted before its type is checked, so an
                        // unsupported play type is still counted.
                        CartoonReportTask animeReportTask = (CartoonReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_CARTOON);
                        animeReportTask.increment();
                        Intent intent = null;
                        // A switch on a String matches exact, case-sensitive values. Any other
                        // play value leaves intent null.
                        switch (item.getPlay()) {
                            case "web_player":
                                // Intents are built with the application context but started from
                                // the adapter's own context below.
                                intent = new Intent(context.getApplicationContext(), WebActivity.class);
                                // The web player needs only the page address. The two native
                                // players take the id, type and name instead.
                                intent.putExtra("url", item.getPlay_url());
                                break;
                            case "youku_player":
                                intent = new Intent(context.getApplicationContext(), HimiVideoActivity.class);
                                intent.putExtra("extra_id", item.getId());
                                intent.putExtra("extra_type", HimiVideo.TYPE_CARTOON);
                                intent.putExtra("extra_name", item.getName());
                                break;
                            case "aliyun_player":
                                intent = new Intent(context.getApplicationContext(), AliyunVideoActivity.class);
                                intent.putExtra("extra_id", item.getId());
                                intent.putExtra("extra_type", HimiVideo.TYPE_CARTOON);
                                intent.putExtra("extra_name", item.getName());
                                break;
                        }
                        // A null intent means the play type was not recognized, and a toast is
                        // shown instead of a launch.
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
