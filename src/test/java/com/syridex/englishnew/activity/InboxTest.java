/*
 * Checks the inbox and weekly report screens against reports planted on the signed-in stub user.
 * serverMessage calls the stub server's message_box handler directly with an offset, so a test can
 * read a message's params and read flag as the server holds them, apart from the UI. The inbox
 * test pages past the first ten rows, taps a welcome message and a weekly report, and reopens the
 * inbox to see which stay unread. The detail test fixes one week and checks the figures and the
 * share link.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syridex.TestSupport;
import com.syridex.common.http.CookieStore;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.stubserver.StubServer;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * One week in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
     */
    private static final long WEEK = 7L * 24 * 3600 * 1000;
    private StubServer.User user;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        // The cookie minus its first four characters is the session id the stub server uses to
        // find this user.
        user = TestSupport.server().userBySession(CookieStore.getCookie().substring(4));
        // Reports are cleared so each test plants exactly the weeks it checks.
        user.reports.clear();
    }

    private Map<String, Object> serverMessage(int index) throws Exception {
        Map<?, ?> box = (Map<?, ?>) TestSupport.server().handlers.get(StubServer.DIANDU + "#message_box")
                .handle(new StubServer.Request("", Collections.singletonMap("offset", "" + index), user));
        // The page starts at the requested offset, so its first message is the one at that index.
        return ((List<Map<String, Object>>) box.get("messages")).get(0);
    }

    private InboxActivity openInbox() throws Exception {
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, new Intent()).setup().get();
        RecyclerView list = inbox.findViewById(R.id.weekly_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return inbox;
    }

    private View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void messagesPageInAndATappedWeeklyReportIsReadAndOpens() throws Exception {
        // One report per week, going back twelve weeks, gives twelve weekly messages, with a
        // welcome message after them at index 12.
        for (int week = 0; week < 12; week++) {
            user.reports.add(new StubServer.Report("song", 1, 1, System.currentTimeMillis() - week * WEEK));
        }
        InboxActivity inbox = openInbox();
        RecyclerView list = inbox.findViewById(R.id.weekly_list);
        // The first page holds ten rows; scrolling to the last row loads the rest, for 13 in all.
        assertEquals(10, list.getAdapter().getItemCount());
        String begin = (String) ((Map<?, ?>) serverMessage(0).get("params")).get("week_begin");
        assertEquals("学习周报（" + begin + "起）", ((TextView) row(list, 0, R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0, R.id.iv_unread).getVisibility());

        list.scrollToPosition(9);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(12) != null);
        assertEquals("欢迎来到英语乐园！", ((TextView) row(list, 12, R.id.tv_title)).getText().toString());
        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        // Tapping the welcome message marks it read on the server and opens no screen.
        TestSupport.waitFor(() -> (Boolean) serverMessage(12).get("read"));
        assertNull(shadowOf(inbox).getNextStartedActivity());

        list.scrollToPosition(0);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.waitFor(() -> (Boolean) serverMessage(0).get("read"));
        // Only the tapped report is marked read; the one after it stays unread.
        assertFalse((Boolean) serverMessage(1).get("read"));
        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(WeeklyDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the week's start as its date extra.
        assertEquals(begin, next.getStringExtra("date"));

        RecyclerView again = openInbox().findViewById(R.id.weekly_list);
        // A reopened inbox follows the server flags: the tapped first row has no unread dot, and
        // the second still has one.
        assertEquals(View.GONE, row(again, 0, R.id.iv_unread).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1, R.id.iv_unread).getVisibility());
    }

    @Test
    public void theWeeksFiguresShowAndShareSendsTheServersLink() throws Exception {
        Calendar day = Calendar.getInstance();
        // A Wednesday morning in the week that the intent below names. Two reports fall at that
        // time and one an hour later; the song report a week on belongs to the next week and must
        // not count.
        day.set(2024, Calendar.MARCH, 6, 10, 0);
        long t = day.getTimeInMillis();
        user.reports.add(new StubServer.Report("click_reading", 5, 5, t));
        user.reports.add(new StubServer.Report("quiz", 3, 7, t));
        user.reports.add(new StubServer.Report("dubbing", 5, 7, t + 3600000));
        user.reports.add(new StubServer.Report("song", 4, 4, t + WEEK));
        WeeklyDetailActivity screen = Robolectric.buildActivity(WeeklyDetailActivity.class,
                new Intent().putExtra("date", "2024-03-04")).setup().get();
        TextView interval = screen.findViewById(R.id.tv_interval);
        TestSupport.waitFor(() -> interval.getText().length() > 0);

        assertEquals("2024-03-04 — 2024-03-10", interval.getText().toString());
        // The time shown is that of the latest report in the week, one hour after the others.
        assertEquals("2024-03-06 11:00", ((TextView) screen.findViewById(R.id.tv_ctime)).getText().toString());
        assertEquals("兹表扬" + user.name + "同学在本周完成了以下任务：", ((TextView) screen.findViewById(R.id.tv_praise)).getText().toString());
        assertEquals("完成5个音频点读", ((TextView) screen.findViewById(R.id.tv_task_diandu)).getText().toString());
        assertEquals("口语评测3次", ((TextView) screen.findViewById(R.id.tv_task_kouyu)).getText().toString());
        assertEquals("观看3个视频, 完成2个配音", ((TextView) screen.findViewById(R.id.tv_task_peiyin)).getText().toString());
        // No song report falls within the week, so its line is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_task_song).getVisibility());

        // Cleared so the wait below sees only this share.
        ShareAction.lastWeb = null;
        screen.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_circle).performClick();
        TestSupport.waitFor(() -> ShareAction.lastWeb != null);
        // The shared page is the server's weekly share link, carrying the user id and the week's
        // start.
        assertEquals("http://www.apiserver.example/share/weekly?user_id=" + user.user_id + "&week=2024-03-04", ShareAction.lastWeb.url);
        assertEquals(user.name + "的英语学习周报", ShareAction.lastWeb.title);
    }
}
