/*
 * Opens the dubbing album screens in Robolectric against the stub server and checks what they show
 * and start. The album grid loads more albums when scrolled to its end; its first tile opens an ad
 * page and album tiles open an album. An album's video tiles open the dubbing screen until the
 * daily limit is reached, then show the VIP dialog. The dubbing screen counts a watched video and
 * a finished recording on the shared report task, and destroying the album list posts that task's
 * event. setUp resets the task and tearDown restores the limit that a test lowers.
 */
package com.syridex.dubbingnew;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.syridex.TestSupport;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.dialog.VipDialog;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.DubbingReportEvent;
import com.syridex.corenew.user.report.DubbingReportTask;
import com.syridex.corenew.util.LimitConfig;
import com.syridex.dubbingnew.activity.AlbumDetailActivity;
import com.syridex.dubbingnew.activity.AlbumListActivity;
import com.syridex.dubbingnew.activity.DubbingDetailActivity;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.rx.EventBus;
import com.syridex.vipkid.VipkidWapFinalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DubbingAlbumTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        // Each test starts from the stub configuration, not from whatever an earlier test left in
        // the static field.
        MainApplication.config = TestSupport.config();
        // The dubbing task is shared across the process; resetting it makes videoCount and
        // dubbingCount start at zero.
        ReportTaskProvider.getTask(ReportTaskProvider.TYPE_DUBBING).reset();
    }

    @After
    public void tearDown() {
        // Puts back the dubbing limit that the quota test sets to 1, since the array is static and
        // later tests share it.
        LimitConfig.dailyLimits[1] = 3;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The tiles' titles, in order, as the grid's adapter binds them. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView grid) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder, so titles of items that were never laid out are
            // read too, and the grid's own children are left alone.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(text(holder.itemView, R.id.title));
        }
        return titles;
    }

    private static View tile(RecyclerView grid, int position) {
        // The scroll, the measure and a 1080x1920 layout attach the holder for the position;
        // without the layout, findViewHolderForAdapterPosition would return null.
        grid.scrollToPosition(position);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theAlbumsPageInAtTheEndOfTheGridAndOpen() throws Exception {
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, new Intent()).setup().get();
        assertEquals("配音专辑（免费使用）", text(albums.getWindow().getDecorView(), R.id.title));
        RecyclerView grid = albums.findViewById(R.id.recyclerview);
        // The first page gives nine tiles, with a recommendation tile ahead of the albums.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 9);
        assertEquals("推荐", titles(grid).get(0));
        assertEquals("小猪佩奇", titles(grid).get(1));

        // Waits for a first layout so the scroll below has laid-out children to move.
        TestSupport.waitFor(() -> grid.getChildCount() > 0);
        assertEquals(9, grid.getAdapter().getItemCount());
        // A scroll far past the end reaches the last tile, which loads the next page; two more
        // albums bring the count to 11.
        grid.scrollBy(0, 100000);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 11);
        assertEquals("天线宝宝", titles(grid).get(10));

        tile(grid, 1).performClick();
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", 0));
        assertEquals("小猪佩奇", next.getStringExtra("title"));
        // Position 0 is the recommendation tile, which opens the ad page with its url instead of
        // an album.
        tile(grid, 0).performClick();
        next = shadowOf(albums).getNextStartedActivity();
        assertEquals(VipkidWapFinalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://ad.example/item/qupeiyin", next.getStringExtra("url"));
    }

    @Test
    public void anAlbumsVideosOpenWithinTheDailyQuota() throws Exception {
        // Index 1 is the dubbing limit; at 1, the first video tap opens the dubbing screen and the
        // next tap shows the VIP dialog.
        LimitConfig.dailyLimits[1] = 1;
        Intent intent = new Intent().putExtra("id", 1).putExtra("title", "小猪佩奇");
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals("小猪佩奇", text(album.getWindow().getDecorView(), R.id.title));
        assertEquals("[推荐, 泥坑, 新鞋子, 去露营]", titles(grid).toString());

        tile(grid, 1).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(DubbingDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("id", 0));
        tile(grid, 2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        // Blocked by the limit, the second tap starts no activity at all.
        assertNull(shadowOf(album).getNextStartedActivity());

        // an album of 13 videos shows them all
        intent = new Intent().putExtra("id", 4).putExtra("title", "玩具总动员");
        RecyclerView all = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get().findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> all.getAdapter() != null);
        // Thirteen videos plus the leading recommendation tile make 14 rows, the last at index 13.
        assertEquals(14, titles(all).size());
        assertEquals("再见", titles(all).get(13));
    }

    @Test
    public void dubbingAVideoCountsAndLeavingTheAlbumsPostsTheReportEvent() throws Exception {
        DubbingReportTask report = (DubbingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_DUBBING);
        DubbingDetailActivity dub = Robolectric.buildActivity(DubbingDetailActivity.class, new Intent().putExtra("id", 201)).setup().get();
        View root = dub.getWindow().getDecorView();
        // The English line appears once the video detail has loaded from the stub server.
        TestSupport.waitFor(() -> "Do you want to build a snowman?".equals(text(root, R.id.tv_en)));
        assertEquals("堆雪人", text(root, R.id.title));
        ShadowVideoView video = shadowOf((VideoView) dub.findViewById(R.id.video_view));
        assertEquals("http://yun.static.example/dubbing/201.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Opening the video already counts it on the report task.
        assertEquals(1, report.videoCount);

        // The record button toggles: the first click starts recording and relabels the button, the
        // second stops it, and then the score comes back and the label returns.
        dub.findViewById(R.id.btn_record).performClick();
        assertEquals("完成", text(root, R.id.btn_record));
        dub.findViewById(R.id.btn_record).performClick();
        TestSupport.waitFor(() -> "100分".equals(text(root, R.id.tv_score)));
        assertEquals(1, report.dubbingCount);
        assertEquals("录音", text(root, R.id.btn_record));

        List<DubbingReportEvent> posted = new ArrayList<>();
        // The subscription starts only now, so earlier posts of the event are not counted.
        EventBus.getDefault().toObservable(DubbingReportEvent.class).subscribe(posted::add);
        ActivityController<AlbumListActivity> albums = Robolectric.buildActivity(AlbumListActivity.class).setup();
        // Creating and showing the album list posts nothing; only its destroy posts the report
        // event, once.
        assertTrue(posted.isEmpty());
        albums.pause().stop().destroy();
        assertEquals(1, posted.size());
    }

    @Test
    public void anUnknownVideoSaysSoAndCountsNothing() throws Exception {
        Robolectric.buildActivity(DubbingDetailActivity.class, new Intent().putExtra("id", 999)).setup();
        // An unknown id shows the not-found toast and leaves videoCount at zero.
        TestSupport.waitFor(() -> "视频不存在，".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((DubbingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_DUBBING)).videoCount);
    }
}
