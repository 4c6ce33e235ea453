/*
 * Drives the cartoon menu and episode screens against the stub server and checks what each tap
 * starts, shows or counts. The helpers read the tiles of the rows that are laid out, look a tile
 * up by its name text, and fake a drag past the list end so the next page loads. setUp signs in,
 * installs a fresh config, clears the shared cartoon report count and gives every media source a
 * duration. tearDown puts back the daily limit at index 2 and the server, because tests lower the
 * one and take down the other.
 */
package com.syridex.anime;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.TestSupport;
import com.syridex.anime.activity.AnimeDetailActivity;
import com.syridex.anime.activity.AnimeMenuActivity;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.HimiVideoActivity;
import com.syridex.core.activity.WebActivity;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.dialog.VipDialog;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.CartoonReportEvent;
import com.syridex.corenew.user.report.CartoonReportTask;
import com.syridex.corenew.util.LimitConfig;
import com.syridex.rx.EventBus;
import com.syridex.vipkid.VipkidWapActivity;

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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A window 1600dp tall lets the rows of a whole page be laid out at once; tiles() sees only
 * attached rows, so a shorter screen would drop tiles the counts below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class CartoonTest {

    /**
     * Parsed into the bean the detail screen takes as its extra. The menu test expects id 1 in the
     * extra after a tap on this series, and its tile there shows 8 episodes.
     */
    private static final String PEPPA = "{\"id\":1,\"name\":\"小猪佩奇\",\"pic\":\"http://yun.static.example/cartoon/1.jpg\",\"video_count\":8}";

    @BeforeClass
    public static void startServer() {
        // Runs once before the class; tearDown calls it again to bring the server back after a
        // test has used serverDown.
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        // A fresh config for each test, since one test switches on admain flags that must not leak
        // into the next.
        MainApplication.config = TestSupport.config();
        // The report task comes from a shared provider, so its count is cleared here; the tests
        // assert exact counts such as 2.
        ReportTaskProvider.getTask(ReportTaskProvider.TYPE_CARTOON).reset();
        // Every source reports a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Restores the limit at index 2 that episodesPageInAndPlayWithinTheDailyQuota lowers to 2.
        LimitConfig.dailyLimits[2] = 3;
        TestSupport.server();
    }

    /** The tiles of the rows in view, in order. */
    static List<View> tiles(PullToRefreshListView ptr) {
        List<View> tiles = new ArrayList<>();
        ListView list = ptr.getRefreshableView();
        // Only children attached to the ListView are visited. A child without the grid id yields
        // null and adds no tiles.
        for (int i = 0; i < list.getChildCount(); i++) {
            GridView row = list.getChildAt(i).findViewById(R.id.anime_rv_menu_row);
            for (int j = 0; row != null && j < row.getChildCount(); j++) tiles.add(row.getChildAt(j));
        }
        return tiles;
    }

    /**
     * Kept in the same order as tiles(), so an index into this list is also an index into that
     * one.
     */
    static List<String> names(PullToRefreshListView ptr) {
        List<String> names = new ArrayList<>();
        for (View tile : tiles(ptr)) names.add(((TextView) tile.findViewById(R.id.anime_tv_name)).getText().toString());
        return names;
    }

    static View tile(PullToRefreshListView ptr, String name) {
        // If no tile has the name, indexOf gives -1 and get throws. With duplicate names the first
        // match wins.
        return tiles(ptr).get(names(ptr).indexOf(name));
    }

    /** A finger drags the list up past its end and lets go. */
    public static void pullUp(PullToRefreshListView ptr) {
        // Starts 20 px above the bottom edge, then moves up 40 px and 300 px before lifting. The
        // events are 20 ms apart and share one down time.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 20;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    private AnimeDetailActivity openPeppa() throws Exception {
        Intent intent = new Intent().putExtra("extra_data", new Gson().fromJson(PEPPA, AnimeMenuData.CartoonBean.class));
        AnimeDetailActivity detail = Robolectric.buildActivity(AnimeDetailActivity.class, intent).setup().get();
        PullToRefreshListView episodes = detail.findViewById(R.id.anime_prlv_episodes);
        // Episode 6 is the last tile of the first page: that page holds the tile named 推荐 and
        // episodes 1 to 6, seven tiles in all.
        TestSupport.waitFor(() -> names(episodes).contains("第6集 下雨天"));
        return detail;
    }

    @Test
    public void theMenuShowsTheBundledPageThenPagesInFromTheServerAndASeriesOpens() throws Exception {
        // With the server down, the menu must show its bundled page, and the wait below needs
        // exactly 8 tiles.
        TestSupport.serverDown();
        AnimeMenuActivity menu = Robolectric.buildActivity(AnimeMenuActivity.class, new Intent()).setup().get();
        PullToRefreshListView list = menu.findViewById(R.id.anime_lv_menu);
        TestSupport.waitFor(() -> tiles(list).size() == 8);
        assertEquals("小猪佩奇", names(list).get(0));
        assertEquals("8集", ((TextView) tiles(list).get(0).findViewById(R.id.anime_tv_episodes)).getText().toString());

        // Once the server is back, one pull adds two tiles (8 + 2 = 10), and the last one sits at
        // index 9.
        TestSupport.server();
        pullUp(list);
        TestSupport.waitFor(() -> tiles(list).size() == 10);
        assertEquals("超级飞侠", names(list).get(9));
        pullUp(list);
        // A second pull returns nothing new, so the test waits for the toast instead of a change
        // in tiles.
        TestSupport.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        tile(list, "小猪佩奇").performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(AnimeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.<AnimeMenuData.CartoonBean>getParcelableExtra("extra_data").getId());
    }

    @Test
    public void leavingTheMenuPostsItsEvent() throws Exception {
        List<CartoonReportEvent> posted = new ArrayList<>();
        // The subscription is made before the screen is built, so an event posted during setup
        // would also land in the list; the assert below expects none.
        EventBus.getDefault().toObservable(CartoonReportEvent.class).subscribe(posted::add);
        ActivityController<AnimeMenuActivity> menu = Robolectric.buildActivity(AnimeMenuActivity.class, new Intent()).setup();
        assertTrue(posted.isEmpty());
        // Only the trip through pause, stop and destroy posts the event, exactly once.
        menu.pause().stop().destroy();
        assertEquals(1, posted.size());
    }

    @Test
    public void episodesPageInAndPlayWithinTheDailyQuota() throws Exception {
        // Both ad flags are switched on and the limit at index 2 is lowered to 2, so the third
        // play in this test is blocked.
        MainApplication.config.admain.add_item_video = true;
        MainApplication.config.admain.add_middle = true;
        LimitConfig.dailyLimits[2] = 2;
        AnimeDetailActivity detail = openPeppa();
        PullToRefreshListView episodes = detail.findViewById(R.id.anime_prlv_episodes);
        assertEquals(View.GONE, detail.findViewById(R.id.loading_layout).getVisibility());
        // The first page opens with the tile named 推荐, followed by episode 1.
        assertEquals("推荐", names(episodes).get(0));
        assertEquals("第1集 泥坑", names(episodes).get(1));
        pullUp(episodes);
        // The second page adds another 推荐 tile at index 7 plus episodes 7 and 8, giving 10 tiles.
        TestSupport.waitFor(() -> tiles(episodes).size() == 10);
        assertEquals("推荐", names(episodes).get(7));
        assertEquals("第8集 爷爷的小火车", names(episodes).get(9));

        CartoonReportTask report = (CartoonReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_CARTOON);
        // Episode 1 opens the first player with episode id 101, type 3 and the episode title as
        // extras.
        tile(episodes, "第1集 泥坑").performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AliyunVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("extra_id", 0));
        assertEquals(3, next.getIntExtra("extra_type", 0));
        assertEquals("第1集 泥坑", next.getStringExtra("extra_name"));
        tile(episodes, "第2集 新鞋子").performClick();
        // Two plays bring the count to 2, which equals the lowered limit.
        assertEquals(2, report.count);

        // Clears the recorded launches so that the null check below sees only what the next tap
        // starts.
        shadowOf(detail).clearNextStartedActivities();
        // The third play is over the limit, so the VIP dialog appears, nothing is started and the
        // count stays at 2.
        tile(episodes, "第6集 下雨天").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(2, report.count);

        // The 推荐 tile opens the web screen with the item-video ad URL.
        tile(episodes, "推荐").performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(VipkidWapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://ad.example/item/video", next.getStringExtra("url"));
    }

    @Test
    public void webAndSecondPlayerEpisodesOpenTheirScreens() throws Exception {
        AnimeDetailActivity detail = openPeppa();
        PullToRefreshListView episodes = detail.findViewById(R.id.anime_prlv_episodes);

        tile(episodes, "第3集 去露营").performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        // The intent is built into a real WebActivity so the URL its WebView loaded can be read.
        WebView page = Robolectric.buildActivity(WebActivity.class, web).setup().get().findViewById(R.id.webview);
        assertEquals("http://www.apiserver.example/cartoon/play/103.html", shadowOf(page).getLastLoadedUrl());

        tile(episodes, "第4集 捉迷藏").performClick();
        Intent second = shadowOf(detail).getNextStartedActivity();
        // Episode 4 goes to the second player, whose total duration shows 01:08 even though the
        // media provider reports 1000 ms.
        assertEquals(HimiVideoActivity.class.getName(), second.getComponent().getClassName());
        HimiVideoActivity player = Robolectric.buildActivity(HimiVideoActivity.class, second).setup().get();
        TextView total = player.findViewById(R.id.totalDuration);
        TestSupport.waitFor(() -> "01:08".equals(total.getText().toString()));
        assertEquals("第4集 捉迷藏", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        // The web episode and the second-player episode are both counted, which makes 2.
        assertEquals(2, ((CartoonReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_CARTOON)).count);
    }
}
