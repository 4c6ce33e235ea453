/*
 * Exercises the translation chat screen with a stub recognizer and synthesizer. A test puts the
 * text to be heard in SpeechRecognizer.heardText, clicks record, and waits until the English shows
 * on screen and lands in SpeechSynthesizer.spokenText. Each translation is kept in the translate
 * cache directory as a JSON triple of the Chinese, the English and the recording path, and is
 * counted on the translate report task. setUp clears that directory and opens the chat fresh;
 * tearDown clears the stub fields and the daily limit so tests do not see each other's state.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.syridex.TestSupport;
import com.syridex.common.cache.CacheManager;
import com.syridex.corenew.dialog.ShareDialog;
import com.syridex.corenew.dialog.VipDialog;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.TranslateReportEvent;
import com.syridex.corenew.user.report.TranslateReportTask;
import com.syridex.corenew.util.LimitConfig;
import com.syridex.core.util.IflySpeechHelper;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.bean.StringTriple;
import com.syridex.rx.EventBus;
import com.syridex.util.CacheDirs;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatNewActivityTest {

    private ActivityController<ChatNewActivity> chat;
    /**
     * The create listener adds every MediaPlayer built during the test to this list; the history
     * test checks the last one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        // Every data source reports a 500 ms duration and no preparation delay, so players the
        // screen creates can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // mkdirs comes first so listFiles does not return null on a fresh run; emptying the
        // directory makes the file counts below start at zero.
        new File(CacheDirs.translateDir).mkdirs();
        for (File f : new File(CacheDirs.translateDir).listFiles()) f.delete();
        // UnlockHelper opens the chat with a plain intent
        chat = Robolectric.buildActivity(ChatNewActivity.class, new Intent()).setup();
        // the boxes are sized and greeted after half a second
        TestSupport.waitFor(() -> "Hello, my best friend!".equals(text(R.id.tv_trans)));
    }

    @After
    public void tearDown() {
        // These stub fields are static, so clearing them keeps one test's heard or spoken text out
        // of the next test.
        SpeechRecognizer.heardText = null;
        SpeechSynthesizer.spokenText = null;
        // Index 0 is the translation limit, which the quota test sets to 0.
        LimitConfig.dailyLimits[0] = 3;
    }

    private String text(int id) {
        return ((TextView) chat.get().findViewById(id)).getText().toString();
    }

    /**
     * Waits on both the label and the spoken text, so the translation has been shown and read
     * aloud before the caller checks anything.
     */
    private void say(String chinese, String english) throws Exception {
        SpeechRecognizer.heardText = chinese;
        chat.get().findViewById(R.id.btn_record).performClick();
        TestSupport.waitFor(() -> english.equals(text(R.id.tv_trans)) && english.equals(SpeechSynthesizer.spokenText));
    }

    @Test
    public void aSpokenSentenceIsTranslatedReadAloudKeptAndCounted() throws Exception {
        TranslateReportTask task = (TranslateReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_TRANSLATE);
        task.reset();
        say("我喜欢小狗。", "I like puppies.");

        assertEquals("我喜欢小狗。", text(R.id.tv_input));
        // One utterance leaves exactly one file, and its name is also the base of the wav path
        // under msc.
        String[] kept = new File(CacheDirs.translateDir).list();
        assertEquals(1, kept.length);
        StringTriple triple = JSON.parseObject(CacheManager.getInstance().read("translate/" + kept[0]), StringTriple.class);
        assertEquals("我喜欢小狗。", triple.first);
        assertEquals("I like puppies.", triple.second);
        assertEquals(CacheDirs.getCachePath("msc/" + kept[0] + ".wav"), triple.third);
        assertTrue(new File(triple.third).exists());
        // The task was reset above, so one translation makes the count 1.
        assertEquals(1, task.count);
    }

    @Test
    public void eachUtteranceShowsOnlyWhatWasJustSaid() throws Exception {
        say("你好。我喜欢猫。", "Hello. I like cats.");
        say("谢谢你。", "Thank you.");
        // The second utterance replaces the first sentence in the input box instead of adding to
        // it.
        assertEquals("谢谢你。", text(R.id.tv_input));
    }

    @Test
    public void whenNothingIsHeardItSaysSo() throws Exception {
        // heardText is null here, so the recognizer returns nothing and the screen shows the
        // toast.
        chat.get().findViewById(R.id.btn_record).performClick();
        TestSupport.waitFor(() -> "您好像没有说话哦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pastTheDailyQuotaTheVipDialogShowsInstead() {
        // With the limit at 0, the record tap shows the VIP dialog and the recognizer never
        // starts.
        LimitConfig.dailyLimits[0] = 0;
        chat.get().findViewById(R.id.btn_record).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertFalse(IflySpeechHelper.recognizer.isListening());
    }

    @Test
    public void theHistoryListsNewestFirstPlaysAndDeletesAndLeavesTheChatWorking() throws Exception {
        say("你好。", "Hello.");
        say("谢谢你。", "Thank you.");
        chat.get().findViewById(R.id.btn_history).performClick();
        // The history screen is built from the intent the chat started, with the chat paused as it
        // would be behind it.
        Intent open = shadowOf(chat.get()).getNextStartedActivity();
        chat.pause();
        ActivityController<TranslateHistoryActivity> history = Robolectric.buildActivity(TranslateHistoryActivity.class, open).setup();
        ListView list = history.get().findViewById(R.id.history_list);
        // Two saved translations give three rows: one first row, then the translations at
        // positions 1 and 2, newest first.
        TestSupport.waitFor(() -> list.getCount() == 3);
        shadowOf(list).populateItems();
        assertEquals("Thank you.", ((TextView) list.getChildAt(1).findViewById(R.id.tv_en)).getText().toString());
        assertEquals("你好。", ((TextView) list.getChildAt(2).findViewById(R.id.tv_cn)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        String[] names = new File(CacheDirs.translateDir).list();
        // The greater of the two file names is taken as the newest, which relies on names sorting
        // in the order they were saved.
        String newest = names[0].compareTo(names[1]) > 0 ? names[0] : names[1];
        String wav = CacheDirs.getCachePath("msc/" + newest + ".wav");
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(wav), player.getDataSource());
        assertTrue(player.isReallyPlaying());

        // Deleting removes both the JSON file and its wav, and the reload drops the row count to
        // 2.
        list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        list.layout(0, 0, 100, 2000); // laid out again before the reload is back
        TestSupport.waitFor(() -> list.getCount() == 2);
        assertFalse(new File(CacheDirs.translateDir, newest).exists());
        assertFalse(new File(wav).exists());

        history.pause().stop().destroy();
        // The chat resumes after the history closes and must still translate.
        chat.resume();
        say("我爱你。", "I love you.");
    }

    @Test
    public void aTranslationIsSharedToTheChosenPlatform() throws Exception {
        say("早上好！", "Good morning!");
        // Cleared so the wait below cannot pass on a platform left over from an earlier share.
        ShareAction.lastPlatform = null;
        chat.get().findViewById(R.id.btn_share).performClick();
        ((ShareDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_wechat).performClick();
        TestSupport.waitFor(() -> ShareAction.lastPlatform == SHARE_MEDIA.WEIXIN);

        // The stub server stores each share under the last path segment of the shared url,
        // together with the English and Chinese it was given.
        Map<String, String> shared = TestSupport.server().shares.get(ShareAction.lastWeb.url.substring(ShareAction.lastWeb.url.lastIndexOf('/') + 1));
        assertEquals("Good morning!", shared.get("en"));
        assertEquals("早上好！", shared.get("cn"));
    }

    @Test
    public void leavingTheChatPostsItsEvent() {
        List<Object> posted = new ArrayList<>();
        Disposable d = EventBus.getDefault().toObservable(TranslateReportEvent.class).subscribe(posted::add);
        chat.pause().stop().destroy();
        // Disposed before the assertion so the subscription does not outlive the test.
        d.dispose();
        assertEquals(1, posted.size());
    }
}
