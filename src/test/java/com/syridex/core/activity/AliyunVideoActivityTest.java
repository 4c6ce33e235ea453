/*
 * Opens the video player screen for an episode id, which makes it fetch the episode from the stub
 * server, and then drives it with a fake clock. open() builds the same extras the cartoon episode
 * list sends. play() advances the main looper in 50 ms steps so that repeated progress updates
 * keep running. The tests cover playing, pausing, seeking and reaching the result screen, an
 * episode whose data has no play auth, and a failed fetch that is retried from the error view.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syridex.TestSupport;
import com.syridex.core.R;
import com.syridex.core.bean.AliyunVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AliyunVideoActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
    }

    @After
    public void tearDown() {
        TestSupport.server();
    }

    private static AliyunVideoActivity open(int episode) {
        // Type 3 is the value the cartoon list sends. The title uses episode % 100, so 101 gives
        // "第1集" and 106 gives "第6集".
        Intent intent = new Intent().putExtra("extra_id", episode).putExtra("extra_type", 3).putExtra("extra_name", "第" + episode % 100 + "集");
        return Robolectric.buildActivity(AliyunVideoActivity.class, intent).setup().get();
    }

    private static String text(AliyunVideoActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Lets ms pass on the main thread's clock, in small steps as a device would. */
    private static void play(long ms) {
        // Time that is not a multiple of 50 rounds up: play(3500) makes 70 steps, while play(30)
        // makes one full step of 50 ms.
        for (long t = 0; t < ms; t += 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void theEpisodePlaysPausesSeeksAndEndsOnTheResultScreen() throws Exception {
        AliyunVideoActivity player = open(101);
        // 02:47 is the total of episode 101 as the stub server returns it.
        TestSupport.waitFor(() -> "02:47".equals(text(player, R.id.totalDuration)));
        assertEquals("第1集", text(player, R.id.tv_title));
        play(3500);
        // After 3.5 s the position shows 00:03, so the shown seconds are truncated.
        assertEquals("00:03", text(player, R.id.currentPosition));
        assertEquals(View.GONE, player.findViewById(R.id.black_cover).getVisibility());
        SeekBar bar = player.findViewById(R.id.progress);
        // The buffered mark runs ahead of the played mark.
        assertTrue(bar.getSecondaryProgress() > bar.getProgress());

        ImageView action = player.findViewById(R.id.action);
        // The tap pauses playback and switches the icon to the play drawable; 5 s later the
        // position still shows 00:03.
        action.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(action.getDrawable()).getCreatedFromResId());
        play(5000);
        assertEquals("00:03", text(player, R.id.currentPosition));
        // Progress is in milliseconds. Setting it to 61000 and ending the touch seeks there, and
        // after resuming, the position reads 01:02.
        bar.setProgress(61000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        action.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(action.getDrawable()).getCreatedFromResId());
        play(2500);
        assertEquals("01:02", text(player, R.id.currentPosition));

        // Another 120 s is well past the 02:47 total, so playback ends, the screen finishes and
        // the result screen is started.
        play(120000);
        assertTrue(player.isFinishing());
        Intent result = shadowOf(player).getNextStartedActivity();
        assertEquals(IslandResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen gets the fetched episode as an AliyunVideo whose id is 101.
        assertEquals(101, result.<AliyunVideo>getParcelableExtra("extra_data").getId());
        IslandResultActivity screen = Robolectric.buildActivity(IslandResultActivity.class, result).setup().get();
        assertEquals("你看完了一集动画片！", ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEpisodeWithoutAPlayAuthClosesWithAMessage() throws Exception {
        // Episode 105 lacks a play auth, so the screen closes itself and shows the error toast
        // instead of playing.
        AliyunVideoActivity player = open(105);
        TestSupport.waitFor(player::isFinishing);
        TestSupport.waitFor(() -> "视频数据异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedFetchShowsTheLoadErrorAndItsTapFetchesAgain() throws Exception {
        // With the server down the first fetch fails and the error view appears. After the server
        // returns, a tap on that view fetches episode 106 again, whose total is 01:22.
        TestSupport.serverDown();
        AliyunVideoActivity player = open(106);
        View error = player.findViewById(R.id.load_error);
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        TestSupport.server();
        error.performClick();
        TestSupport.waitFor(() -> "01:22".equals(text(player, R.id.totalDuration)));
    }
}
