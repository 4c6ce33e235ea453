/*
 * Exercises the click-reading and list-reading textbook screens under Robolectric against the stub
 * server's sample book 101. Each test copies only chosen files of that book into a fresh temporary
 * folder, so the screen has to fetch the rest from the server or the catalogue zip, and the
 * assertions check what ends up in the folder. MediaPlayer is shadowed so every source lasts 2000
 * ms and each player created is recorded in order. Every opened screen is paused, stopped and
 * destroyed after the test. The cases cover page fetching and box playback in order, a book
 * without items, retry after a failed page download, the rating gate before dubbing evaluation,
 * list playback, and an empty folder path.
 */
package com.syridex.englishnew.readbook;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syridex.TestSupport;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.RawBook;
import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.corenew.dialog.RateDialog;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.report.ClickReadingReportTask;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.readbook.bean.BookData;
import com.syridex.englishnew.readbook.clickread.ClickReadBookActivity;
import com.syridex.englishnew.readbook.clickread.ClickReadBookView;
import com.syridex.englishnew.readbook.listread.ListReadBookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The textbook readers on a screen 800 px wide (the hiq audio threshold is 720). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ReadBookTest {

    /**
     * The sample book's source files, resolved against the working directory; folder() copies from
     * here.
     */
    private static final File BOOK = new File("stubs/server/data/books/101");
    /**
     * Passed to each screen as catalogue_url; a screen uses it for book.json when the folder lacks
     * one.
     */
    private static final String CATALOGUE = "http://yun.static.example/books/101/book.json.zip";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * open() registers every controller so tearDown can close it. A test that closes a screen
     * itself must remove it first to avoid a second destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Players in the order they were created during the test, so index 0 is the first player made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        // Every data source reports a 2000 ms duration and no preparation delay, so "00:02" is the
        // expected track length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        TestSupport.server();
        // Running the full pause, stop and destroy lets each screen release its players the way it
        // would on leaving.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    /** A book folder holding the named files of the sample book. */
    private String folder(String... names) throws Exception {
        File dir = tmp.newFolder();
        for (String name : names) {
            File to = new File(dir, name);
            // Names such as bookshow/p1.png need their subfolder created before the copy.
            to.getParentFile().mkdirs();
            Files.copy(new File(BOOK, name).toPath(), to.toPath());
        }
        return dir.getPath() + "/";
    }

    private <T extends android.app.Activity> T open(Class<T> screen, String folder) {
        // setup() runs create, start and resume, so loading has already begun when the screen is
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(screen,
                new Intent().putExtra("folderPath", folder).putExtra("catalogue_url", CATALOGUE)).setup();
        screens.add(c);
        return c.get();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for positions not laid out, so this works
        // only for rows currently bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page view whose first box reads caption. */
    private static ClickReadBookView page(ClickReadBookActivity a, String caption) {
        ViewPager pager = a.findViewById(R.id.pager);
        // Every page the pager keeps laid out is searched, not just the current one. A page
        // matches when its first box's track_genre equals caption; when none matches the lookup
        // fails as an assertion.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ClickReadBookView v = pager.getChildAt(i).findViewById(R.id.zoomableView);
            if (caption.equals(v.getTrackInfos().get(0).track_genre)) return v;
        }
        throw new AssertionError(caption + " not shown");
    }

    private static void tap(View view, BookData.TrackInfo box) {
        long t = SystemClock.uptimeMillis();
        // Down and up share a downTime and land 50 ms apart at the box centre, which the page view
        // reads as a tap on that box.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.rectF.centerX(), box.rectF.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, box.rectF.centerX(), box.rectF.centerY(), 0));
    }

    @Test
    public void clickReadFetchesThePageReadsItsBoxesInOrderPlaysATappedBoxAndJumpsByTheContents() throws Exception {
        ClickReadingReportTask report = (ClickReadingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_CLICK_READING);
        // The report task is shared, so its count is reset to make the later counts measure this
        // test only.
        report.reset();
        // Only book.json is present, so page images and audio must be downloaded into the folder.
        String dir = folder("book.json");
        ClickReadBookActivity a = open(ClickReadBookActivity.class, dir);
        View root = a.getWindow().getDecorView();

        TestSupport.waitFor(() -> "你好！".equals(text(root, R.id.select_text)));
        assertEquals("1 / 3", text(root, R.id.page_index));
        // The fetched page must match the server's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(BOOK, "bookshow/p1.png").toPath()),
                Files.readAllBytes(new File(dir, "bookshow/p1.png").toPath()));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(2, page(a, "你好！").getTrackInfos().size());
        // the book ships no hiq audio: the track is fetched into the folder itself
        assertTrue(new File(dir, "u1a.mp3").exists());
        assertFalse(new File(dir, "hiq/u1a.mp3").exists());

        // Boxes are read in order on their own: page 1's second caption, then page 2's first,
        // turning the page with no tap.
        TestSupport.waitFor(() -> "我是萨姆。".equals(text(root, R.id.select_text)));
        TestSupport.waitFor(() -> "早上好。".equals(text(root, R.id.select_text)));
        assertEquals("2 / 3", text(root, R.id.page_index));
        assertEquals(2, report.count);

        ClickReadBookView page2 = page(a, "早上好。");
        // A tap on page 2's second box jumps playback to it.
        tap(page2, page2.getTrackInfos().get(1));
        TestSupport.waitFor(() -> "早上好，李老师。".equals(text(root, R.id.select_text)));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isReallyPlaying());
        // The player was moved into the track, at least 1000 ms, instead of starting from zero.
        assertTrue(player.getCurrentPositionRaw() >= 1000);
        // The caption hides when the tapped box ends; after that the report count is 3 and the
        // page has not turned.
        TestSupport.waitFor(() -> root.findViewById(R.id.select_text).getVisibility() == View.INVISIBLE);
        assertEquals(3, report.count);
        assertEquals("2 / 3", text(root, R.id.page_index));

        // Tapping the page indicator opens the contents list, where adapter position 5 is the row
        // for page 3.
        root.findViewById(R.id.page_index).performClick();
        RecyclerView contents = a.findViewById(R.id.list);
        View row = contents.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("第3页", text(row, R.id.page_index));
        row.performClick();
        TestSupport.waitFor(() -> "红色和蓝色。".equals(text(root, R.id.select_text)));
        assertEquals("3 / 3", text(root, R.id.page_index));
    }

    @Test
    public void aBookWithoutItemsStillOpensItsPages() throws Exception {
        JsonObject book = new Gson().fromJson(new String(Files.readAllBytes(new File(BOOK, "book.json").toPath()), "UTF-8"), JsonObject.class);
        // Only bookaudio.bookitem is removed; the rest of the book is written into an otherwise
        // empty folder.
        book.getAsJsonObject("bookaudio").remove("bookitem");
        String dir = folder();
        Files.write(new File(dir, "book.json").toPath(), book.toString().getBytes("UTF-8"));
        ClickReadBookActivity a = open(ClickReadBookActivity.class, dir);
        // Seeing the page count is enough: without items the screen still builds its three pages.
        TestSupport.waitFor(() -> "1 / 3".equals(text(a.getWindow().getDecorView(), R.id.page_index)));
    }

    @Test
    public void aPageWhoseDownloadFailsShowsRetryAndATapFetchesItAgain() throws Exception {
        // the server lacks the page that book.json names
        File page = TestSupport.server().files.remove("/books/101/bookshow/p1.png");
        String dir = folder("book.json");
        ClickReadBookActivity a = open(ClickReadBookActivity.class, dir);
        View retry = a.findViewById(R.id.layout_retry);
        // With the page image gone from the server, the retry layout appears and nothing is
        // written to the folder.
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertFalse(new File(dir, "bookshow/p1.png").exists());

        // Restoring the file before the tap means the second fetch can succeed, after which retry
        // goes back to INVISIBLE.
        TestSupport.server().files.put("/books/101/bookshow/p1.png", page);
        retry.performClick();
        TestSupport.waitFor(() -> "你好！".equals(text(a.getWindow().getDecorView(), R.id.select_text)));
        assertEquals(View.INVISIBLE, retry.getVisibility());
        assertTrue(new File(dir, "bookshow/p1.png").exists());
    }

    @Test
    public void theUnlockedEvaluationOpensDubbingWithThePagesSentences() throws Exception {
        // With rated and shared both false, tapping evaluation only shows RateDialog and starts
        // nothing.
        CoreApplication.config = TestSupport.config();
        PreferenceStore.getInstance().putBoolean("rated", false);
        PreferenceStore.getInstance().putBoolean("shared", false);
        // Cleared so that the reading_quiz click found later was logged by this test.
        TestSupport.server().clicks.clear();
        // a downloaded book: every file is in the folder
        ClickReadBookActivity a = open(ClickReadBookActivity.class, folder("book.json", "bookshow/p1.png",
                "bookshow/p2.png", "bookshow/p3.png", "u1a.mp3", "u1b.mp3", "u2.mp3"));
        // Every file is local, so reaching the first caption needs no download.
        TestSupport.waitFor(() -> "你好！".equals(text(a.getWindow().getDecorView(), R.id.select_text)));

        a.findViewById(R.id.btn_pingce).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // Setting both flags unlocks evaluation, and the same tap now starts DubbingActivity.
        PreferenceStore.getInstance().putBoolean("rated", true);
        PreferenceStore.getInstance().putBoolean("shared", true);
        a.findViewById(R.id.btn_pingce).performClick();
        Intent dubbing = shadowOf(a).getNextStartedActivity();
        assertEquals(DubbingActivity.class.getName(), dubbing.getComponent().getClassName());
        // The title is the book name followed by the current page out of the total, here page 1 of
        // 3.
        assertEquals("英语一年级上册 1/3", dubbing.getStringExtra("title"));
        assertEquals("diandu", dubbing.getStringExtra("source_from"));
        RawBook.QuizData quiz = dubbing.getParcelableExtra("QuizData");
        // The quiz carries page 1's two sentences. The second plays from 1000 to 2000 ms of its
        // track.
        assertEquals(2, quiz.page_quiz.size());
        assertEquals("I am Sam.", quiz.page_quiz.get(1).en);
        assertEquals("我是萨姆。", quiz.page_quiz.get(1).cn);
        assertEquals(1000, quiz.page_quiz.get(1).audio.begin);
        assertEquals(2000, quiz.page_quiz.get(1).audio.end);
        // The click is reported asynchronously, hence the wait.
        TestSupport.waitFor(() -> TestSupport.server().clicks.contains("reading_quiz"));
    }

    @Test
    public void listReadingShowsUnitsAndPlaysItemsOneAfterAnother() throws Exception {
        // an empty folder: book.json comes from the catalogue zip
        String dir = folder();
        ListReadBookActivity a = open(ListReadBookActivity.class, dir);
        View root = a.getWindow().getDecorView();
        RecyclerView list = a.findViewById(R.id.list);
        // The list is ready once the title has loaded from the zipped book.json and three rows are
        // bound.
        TestSupport.waitFor(() -> "Unit 1-2 课文朗读".equals(text(root, R.id.tv_title)) && list.getChildCount() == 3);
        assertEquals("Unit 1 Hello", text(row(list, 0), R.id.util));
        // Row 1 belongs to the same unit as row 0, so its unit header is hidden, while row 2
        // starts Unit 2 and shows its own.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.util).getVisibility());
        assertEquals("Good morning", text(row(list, 1), R.id.title));
        assertEquals("第2页", text(row(list, 1), R.id.page_index));
        assertEquals("Unit 2 Colours", text(row(list, 2), R.id.util));

        // item 0 starts by itself; a tap plays item 1
        TestSupport.waitFor(() -> row(list, 0).findViewById(R.id.layout_play_control).getVisibility() == View.VISIBLE);
        // Tapping row 1 while row 0 plays moves playback and its controls to row 1.
        row(list, 1).findViewById(R.id.content).performClick();
        // With the 2000 ms shadow duration, "00:01" is half the track, which matches progress of
        // at least 50.
        TestSupport.waitFor(() -> "00:01".equals(text(row(list, 1), R.id.tv_seekbar_start)));
        assertEquals("00:02", text(row(list, 1), R.id.tv_seekbar_end));
        assertTrue(((ProgressBar) row(list, 1).findViewById(R.id.progressBar)).getProgress() >= 50);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_play_control).getVisibility());
        // The first player recorded was given item 1's file by a file URL inside the folder.
        assertEquals(DataSource.toDataSource("file://" + dir + "u1b.mp3"), players.get(0).getDataSource());

        // when it ends, item 2 follows
        TestSupport.waitFor(() -> row(list, 2).findViewById(R.id.layout_play_control).getVisibility() == View.VISIBLE);
        // Item 2's audio was fetched into the folder itself, not into hiq.
        assertTrue(new File(dir, "u2.mp3").exists());
        assertFalse(new File(dir, "hiq/u2.mp3").exists());

        // leaving the screen releases its player
        screens.remove(0).pause().stop().destroy();
        // The screen was removed from screens before being closed, so tearDown does not destroy it
        // again. Closing it must leave the player in END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void withoutAFolderBothReadersSaySoAndClose() {
        // An empty folderPath is given to each reader in turn.
        for (Class<? extends android.app.Activity> reader : new Class[]{ClickReadBookActivity.class, ListReadBookActivity.class}) {
            android.app.Activity a = open(reader, "");
            // Idling the main looper runs the posted toast and finish before they are checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("传递的目录为空", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
    }
}
