/*
 * Tests how a song report task sends its count from a bare screen. setUp signs in, subscribes to
 * user-info and request-error events before anything is sent, and builds a TestScreen to pass to
 * start(). On success the server and the local user both gain the counted stars, a result dialog
 * shows, the task empties and a user-info event is posted. On failure the count is kept, a
 * request-error event is posted and a retry dialog appears whose button sends again.
 */
package com.syridex.corenew.user;

import android.app.Dialog;
import android.widget.TextView;

import com.syridex.TestSupport;
import com.syridex.common.http.CookieStore;
import com.syridex.corenew.R;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.base.TestScreen;
import com.syridex.corenew.dialog.NetworkRetryDialog;
import com.syridex.corenew.user.report.ReportTask;
import com.syridex.corenew.user.report.SongReportTask;
import com.syridex.event.user.RequestErrorEvent;
import com.syridex.event.user.UserInfoChangedEvent;
import com.syridex.rx.EventBus;
import com.syridex.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportTaskTest {

    /**
     * Events from both subscriptions land here in arrival order, so index 0 is the first event
     * posted after setUp.
     */
    private final List<Object> events = new ArrayList<>();
    private TestScreen screen;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        EventBus.getDefault().toObservable(UserInfoChangedEvent.class).subscribe(events::add);
        EventBus.getDefault().toObservable(RequestErrorEvent.class).subscribe(events::add);
        screen = Robolectric.buildActivity(TestScreen.class).setup().get();
    }

    private Dialog awaitDialog(Class<?> type) throws Exception {
        // The latest dialog must have the right type and also be showing before it is returned.
        TestSupport.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aReportGrowsTheStarsAndShowsTheResult() throws Exception {
        SongReportTask task = (SongReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_SONG);
        // Two increments before start() should add exactly 2 stars, both on the server and on
        // MainApplication.currentUser.
        task.increment();
        task.increment();
        int stars = MainApplication.currentUser.star;
        task.start(screen);

        Dialog dialog = awaitDialog(ReportTask.ResultDialog.class);
        StubServer.User user = TestSupport.server().userBySession(CookieStore.getCookie().substring(4));
        assertEquals(stars + 2, user.star);
        assertEquals(stars + 2, MainApplication.currentUser.star);
        // The content begins with the new song star total, and then reports 2 as the number of
        // newly gained stars.
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().startsWith("儿歌：" + user.star + "\n新获得的星星数：2"));
        assertTrue(task.isEmpty());
        assertEquals(UserInfoChangedEvent.class, events.get(0).getClass());
    }

    @Test
    public void aFailedReportKeepsItsCountAndOffersARetry() throws Exception {
        SongReportTask task = (SongReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_SONG);
        // The shared task is reset first, so the single increment below gives a count of exactly
        // 1.
        task.reset();
        task.increment();
        TestSupport.serverDown();
        task.start(screen);

        Dialog retry = awaitDialog(NetworkRetryDialog.class);
        assertEquals(RequestErrorEvent.class, events.get(0).getClass());
        // After the failure the count is still 1, ready to be sent again.
        assertEquals(1, task.count);

        TestSupport.server();
        // With the server back, a tap on retry sends the kept count, and the result dialog then
        // follows as on success.
        retry.findViewById(R.id.btn_goto_retry).performClick();
        awaitDialog(ReportTask.ResultDialog.class);
        assertTrue(task.isEmpty());
    }
}
