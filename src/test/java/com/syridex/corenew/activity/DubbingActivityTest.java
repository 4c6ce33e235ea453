/*
 * Tests the dubbing screen, which lists the sentences of a page, plays the audio slice of the
 * selected one, and records and scores the child's reading. setUp builds the screen from a
 * two-sentence quiz, collects every media player shadow as it is created, and waits until row 0
 * has been selected. record() taps record and then done, and waits for a score. Static stubs link
 * the tests to the libraries: SpeechEvaluator.heardText sets what the evaluator hears, and
 * ShareAction.lastPlatform and lastWeb expose the last share. tearDown resets heardText and the
 * daily limit at index 0.
 */
package com.syridex.corenew.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syridex.TestSupport;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.RawBook;
import com.syridex.core.util.StoragePaths;
import com.syridex.corenew.R;
import com.syridex.corenew.dialog.RateDialog;
import com.syridex.corenew.dialog.ShareDialog;
import com.syridex.corenew.dialog.VipDialog;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.report.QuizReportTask;
import com.syridex.corenew.util.LimitConfig;
import com.syridex.corenew.websocket.UnlockHelper;
import com.iflytek.cloud.SpeechEvaluator;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DubbingActivityTest {

    /**
     * Page 3 has two sentences, ids 7 and 17, which play the 1000–3000 ms and 3000–5000 ms slices
     * of the page audio. The ids come back in recording file names such as 7_92.wav.
     */
    private static final String QUIZ = "{\"page_num\":3,\"audio_url\":\"http://yun.static.example/audio/p3.mp3\",\"file_md5\":\"ab\","
            + "\"page_quiz\":[{\"id\":7,\"en\":\"I like apples.\",\"cn\":\"我喜欢苹果。\",\"audio\":{\"begin\":1000,\"end\":3000}},"
            + "{\"id\":17,\"en\":\"Good morning!\",\"cn\":\"早上好！\",\"audio\":{\"begin\":3000,\"end\":5000}}]}";

    private DubbingActivity activity;
    private RecyclerView list;
    /**
     * Filled by the create listener in creation order, so the last entry is the most recently made
     * player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        // An 8000 ms duration covers both slices, which end by 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent intent = new Intent().putExtra("QuizData", new Gson().fromJson(QUIZ, RawBook.QuizData.class))
                .putExtra("title", "Unit 1").putExtra("dub_type", 1).putExtra("source_from", "diandu");
        activity = Robolectric.buildActivity(DubbingActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.sentence_list);
        // row 0 is selected after half a second and its slice plays
        TestSupport.waitFor(() -> row(0, R.id.operate_layout).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        SpeechEvaluator.heardText = null;
        LimitConfig.dailyLimits[0] = 3;
    }

    private View row(int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and then
        // this call throws; the tests only use rows 0 and 1.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void record() throws Exception {
        row(0, R.id.btn_record).performClick();
        row(0, R.id.btn_done).performClick();
        TestSupport.waitFor(() -> row(0, R.id.tv_score).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRecordedSentenceIsScoredColouredKeptAndReplayed() throws Exception {
        QuizReportTask quiz = (QuizReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_QUIZ);
        quiz.reset();
        // The evaluator hears only the first two words, so "apples" is scored as missed.
        SpeechEvaluator.heardText = "I like";
        record();

        assertEquals("92", ((TextView) row(0, R.id.tv_score)).getText().toString());
        Spanned en = (Spanned) ((TextView) row(0, R.id.tv_en)).getText();
        // The spans run one per word in order, so spans[0] is "I" and spans[2] is "apples"; a
        // heard word is green and a missed word is red.
        ForegroundColorSpan[] spans = en.getSpans(0, en.length(), ForegroundColorSpan.class);
        assertEquals(0xFF009944, spans[0].getForegroundColor());
        assertEquals("apples", en.subSequence(en.getSpanStart(spans[2]), en.getSpanEnd(spans[2])).toString());
        assertEquals(0xFFE60012, spans[2].getForegroundColor());
        // The recording is saved as <sentence id>_<score>.wav in the dub cache directory.
        assertTrue(new File(StoragePaths.dubCacheDir, "7_92.wav").exists());
        // The quiz report tallies scores, so a count of 1 under 92 means this recording was
        // recorded once.
        assertEquals(Integer.valueOf(1), quiz.scores.get(92));

        row(0, R.id.btn_play).performClick();
        // While a recording replays, the play button shows the stop drawable.
        assertEquals(R.drawable.dub_button_stop, shadowOf(((ImageView) row(0, R.id.btn_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRowShowsOnlyItsOwnRecordingAndScoringItKeepsTheOthers() throws Exception {
        File other = new File(StoragePaths.dubCacheDir, "17_85.wav");
        // createNewFile returns false if the file already exists, so this also fails on a file
        // left over from an earlier test.
        assertTrue(other.createNewFile());
        // Rows are rebound so they read the cache again, and the looper is idled so the rebinding
        // runs before the checks.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 has no recording yet, so its score stays invisible, while row 1 shows 85 from its
        // own file.
        assertEquals(View.INVISIBLE, row(0, R.id.tv_score).getVisibility());
        assertEquals("85", ((TextView) row(1, R.id.tv_score_small)).getText().toString());

        record();
        // Scoring sentence 7 leaves the file of sentence 17 in place.
        assertTrue(other.exists());
    }

    @Test
    public void theSliceOfTheSelectedRowPlaysFromItsStartToItsEnd() throws Exception {
        // The last player created is the one that plays the slice of the selected row, from the
        // page audio URL.
        ShadowMediaPlayer slice = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("http://yun.static.example/audio/p3.mp3"), slice.getDataSource());
        assertTrue(slice.isReallyPlaying());
        // Playback starts at or after 1000 ms, the begin of row 0. It then stops once it nears
        // 3000 ms, where 2900 allows for step size.
        assertTrue(slice.getCurrentPositionRaw() >= 1000);
        TestSupport.waitFor(() -> slice.getState() == ShadowMediaPlayer.State.END);
        assertTrue(slice.getCurrentPositionRaw() >= 2900);
    }

    @Test
    public void pastTheDailyQuotaTheVipDialogShowsInstead() throws Exception {
        // A limit of 0 blocks the first recording: the VIP dialog shows and the record button
        // stays visible.
        LimitConfig.dailyLimits[0] = 0;
        row(0, R.id.btn_record).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertEquals(View.VISIBLE, row(0, R.id.btn_record).getVisibility());
    }

    @Test
    public void aScoreIsSharedToTheChosenPlatform() throws Exception {
        // Because tearDown left heardText null, this recording scores 100, which is the score the
        // share carries.
        record();
        // Cleared first so that the wait below sees only the platform chosen by this tap.
        ShareAction.lastPlatform = null;
        row(0, R.id.btn_share).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertEquals("把我的学习成果分享给家人和朋友吧～", ((TextView) dialog.findViewById(R.id.tv_share)).getText().toString());
        dialog.findViewById(R.id.btn_circle).performClick();
        TestSupport.waitFor(() -> ShareAction.lastPlatform == SHARE_MEDIA.WEIXIN_CIRCLE);

        // The last path segment of the shared URL is the key the stub server files the share
        // under. "1/2" is sentence 1 of 2.
        Map<String, String> shared = TestSupport.server().shares.get(ShareAction.lastWeb.url.substring(ShareAction.lastWeb.url.lastIndexOf('/') + 1));
        assertEquals("I like apples.", shared.get("en"));
        assertEquals("1/2", shared.get("page"));
        assertEquals("100", shared.get("score"));
    }

    @Test
    public void withoutQuizDataItSaysSoClosesAndPausesSafely() {
        // Without QuizData the screen shows the data-error toast and finishes, and the full
        // lifecycle still runs to destroy without throwing.
        DubbingActivity empty = Robolectric.buildActivity(DubbingActivity.class, new Intent()).setup().pause().stop().destroy().get();
        assertEquals("数据传输错误...", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void ratingThenSharingUnlockTheEvaluation() throws Exception {
        // UnlockHelper reads CoreApplication.config, so that config is set here as well.
        CoreApplication.config = TestSupport.config();
        assertTrue(UnlockHelper.isRateUnlocked(2));
        RateDialog rate = new RateDialog(activity, "口语评测");
        rate.show();
        rate.findViewById(R.id.btn_rate).performClick();
        assertTrue(shadowOf(activity.getApplication()).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
        // the store is given 20 s before the app counts it as rated
        TestSupport.waitFor(() -> !UnlockHelper.isRateUnlocked(2), 25000);

        assertTrue(UnlockHelper.isShareUnlocked(2));
        ShareDialog share = new ShareDialog(activity, "分享解锁", "口语评测", true);
        share.show();
        assertTrue(((TextView) share.findViewById(R.id.tv_share)).getText().toString().contains("口语评测"));
        // The WeChat button flips the share check for 2 to false, and the rate check stays false.
        share.findViewById(R.id.btn_wechat).performClick();
        TestSupport.waitFor(() -> !UnlockHelper.isShareUnlocked(2));
        assertFalse(UnlockHelper.isRateUnlocked(2));
    }
}
