/*
 * Exercises the splash and main screens against the stub server: loading the config and handing
 * over to the main screen, the splash ad countdown, the daily check-in and certificate dialogs,
 * the update offer, navigation from the home blocks, report upload and the double-back exit. setUp
 * signs in, keeps the server's user record and its latestVersion, and serves config.json from the
 * data directory again, so a test that swaps the config file needs no cleanup. Every activity
 * opened through open() is recorded and fully destroyed in tearDown. awaitStarted polls the
 * application's queue of started intents until the wanted screen shows up.
 */
package com.syridex.englishnew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syridex.TestSupport;
import com.syridex.common.http.CookieStore;
import com.syridex.core.CoreApplication;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.SongReportEvent;
import com.syridex.corenew.user.report.SongReportTask;
import com.syridex.corenew.util.LimitConfig;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.HimiApp;
import com.syridex.englishnew.dialog.AchievementDialog;
import com.syridex.englishnew.dialog.CheckinDialog;
import com.syridex.rx.EventBus2;
import com.syridex.stubserver.StubServer;
import com.syridex.vipkid.VipkidWapFinalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

    /**
     * Every controller made by open(), so tearDown can destroy all of them and none survives into
     * the next test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StubServer server;
    private StubServer.Version firstVersion;
    private StubServer.User user;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Kept so tearDown can put back the version the update test replaces.
        firstVersion = server.latestVersion;
        TestSupport.awaitSignIn();
        user = server.userBySession(CookieStore.getCookie().substring(4));
        // Serves the data-directory config for each test, which also undoes a test that served a
        // changed file.
        server.files.put("/en/config/config.json", new File(StubServer.DATA_DIR, "config.json"));
    }

    @After
    public void tearDown() {
        // Restores the version first, so the next test's main screen offers no update.
        server.latestVersion = firstVersion;
        // a screen left open would still take the bus's events in the next test
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
    }

    /**
     * A null intent is allowed and starts the screen with the default launch intent.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // observed only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent awaitStarted(Class<?> screen) throws Exception {
        List<Intent> started = new ArrayList<>();
        // Intents for other screens are removed and dropped while polling; only the first intent
        // for the wanted class is returned.
        TestSupport.waitFor(() -> {
            Intent i = nextStarted();
            if (i != null && i.getComponent().getClassName().equals(screen.getName())) started.add(i);
            return !started.isEmpty();
        });
        return started.get(0);
    }

    private ActivityController<MainActivity> openMain() throws Exception {
        // Setting the config directly stands in for the splash step. The main screen opens with
        // either the check-in or the certificate dialog, and the wait ends as soon as one of them
        // is the newest dialog.
        CoreApplication.config = TestSupport.config();
        ActivityController<MainActivity> main = open(MainActivity.class, null);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckinDialog || ShadowDialog.getLatestDialog() instanceof AchievementDialog);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theSplashLoadsTheConfigAndOpensTheMainScreenWithTheUser() throws Exception {
        // With no config the splash has to load it. Seeding dailyLimits[3] with 9 means that
        // reading 3 afterwards can only come from the loaded config.
        CoreApplication.config = null;
        LimitConfig.dailyLimits[3] = 9;
        open(StartActivity.class, null);
        Intent main = awaitStarted(MainActivity.class);
        assertEquals(3, LimitConfig.dailyLimits[3]);
        assertTrue(HimiApp.config.show_song);

        // Opens the main screen with the intent the splash sent, as the app would.
        MainActivity screen = open(MainActivity.class, main).get();
        assertEquals("小朋友 1年级", text(screen, R.id.home_name));
        assertEquals(String.valueOf(user.star), text(screen, R.id.home_star_num));
        assertEquals(R.drawable.vip_settings_no, shadowOf(((ImageView) screen.findViewById(R.id.home_vip_image)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.block_cartoon).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.block_song).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.block_vipkid).getVisibility());
    }

    @Test
    public void theSplashAdCountsDownAndItsTapOpensTheVipkidPage() throws Exception {
        // Reads the served config, turns on the splash ad flag under detail.admain, writes the
        // result to a temporary file and serves that instead; setUp serves the original again in
        // the next test.
        JsonObject config = new Gson().fromJson(new String(Files.readAllBytes(new File(StubServer.DATA_DIR, "config.json").toPath()), "UTF-8"), JsonObject.class);
        JsonObject admain = config.getAsJsonObject("detail").getAsJsonObject("admain");
        admain.addProperty("add_kp", true);
        File withAd = File.createTempFile("config", ".json");
        Files.write(withAd.toPath(), config.toString().getBytes("UTF-8"));
        server.files.put("/en/config/config.json", withAd);

        StartActivity start = open(StartActivity.class, null).get();
        // Waiting for the 3-second and then the 2-second label shows that the countdown ticks
        // down.
        TestSupport.waitFor(() -> text(start, R.id.tx_last_time).equals("跳过广告：3秒"));
        TestSupport.waitFor(() -> text(start, R.id.tx_last_time).equals("跳过广告：2秒"));
        start.findViewById(R.id.imageview).performClick();
        Intent vipkid = awaitStarted(VipkidWapFinalActivity.class);
        // The tapped ad opens the web page with kp_url, the URL from the same config.
        assertEquals(admain.get("kp_url").getAsString(), vipkid.getStringExtra("url"));
    }

    @Test
    public void theDailyCheckInShowsTheEggOnceADay() throws Exception {
        openMain();
        Dialog checkin = ShadowDialog.getLatestDialog();
        assertEquals("获得一枚\"小鸡蛋\"!", ((TextView) checkin.findViewById(R.id.title)).getText().toString());
        // Each check-in brings hatching closer; a fresh user sees six days left.
        assertEquals("距离破壳还有6天", ((TextView) checkin.findViewById(R.id.tv_countdown)).getText().toString());
        checkin.findViewById(R.id.btn_confirm).performClick();

        // Counts the server's check-ins before reopening. Tapping the egg again shows the dialog
        // but must not add a check-in on the same day.
        int checkins = user.checkins.size();
        MainActivity again = open(MainActivity.class, null).get();
        assertEquals("6", text(again, R.id.home_egg_day));
        again.findViewById(R.id.block_egg).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckinDialog);
        assertEquals(checkins, user.checkins.size());
    }

    @Test
    public void withNoUserLoadedTheCheckInIsStillShownAndTheScreenOpensAgain() throws Exception {
        // With no current user, the main screen must still show its dialog and must not finish
        // when it is opened again.
        MainApplication.currentUser = null;
        openMain();
        assertFalse(open(MainActivity.class, null).get().isFinishing());
    }

    @Test
    public void anEggTappedBeforeTheCheckInIsAnsweredThenShowsTodaysEgg() throws Exception {
        String action = StubServer.DIANDU + "#check_in";
        // Wraps the check-in handler so that its answer waits on the latch, letting the egg be
        // tapped before the check-in reply arrives.
        StubServer.Handler answer = server.handlers.get(action);
        CountDownLatch held = new CountDownLatch(1);
        server.handlers.put(action, r -> { held.await(); return answer.handle(r); });
        try {
            CoreApplication.config = TestSupport.config();
            open(MainActivity.class, null).get().findViewById(R.id.block_egg).performClick();
            // Dismisses the dialog opened by the early tap; only the later reply may bring up
            // today's egg.
            ShadowDialog.getLatestDialog().dismiss();
            held.countDown();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                    && "获得一枚\"小鸡蛋\"!".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
        } finally {
            // Also released here, so a failed assertion does not leave a server thread waiting
            // forever; the original handler is then put back.
            held.countDown();
            server.handlers.put(action, answer);
        }
    }

    @Test
    public void aHatchingEggShowsTheCertificate() throws Exception {
        // With one day left the egg hatches: the certificate dialog comes first, and saving it
        // leads on to the check-in dialog.
        user.left_days = 1;
        openMain();
        Dialog achievement = ShadowDialog.getLatestDialog();
        assertTrue(achievement instanceof AchievementDialog);
        assertEquals("小鸡蛋破壳证书", ((TextView) achievement.findViewById(R.id.tv_achievement)).getText().toString());
        achievement.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckinDialog);
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
        openMain();
        // No AlertDialog yet: the ternary yields null unless the newest dialog is an update alert.
        assertNull(ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        // Raises the server's latest version; reopening the main screen checks it, marks
        // has_new_version and offers the update with the version name as title and the notes as
        // message.
        server.latestVersion = new StubServer.Version(2, "1.1", "新增儿歌", "http://www.apiserver.example/download/app-1.1.apk");
        open(MainActivity.class, null);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(CoreApplication.versionInfo.has_new_version);
        ShadowAlertDialog update = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("发现新版本 1.1", update.getTitle().toString());
        assertEquals("新增儿歌", update.getMessage().toString());
    }

    @Test
    public void eachBlockOpensItsScreen() throws Exception {
        ActivityController<MainActivity> main = openMain();
        ShadowDialog.getLatestDialog().dismiss();
        // Two parallel arrays: the block at index i must start the screen at index i, given
        // without its common package prefix.
        int[] blocks = {R.id.block_diandu, R.id.block_dub, R.id.block_reading, R.id.block_cartoon, R.id.block_song,
                R.id.block_teach, R.id.home_selfinfo_layout, R.id.home_vip_image};
        String[] screens = {"englishnew.activity.BookShelfListActivity", "dubbingnew.activity.AlbumListActivity",
                "picbooknew.activity.BookShelfActivity", "anime.activity.AnimeMenuActivity", "songs.activity.SongMenuActivity",
                "englishnew.activity.ChatNewActivity", "englishnew.activity.LearningProgressActivity", "englishnew.activity.VipBuyActivity"};
        for (int i = 0; i < blocks.length; i++) {
            main.get().findViewById(blocks[i]).performClick();
            Intent started = nextStarted();
            // When nothing was started, the compared value becomes "block i", so the failure
            // message names the block.
            assertEquals("com.syridex." + screens[i], started == null ? "block " + i : started.getComponent().getClassName());
            main.pause().resume(); // back on the main screen
        }
    }

    @Test
    public void leavingAModuleUploadsItsReportAndTheStarsUpdate() throws Exception {
        MainActivity main = openMain().get();
        SongReportTask songs = (SongReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_SONG);
        // Clears the song report and adds two increments, so exactly two stars should be reported.
        songs.reset();
        songs.increment();
        songs.increment();
        int stars = user.star;
        EventBus2.post(new SongReportEvent());
        // Posting the event uploads the report; the wait ends once the task is empty and the home
        // star count shows two more than before.
        TestSupport.waitFor(() -> songs.isEmpty() && String.valueOf(stars + 2).equals(text(main, R.id.home_star_num)));
        assertEquals(stars + 2, user.star);
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = openMain().get();
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException with the message "exit" and allows every
        // other permission, so the exit can be observed without ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
                if (perm.getName().startsWith("exitVM")) throw new SecurityException("exit");
            }
        });
        try {
            // The first back press only shows the toast and leaves the screen running.
            main.onBackPressed();
            TestSupport.waitFor(() -> "再按一次退出程序".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(main.isFinishing());
            // The second press must finish the screen and then exit; the catch checks both, and
            // its return still runs the finally that restores the old security manager.
            main.onBackPressed();
        } catch (SecurityException e) {
            assertEquals("exit", e.getMessage());
            assertTrue(main.isFinishing());
            return;
        } finally {
            System.setSecurityManager(before);
        }
        // Reached only if the second back press did not try to exit.
        throw new AssertionError("did not exit");
    }
}
