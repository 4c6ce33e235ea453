package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syridex.core.R;
import com.syridex.core.bean.AliyunVideo;
import com.syridex.core.bean.HimiVideo;

/**
 * After a video: says what was watched (an episode of a cartoon, or a song, by the video's type)
 * and goes back.
 */
public class IslandResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_island_result);
        AliyunVideo video = getIntent().getParcelableExtra("extra_data");
        TextView result = findView(R.id.tv_result);
        result.setText(video != null && video.getVideoType() == HimiVideo.TYPE_SONGS ? "你看完了一首儿歌！" : "你看完了一集动画片！");
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
