/*
 * Loads one dubbing video by the "id" extra and shows its title, English line and meaning. It then
 * starts the video and counts a watched video in the dubbing report. The record button toggles the
 * shared speech evaluator: the first tap pauses the video and evaluates the child reading the
 * English line, and a second tap stops it. A final result becomes a score, which is shown and
 * counted as a dubbing; destroying the screen cancels any evaluation still running.
 */
package com.syridex.dubbingnew.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.ise.parser.ResultParser;
import com.syridex.core.util.IflySpeechHelper;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.report.DubbingReportTask;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.dubbing.bean.DubbingDetail;
import com.syridex.dubbingnew.AppResources;
import com.syridex.rx.ResponseCallback;

/**
 * One video of an album (extra "id"): it plays once loaded, and the child dubs its line; the
 * evaluator scores the recording. Videos watched and dubbings made count in the dubbing report.
 */
public class DubbingDetailActivity extends BaseActivity {

    /**
     * Null until the request succeeds; record reads its English line.
     */
    private DubbingDetail detail;
    private VideoView videoView;
    private TextView recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(AppResources.layout.activity_dubbing_detail);
        videoView = findView(AppResources.id.video_view);
        recordButton = findView(AppResources.id.btn_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
    }

    @Override
    protected void loadData() {
        // A missing id extra sends id 0, and a loading indicator shows while the request runs.
        addRequest(HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_GET, ApiConfig.DUBBING_URL).setType(new TypeToken<DubbingDetail>() {
        }.getType()).setParams("action", "dubbing_detail", "id", String.valueOf(getIntent().getIntExtra("id", 0)))
                .subscribe(new ResponseCallback<DubbingDetail>() {
                    @Override
                    public void onSuccess(DubbingDetail result) {
                        show(result);
                    }
                }.setShowLoading(true)));
    }

    private void show(DubbingDetail result) {
        detail = result;
        ((TextView) findView(AppResources.id.title)).setText(result.title);
        ((TextView) findView(AppResources.id.tv_en)).setText(result.en);
        ((TextView) findView(AppResources.id.tv_cn)).setText(result.cn);
        // The record button is shown only here, once detail is set for record to read.
        recordButton.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(result.video_url));
        videoView.start();
        ((DubbingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_DUBBING)).incrementVideo();
    }

    /** Starts the recording of the line, or ends it when it runs. */
    private void record() {
        // The evaluator is static and created on first use; the second check returns when it could
        // not be created.
        if (IflySpeechHelper.evaluator == null) IflySpeechHelper.initEvaluator();
        if (IflySpeechHelper.evaluator == null) return;
        // A tap while evaluating ends the speech, and the final result then arrives through
        // onResult.
        if (IflySpeechHelper.evaluator.isEvaluating()) {
            IflySpeechHelper.evaluator.stopEvaluating();
            return;
        }
        // The video pauses while the child speaks and is not restarted here.
        videoView.pause();
        // "完成" (done) tells the child that the next tap finishes the recording.
        recordButton.setText("完成");
        IflySpeechHelper.evaluator.startEvaluating(detail.en, null, new EvaluatorListener() {
            @Override
            public void onResult(EvaluatorResult result, boolean end) {
                // Partial and empty results are skipped, so only the last, non-empty result is
                // scored and each recording counts once.
                if (!end || TextUtils.isEmpty(result.getResultString())) return;
                int score = IflySpeechHelper.calculateScore(new ResultParser().parse(result.getResultString()));
                ((TextView) findView(AppResources.id.tv_score)).setText(score + "分");
                ((DubbingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_DUBBING)).incrementDubbing();
            }

            @Override
            public void onError(SpeechError error) {
                // An error sets the label back to "录音" (record) and asks the child to try again.
                recordButton.setText("录音");
                ToastUtil.show("评测失败，请再试一次...");
            }

            @Override
            public void onEndOfSpeech() {
                // The label returns to "录音" (record) when speech ends, which can be before the
                // score arrives.
                recordButton.setText("录音");
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onEvent(int type, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The evaluator is static and outlives this screen, so a running evaluation is cancelled
        // before the screen goes away.
        if (IflySpeechHelper.evaluator != null) IflySpeechHelper.evaluator.cancel();
        super.onDestroy();
    }
}
