/*
 * Shows one weekly learning report for the date passed in the "date" extra. loadReport fetches a
 * WeeklyDetail with action weekly_detail, and showReport fills the text views, revealing a task
 * line only when its count is nonzero. The share button opens a ShareDialog whose share(plat)
 * calls shareTo. shareTo fetches a ShareInfo with action share_weekly on first use and caches it
 * for later shares. weekDate feeds both requests, and onActivityResult forwards results to
 * UMShareAPI so the share flow can complete.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syridex.core.analytics.Analytics;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.bean.ShareInfo;
import com.syridex.corenew.dialog.ShareDialog;
import com.syridex.corenew.websocket.ShareHelper;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.download.PlainRequest;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.bean.WeeklyDetail;
import com.syridex.rx.ResponseCallback;
import com.syridex.util.LayoutInflaterProvider;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WeeklyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the report loads; showReport reads it only after a null check in loadReport.
     */
    private WeeklyDetail weeklyDetail;
    /**
     * Sent as "date" when loading and as "weekly_id" when sharing.
     */
    private String weekDate;
    /**
     * Used only to log the push-open analytics event.
     */
    private boolean fromPush;

    private TextView ctimeView;
    private TextView intervalView;
    private TextView praiseView;
    private TextView dianduView;
    private TextView kouyuView;
    private TextView waijiaoView;
    private TextView fenjiView;
    private TextView peiyinView;
    private TextView cartoonView;
    private TextView songView;

    private ShareDialog shareDialog;
    /**
     * Cached share content. Once it is set, later shares skip the request; a null response leaves
     * it unset, so the next tap tries again.
     */
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weekDate = getIntent().getStringExtra("date");
        fromPush = getIntent().getBooleanExtra("fromPush", false);

        if (fromPush) {
            Analytics.onEvent(this, "push_open_weekreport");
        }

        // A missing or empty date sends no request, and the views keep their layout defaults.
        if (!TextUtils.isEmpty(weekDate)) {
            // showReport writes to the fields that initViews assigns, so those must be set before
            // a result arrives.
            loadReport();
        }

    }

    @Override
    protected void initViews() {
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.btn_share).setOnClickListener(this);

        ctimeView = (TextView) findViewById(R.id.tv_ctime);
        intervalView = (TextView) findViewById(R.id.tv_interval);

        praiseView = (TextView) findViewById(R.id.tv_praise);

        dianduView = (TextView) findViewById(R.id.tv_task_diandu);
        kouyuView = (TextView) findViewById(R.id.tv_task_kouyu);
        waijiaoView = (TextView) findViewById(R.id.tv_task_waijiao);
        fenjiView = (TextView) findViewById(R.id.tv_task_fenji);
        peiyinView = (TextView) findViewById(R.id.tv_task_peiyin);
        cartoonView = (TextView) findViewById(R.id.tv_task_cartoon);
        songView = (TextView) findViewById(R.id.tv_task_song);

        createShareDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weekly_detail;
    }

    private void createShareDialog() {

        // Routes the chosen platform to shareTo, which supplies the real share content instead of
        // the dialog's text.
        shareDialog = new ShareDialog(WeeklyDetailActivity.this, "周报分享",
                LayoutInflaterProvider.getString(R.string.share_content), false) {

            @Override
            public void share(SHARE_MEDIA plat) {
                shareTo(plat);
            }
        };

    }

    private void loadReport() {
        // Fetches the report with action weekly_detail. A null result leaves the views unfilled,
        // and showReport fills them when the result is not null.
        PlainRequest.create(this, HttpRequestBuilder.TYPE_GET, ApiConfig.DIANDU_URL)
                .setType(new com.google.gson.reflect.TypeToken<WeeklyDetail>() {
                }.getType())
                .setParams("action", "weekly_detail", "date", weekDate)
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        onResult((WeeklyDetail) object);
                    }

                    public void onResult(WeeklyDetail data) {
                        // Passes the data to the base callback's onSuccess before storing it.
                        super.onSuccess(data);
                        weeklyDetail = data;

                        if (weeklyDetail != null) {
                            showReport();
                        }
                    }
                });

    }

    private void showReport() {
        ctimeView.setText(weeklyDetail.ctime);
        // The interval reads as begin, a dash, then end, for example 2 and 8 giving "2 — 8".
        intervalView.setText(weeklyDetail.date_begin + " — " + weeklyDetail.date_end);

        praiseView.setText("兹表扬" + weeklyDetail.name + "同学在本周完成了以下任务：");

        // Each task line is made visible only when its count is nonzero. Lines are never hidden
        // here, so a zero leaves the visibility the layout gives it.
        if (weeklyDetail.diandu_audio_time != 0) {
            dianduView.setVisibility(View.VISIBLE);
            dianduView.setText("完成" + weeklyDetail.diandu_audio_time + "个音频点读");
        }

        if (weeklyDetail.quiz_count != 0) {
            kouyuView.setVisibility(View.VISIBLE);
            kouyuView.setText("口语评测" + weeklyDetail.quiz_count + "次");
        }
        if (weeklyDetail.translate_time != 0) {
            waijiaoView.setVisibility(View.VISIBLE);
            waijiaoView.setText("进行" + weeklyDetail.translate_time + "次外教对话");
        }

        if (weeklyDetail.reading_learn_books != 0) {
            fenjiView.setVisibility(View.VISIBLE);
            fenjiView.setText("阅读" + weeklyDetail.reading_learn_books + "本书");
        }

        // The dubbing count is added only inside this branch. For example, videos 3 and dubbings 2
        // give "观看3个视频, 完成2个配音", while videos 0 and dubbings 5 show no line at all.
        if (weeklyDetail.dubbing_video_time != 0) {
            peiyinView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            builder.append("观看" + weeklyDetail.dubbing_video_time + "个视频");
            if (weeklyDetail.dubbing_dubbing_time != 0) {
                builder.append(", 完成" + weeklyDetail.dubbing_dubbing_time + "个配音");
            }
            peiyinView.setText(builder.toString());
        }

        if (weeklyDetail.cartoon_video_time != 0) {
            cartoonView.setVisibility(View.VISIBLE);
            cartoonView.setText("观看" + weeklyDetail.cartoon_video_time + "部动画片");
        }

        if (weeklyDetail.song_video_time != 0) {
            songView.setVisibility(View.VISIBLE);
            songView.setText("观看" + weeklyDetail.song_video_time + "首儿歌");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back only cancels pending requests.
            case R.id.btn_back:
                cancelRequests();
                break;
            case R.id.btn_share:
                shareDialog.show();
                break;
        }
    }


    private void shareTo(final SHARE_MEDIA plat) {
        Analytics.onEvent(WeeklyDetailActivity.this, "share_zhoubao_click");
        // With cached content the share goes out at once, with no request.
        if (shareInfo != null) {
            ShareHelper.share2(WeeklyDetailActivity.this, plat, shareInfo.title, shareInfo.content, shareInfo.share_link, 3);
            return;
        }

        PlainRequest.create(this, HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                .setType(new com.google.gson.reflect.TypeToken<ShareInfo>() {
                }.getType())
                .setParams("action", "share_weekly", "weekly_id", weekDate)
                .subscribe(new ResponseCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        onResult((ShareInfo) object);
                    }

                    public void onResult(ShareInfo data) {
                        super.onSuccess(data);
                        shareInfo = data;
                        // A null response shares nothing and caches nothing.
                        if (shareInfo != null) {
                            ShareHelper.share2(WeeklyDetailActivity.this, plat, shareInfo.title, shareInfo.content, shareInfo.share_link, 3);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on to UMShareAPI, which needs it to finish share flows that return to
        // this screen through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
