/*
 * Builds the learning progress page for a signed-in stub user whose profile setUp fixes, then
 * checks its rows, the screens its buttons start, the avatar dialogs and how it refreshes. open()
 * waits for nine rows, the first being the header. The header is read from the laid-out first
 * child, while row() binds a fresh view for any position. opened() clicks, records the started
 * activity and takes the page through pause and resume before the next click. A last test checks
 * the certificate wall and the leaderboard built from planted reports and users.
 */
package com.syridex.englishnew.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syridex.TestSupport;
import com.syridex.common.http.CookieStore;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.core.CoreApplication;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.dialog.RateDialog;
import com.syridex.corenew.user.report.SongReportTask;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.dialog.AvatarChooseDialog;
import com.syridex.englishnew.dialog.ModifyAvatarDialog;
import com.syridex.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LearningProgressTest {

    private StubServer.User user;
    private ActivityController<LearningProgressActivity> controller;
    private ListView list;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        user = TestSupport.server().userBySession(CookieStore.getCookie().substring(4));
        // Reports and per-task counts are cleared, and the name, grade, avatar and an empty VIP
        // date are set, so every test starts from the same profile and as a non-member.
        user.reports.clear();
        user.reportCounts.clear();
        user.name = "小明";
        user.grade = "2年级";
        user.avatar_id = 20002;
        user.vip_expired_date = "";
        // The app config comes from the stub each time, not from an earlier test's value.
        CoreApplication.config = TestSupport.config();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(LearningProgressActivity.class).setup();
        list = controller.get().findViewById(R.id.list);
        // Waits for all nine rows and a first layout, since the header is read from getChildAt(0).
        TestSupport.waitFor(() -> list.getCount() == 9 && list.getChildCount() > 0);
    }

    /** The row as the page's adapter binds it. */
    private View row(int position) {
        // A null convertView makes the adapter build a new row, so positions outside the screen
        // can be read.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // Returns the drawable resource id the image was created from, to compare against
        // R.drawable values.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the view and answers the screen started, if any; the page is resumed again. */
    private String opened(View button) {
        button.performClick();
        Activity page = controller.get();
        android.content.Intent next = shadowOf(page).getNextStartedActivity();
        // Pausing and resuming after each click brings the page back to the foreground, as if the
        // started screen had closed.
        controller.pause().resume();
        // Gives the class name of the started screen, with "+" appended when it carries
        // extra_boolean true, or null when nothing started.
        return next == null ? null : next.getComponent().getClassName() + (next.getBooleanExtra("extra_boolean", false) ? "+" : "");
    }

    @Test
    public void thePageShowsTheUserAndEachTasksProgressAndOpensTheModules() throws Exception {
        // Seven reading stars, with user.star set to match, so the header and the reading row both
        // show 7.
        user.reports.add(new StubServer.Report("click_reading", 7, 7, System.currentTimeMillis()));
        user.star = 7;
        for (int day = 1; day <= 15; day++) user.checkins.put("2024-03-" + day, null);
        open();

        View header = list.getChildAt(0);
        assertEquals("小明 2年级", text(header, R.id.vip_huang_info));
        assertEquals("7", text(header, R.id.tv_star_num));
        assertEquals("你还不是会员哦", text(header, R.id.vip_huang_deadline));
        assertEquals(R.drawable.box_image_avator_girl_2, image(header, R.id.avator));

        View diandu = row(1);
        assertEquals("课本点读", text(diandu, R.id.item_name));
        assertEquals("7/20", text(diandu, R.id.item_star_inprogress));
        // 7 of 20 stars gives 7 × 100 / 20 = 35.
        assertEquals(35, ((ProgressBar) diandu.findViewById(R.id.progressBar)).getProgress());
        assertEquals("小蝌蚪", text(diandu, R.id.item_level));
        assertEquals("升级小青蛙", text(diandu, R.id.item_level_rule_2));
        assertEquals("0/20", text(row(2), R.id.item_star_inprogress));
        View rewards = row(7);
        assertEquals("奖状墙", text(rewards, R.id.item_goto));
        assertEquals("7", text(rewards, R.id.item_rewords_start_num));
        assertEquals("2", text(rewards, R.id.item_rewords_egg_num));

        assertEquals(BookShelfListActivity.class.getName(), opened(diandu.findViewById(R.id.item_goto)));
        // The second task's button starts nothing at first and shows the rate dialog instead.
        assertEquals(null, opened(row(2).findViewById(R.id.item_goto)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        // Once both preferences are set, the same button opens the bookshelf with extra_boolean
        // true, hence the "+".
        PreferenceStore.getInstance().putBoolean("rated", true);
        PreferenceStore.getInstance().putBoolean("shared", true);
        assertEquals(BookShelfListActivity.class.getName() + "+", opened(row(2).findViewById(R.id.item_goto)));
        assertEquals(CertificateWallActivity.class.getName(), opened(rewards.findViewById(R.id.item_goto)));
        assertEquals(ShowLeaderActivity.class.getName(), opened(header.findViewById(R.id.btn_leader)));
        assertEquals(SettingActivity.class.getName(), opened(controller.get().findViewById(R.id.btn_setting)));
        assertEquals(InboxActivity.class.getName(), opened(controller.get().findViewById(R.id.btn_inbox)));

        header.findViewById(R.id.avator).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ModifyAvatarDialog);
        // The avatar dialog shows the app's current user name.
        assertEquals(MainApplication.currentUser.name, text(dialog.getWindow().getDecorView(), R.id.name));
    }

    @Test
    public void aProfileChangeOrAReportRefreshesThePage() throws Exception {
        user.star = 0;
        // The app-side avatar is set to match the server, so only the change below moves the
        // image.
        MainApplication.currentUser.avatar_id = 20002;
        open();
        list.getChildAt(0).findViewById(R.id.avator).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_modify).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose instanceof AvatarChooseDialog);
        choose.findViewById(R.id.rt_boy).performClick();
        choose.findViewById(R.id.btn_save).performClick();
        // Choosing the boy avatar and saving refreshes the header avatar without reopening the
        // page.
        TestSupport.waitFor(() -> image(list.getChildAt(0), R.id.avator) == R.drawable.box_image_avator_boy_2);

        // Making the user VIP on the server, finishing two songs and then starting the report task
        // refreshes the header's stars, VIP date and crown, and the song row.
        TestSupport.server().setVip(user, "2099-12-31");
        SongReportTask songs = (SongReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_SONG);
        songs.reset();
        songs.increment();
        songs.increment();
        songs.start(controller.get());
        TestSupport.waitFor(() -> text(list.getChildAt(0), R.id.tv_star_num).equals("2"));
        assertEquals("2099-12-31", text(list.getChildAt(0), R.id.vip_huang_deadline));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.vip_huang_guan).getVisibility());
        // Row 8 shows the two songs out of 20.
        assertEquals("2/20", text(row(8), R.id.item_star_inprogress));
    }

    @Test
    public void theCertificatesAndTheLeaderboardShow() throws Exception {
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        user.reports.add(new StubServer.Report("song", 10, 10, now - 20 * day));
        user.reports.add(new StubServer.Report("quiz", 5, 15, now - 10 * day));
        user.reports.add(new StubServer.Report("dubbing", 30, 40, now));
        CertificateWallActivity wall = Robolectric.buildActivity(CertificateWallActivity.class).setup().get();
        ListView certs = wall.findViewById(R.id.certificate_list);
        // The three reports give two certificates, newest first, with the newest dated today.
        TestSupport.waitFor(() -> certs.getChildCount() == 2);
        View newest = certs.getChildAt(0);
        assertEquals("恭喜" + MainApplication.currentUser.name + "同学获得", text(newest, R.id.tv_name));
        assertEquals("\"小海豚\"", text(newest, R.id.tv_achievement));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(now)), text(newest, R.id.tv_date));
        assertEquals("\"小青蛙\"", text(certs.getChildAt(1), R.id.tv_achievement));

        // Two planted users rank above this user, whose 1,000,000 stars place them third.
        StubServer.User first = new StubServer.User(), second = new StubServer.User();
        first.user_id = 990001;
        first.name = "第一名";
        first.star = 3000000;
        first.reports.add(new StubServer.Report("song", 1, 3000000, now));
        second.user_id = 990002;
        second.name = "第二名";
        second.star = 2000000;
        TestSupport.server().users.put("990001", first);
        TestSupport.server().users.put("990002", second);
        user.star = 1000000;
        ShowLeaderActivity leaders = Robolectric.buildActivity(ShowLeaderActivity.class).setup().get();
        ListView ranks = leaders.findViewById(R.id.list);
        TestSupport.waitFor(() -> ranks.getChildCount() > 3);
        View title = ranks.getChildAt(0);
        assertEquals("第一名", text(title, R.id.rank1_name));
        // Large totals are shown in units of 10,000, so 3,000,000 becomes 300万.
        assertEquals("300万", text(title, R.id.rank1_star_num));
        assertEquals(R.drawable.box_image_avator_boy_3, image(title, R.id.rank1_star_avator));
        assertEquals("小明", text(title, R.id.rank3_name));
        assertEquals("NO.1", text(ranks.getChildAt(1), R.id.rank));
        assertEquals("3000000", text(ranks.getChildAt(1), R.id.star_num));
        // The ranking arrows differ between rows: up for the first, down for the second.
        assertEquals(R.drawable.box_image_leaderbord_up, image(ranks.getChildAt(1), R.id.leaderbord));
        assertEquals("第二名", text(ranks.getChildAt(2), R.id.name));
        assertEquals(R.drawable.box_image_leaderbord_down, image(ranks.getChildAt(2), R.id.leaderbord));
        // The fourth list row is this user's own, marked by its own background.
        assertEquals(R.drawable.leader_bg_list_item_self,
                shadowOf(ranks.getChildAt(3).findViewById(R.id.content).getBackground()).getCreatedFromResId());
    }
}
