/*
 * Robolectric tests for the songs menu, a song group's video list, and how playback is limited and
 * reported, run on a tall 480×1600 dp screen so many rows lay out at once. Before each test, the
 * code waits for sign-in, installs the test config, clears the song report count and gives media
 * 1000 ms clips. After each test, it restores the third daily limit and calls
 * `TestSupport.server()` again. The helpers collect the grid tiles of the list rows in view, read
 * their names, and tap a tile by name. The tests cover three things: a menu that shows its bundled
 * page offline and pages in more from the server, the daily quota on video plays, and the event
 * and star overlay tied to the menu's life cycle.
 */
package com.syridex.songs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.TestSupport;
import com.syridex.anime.CartoonTest;
import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.WebActivity;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.base.TestScreen;
import com.syridex.corenew.dialog.VipDialog;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.SongReportEvent;
import com.syridex.corenew.user.report.SongReportTask;
import com.syridex.corenew.util.LimitConfig;
import com.syridex.corenew.websocket.UnlockHelper;
import com.syridex.rx.EventBus;
import com.syridex.songs.activity.SongDetailActivity;
import com.syridex.songs.activity.SongMenuActivity;
import com.syridex.songs.bean.SongMenuData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class SongTest {

    /**
     * One song group as JSON, parsed with Gson into the SongsBean extra that SongDetailActivity
     * reads. Its `video_count` of 8 matches the eight videos the detail test pages in.
     */
    private static final String SIMPLE_SONGS = "{\"id\":1,\"name\":\"Super Simple Songs\",\"pic\":\"http://yun.static.example/song/1.jpg\",\"video_count\":8}";

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        MainApplication.config = TestSupport.config();
        // The report task outlives each test, so its count is reset here. Assertions of 0 and 2
        // depend on this.
        ReportTaskProvider.getTask(ReportTaskProvider.TYPE_SONG).reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // The quota test lowers this slot to 2. The array is static and outlives each test, so it
        // is put back to 3.
        LimitConfig.dailyLimits[3] = 3;
        // The menu test runs its first part with the server down; calling `server()` again returns
        // the next test to the server, as the menu test itself does when it expects server pages.
        TestSupport.server();
    }

    /** The tiles of the rows in view, in order. */
    private static List<View> tiles(PullToRefreshListView ptr) {
        List<View> tiles = new ArrayList<>();
        ListView list = ptr.getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            GridView row = list.getChildAt(i).findViewById(R.id.song_rv_menu_row);
            for (int j = 0; row != null && j < row.getChildCount(); j++) tiles.add(row.getChildAt(j));
        }
        return tiles;
    }

    private static List<String> names(PullToRefreshListView ptr, int nameId) {
        List<String> names = new ArrayList<>();
        for (View tile : tiles(ptr)) names.add(((TextView) tile.findViewById(nameId)).getText().toString());
        return names;
    }

    private static void tap(PullToRefreshListView ptr, int nameId, String name) {
        // Tiles and names come out in the same order, so the name's index picks its tile. An
        // absent name gives -1, and `get(-1)` throws.
        tiles(ptr).get(names(ptr, nameId).indexOf(name)).performClick();
    }

    private static SongMenuActivity openMenu() {
        TestScreen home = Robolectric.buildActivity(TestScreen.class).setup().get();
        UnlockHelper.showUnlockDialog(home, 7);
        // The menu is started with the intent that `showUnlockDialog(home, 7)` starts from a
        // TestScreen, not with a hand-made one.
        return Robolectric.buildActivity(SongMenuActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theMenuShowsTheBundledPageThenServerPagesAndAGroupOpensByItsVideoCount() throws Exception {
        // With the server down, only the bundled first page can appear.
        TestSupport.serverDown();
        SongMenuActivity menu = openMenu();
        PullToRefreshListView list = menu.findViewById(R.id.song_lv_menu);
        TestSupport.waitFor(() -> tiles(list).size() == 8);
        assertEquals("Super Simple Songs", names(list, R.id.song_tv_name).get(0));
        // "8首" comes from the group's `video_count` of 8.
        assertEquals("8首", ((TextView) tiles(list).get(0).findViewById(R.id.song_tv_episodes)).getText().toString());

        TestSupport.server();
        CartoonTest.pullUp(list);
        // One pull-up loads a server page that adds two tiles, taking the total to 10, with
        // "Bingo" last.
        TestSupport.waitFor(() -> tiles(list).size() == 10);
        assertEquals("Bingo", names(list, R.id.song_tv_name).get(9));
        CartoonTest.pullUp(list);
        // A second pull-up finds nothing further and shows this toast.
        TestSupport.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        tap(list, R.id.song_tv_name, "Twinkle Twinkle Little Star");
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.apiserver.example/song/play/201.html", web.getStringExtra("url"));
        // A single song opens in WebActivity and does not add to the song report.
        assertEquals(0, ((SongReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_SONG)).count);

        tap(list, R.id.song_tv_name, "Bingo");
        Intent group = shadowOf(menu).getNextStartedActivity();
        assertEquals(SongDetailActivity.class.getName(), group.getComponent().getClassName());
        // "Bingo" is a group, so it opens the detail screen carrying its bean, whose id is 10.
        assertEquals(10, group.<SongMenuData.SongsBean>getParcelableExtra("extra_data").getId());
    }

    @Test
    public void videosPageInAndPlayWithinTheDailyQuota() throws Exception {
        // With a limit of 2, the third play in this test hits the quota.
        LimitConfig.dailyLimits[3] = 2;
        Intent intent = new Intent().putExtra("extra_data", new Gson().fromJson(SIMPLE_SONGS, SongMenuData.SongsBean.class));
        SongDetailActivity detail = Robolectric.buildActivity(SongDetailActivity.class, intent).setup().get();
        PullToRefreshListView videos = detail.findViewById(R.id.song_prlv_episodes);
        // The first page holds six videos; one pull-up adds the last two.
        TestSupport.waitFor(() -> tiles(videos).size() == 6);
        assertEquals("Super Simple Songs", ((TextView) detail.findViewById(R.id.song_tv_name)).getText().toString());
        assertEquals("Weather Song", names(videos, R.id.song_tv_index).get(5));
        CartoonTest.pullUp(videos);
        TestSupport.waitFor(() -> tiles(videos).size() == 8);
        assertEquals("Clean Up Song", names(videos, R.id.song_tv_index).get(7));

        SongReportTask report = (SongReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_SONG);
        tap(videos, R.id.song_tv_index, "Hello Song");
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AliyunVideoActivity.class.getName(), next.getComponent().getClassName());
        // A play goes to the Aliyun player screen, carrying `extra_type` 4.
        assertEquals(4, next.getIntExtra("extra_type", 0));
        AliyunVideoActivity player = Robolectric.buildActivity(AliyunVideoActivity.class, next).setup().get();
        TextView total = player.findViewById(R.id.totalDuration);
        // The stub player takes the duration from the play auth's VideoMeta. A duration of 95 s
        // shows as "01:35".
        TestSupport.waitFor(() -> "01:35".equals(total.getText().toString()));
        assertEquals("Hello Song", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        tap(videos, R.id.song_tv_index, "Days of the Week");
        assertEquals("http://www.apiserver.example/song/play/103.html", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
        // Both plays are counted, whether the video opened in the Aliyun player or in WebActivity.
        assertEquals(2, report.count);

        tap(videos, R.id.song_tv_index, "Colors Song");
        // Past the quota, a VipDialog appears in place of a new screen, and the count stays at 2.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(2, report.count);
    }

    @Test
    public void leavingTheMenuPostsItsEventAndTheShootingStarsStop() throws Exception {
        TestSupport.serverDown(); // closing a screen mid-request would leave its connection unreturned (PlainRequest)
        List<SongReportEvent> posted = new ArrayList<>();
        // Subscribes before any menu opens, so each menu's closing event is caught.
        EventBus.getDefault().toObservable(SongReportEvent.class).subscribe(posted::add);
        ActivityController<SongMenuActivity> menu = Robolectric.buildActivity(SongMenuActivity.class, new Intent()).setup();
        ViewGroup content = menu.get().findViewById(android.R.id.content);
        // A second child joins the content view, which is the overlay that this test removes on
        // close.
        TestSupport.waitFor(() -> content.getChildCount() == 2);
        // Destroying the menu posts one SongReportEvent and takes the overlay back off.
        menu.pause().stop().destroy();
        assertEquals(1, posted.size());
        assertEquals(1, content.getChildCount());

        // closed before the stars were due: they never start
        ActivityController<SongMenuActivity> brief = Robolectric.buildActivity(SongMenuActivity.class, new Intent()).create().start().resume();
        ViewGroup briefContent = brief.get().findViewById(android.R.id.content);
        // Destroyed right after resume, before the overlay is added.
        brief.pause().stop().destroy();
        // Advances the main looper 1.5 s, past the time the overlay would have appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, briefContent.getChildCount());
        // The brief menu still posts its event, making two in all.
        assertEquals(2, posted.size());
    }
}
