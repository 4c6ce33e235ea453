/*
 * Robolectric tests that drive the picture-book shelf and reader screens against the stub server
 * and check what each screen shows, starts and reports. Before each test, the code waits for
 * sign-in, gives every MediaPlayer a 100 ms clip and records each player's shadow in `players`, so
 * a test can read the newest player as the last entry. The helpers read a view's text, open a
 * reader and wait for its title, find the shown loading dialog, and find the page in view. The
 * tests cover five flows: shelf tabs and launching a book, auto reading to the end, an unknown
 * book, the quiz page's rate/share/dub sequence, and the reports sent when screens close.
 */
package com.syridex.picbooknew.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syridex.TestSupport;
import com.syridex.common.http.CookieStore;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.RawBook;
import com.syridex.core.ui.BaseViewPager;
import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.corenew.dialog.RateDialog;
import com.syridex.corenew.dialog.ShareDialog;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.GuideReadingReportEvent;
import com.syridex.corenew.user.report.GuideReadingReportTask;
import com.syridex.corenew.user.report.QuizReportTask;
import com.syridex.picbooknew.R;
import com.syridex.rx.EventBus;
import com.syridex.stubserver.StubServer;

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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {

    /**
     * JUnit builds a new instance for each test, so this list starts empty each time; the create
     * listener set in setUp adds to it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Runs once before all tests. Later tests read users and their reports from the StubServer
        // that `TestSupport.server()` returns.
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        // The session cookie is read in the report test, so sign-in must finish before any screen
        // is built.
        TestSupport.awaitSignIn();
        // `MediaInfo(100, 0)` means a 100 ms duration and no preparation delay. Each page's audio
        // therefore ends almost at once, which lets auto reading reach the last page inside a
        // `waitFor`.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The listener is static across tests, so it is set again here to add to this instance's
        // list rather than an old one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * `setup()` runs the activity to resumed. The wait only ends once the title reads "The Big
     * Cat", so this helper suits only books with that title, such as b101.
     */
    private BookDetailActivity openBook(String id) throws Exception {
        Intent intent = new Intent().putExtra("book", id).putExtra("type", BookDetailActivity.TYPE_AUTO);
        BookDetailActivity reader = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "The Big Cat".equals(text(reader.getWindow().getDecorView(), R.id.tv_title)));
        return reader;
    }

    private static ProgressDialog loading() {
        // Picks the first ProgressDialog ever shown. `Optional.get()` throws
        // NoSuchElementException if none was shown yet.
        return (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
    }

    /**
     * The page in view is the child whose left edge equals the pager's scroll offset. For example,
     * on the second page with pages w pixels wide, scrollX is w. The method returns null if no
     * child lines up, as happens mid-scroll.
     */
    private static View page(BookDetailActivity reader) {
        BaseViewPager pager = reader.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) return child;
        }
        return null;
    }

    @Test
    public void theTabsAreTheGradesEachListsItsBooksAndABookOpensItsReader() throws Exception {
        ActivityController<BookShelfActivity> controller = Robolectric.buildActivity(BookShelfActivity.class).setup();
        BookShelfActivity shelf = controller.get();
        TabLayout tabs = shelf.findViewById(R.id.tablayout);
        RecyclerView grid = shelf.findViewById(R.id.recyclerview);
        assertEquals(6, tabs.getTabCount());
        assertEquals("二年级", tabs.getTabAt(1).getText().toString());
        // The first tab's grid must load two books before another tab is chosen.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);

        tabs.getTabAt(1).select();
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass, the RecyclerView creates no view holders, and
        // `findViewHolderForAdapterPosition` would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        View tile = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("A Rainy Day", text(tile, R.id.tv_title));
        tile.performClick();
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("b201", started.getStringExtra("book"));
        assertEquals(BookDetailActivity.TYPE_AUTO, started.getIntExtra("type", -1));
        // Runs the shelf through to destroyed so it does not stay alive into later tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void theReaderDecryptsTheBookPlaysItsPagesTurnsThemAndCountsTheEnd() throws Exception {
        GuideReadingReportTask reading = (GuideReadingReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_GUIDE_READING);
        // Clears counts left by earlier tests, so finishing this book must give exactly 1.
        reading.reset();
        BookDetailActivity reader = openBook("b101");
        // The loading dialog was shown and has already closed by the time the title appears.
        assertFalse(loading().isShowing());
        ProgressBar progress = reader.findViewById(R.id.progressbar);
        // For a three-page book (the pager ends on item 2), 1×100/3 truncates to 33 here, and 3/3
        // gives the 100 checked later.
        assertEquals(33, progress.getProgress());
        assertEquals("I see a cat.", text(page(reader), R.id.tv_page_text));
        // The newest player belongs to the page that just opened.
        ShadowMediaPlayer first = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("http://yun.static.example/picbook/page.wav"), first.getDataSource());

        // With 100 ms clips, auto reading turns the pages by itself; the wait ends on the last
        // page, index 2.
        reader.findViewById(R.id.btn_auto_read).performClick();
        BaseViewPager pager = reader.findViewById(R.id.pager);
        TestSupport.waitFor(() -> pager.getCurrentItem() == 2);
        assertEquals(100, progress.getProgress());
        assertEquals(1, reading.count);
        // The last page's audio is the newest player and is still playing.
        assertTrue(players.get(players.size() - 1).isReallyPlaying());
    }

    @Test
    public void anUnknownBookSaysSoAndTheLoadingCloses() throws Exception {
        // Builds the reader with no "type" extra and an id the server does not know.
        Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("book", "nope")).setup();
        // `loading()` needs the dialog to have been shown at least once; the wait ends when it is
        // dismissed.
        TestSupport.waitFor(() -> !loading().isShowing());
        assertEquals("没有这本书，", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onAQuizPageTheButtonOpensTheEvaluationOnceRatedAndShared() throws Exception {
        CoreApplication.config = TestSupport.config();
        BookDetailActivity reader = openBook("b101");
        View button = reader.findViewById(R.id.btn_dubbing);
        assertEquals(View.INVISIBLE, button.getVisibility());
        ((BaseViewPager) reader.findViewById(R.id.pager)).setCurrentItem(1);
        // The dubbing button shows only once the pager moves to index 1.
        assertEquals(View.VISIBLE, button.getVisibility());

        // Each press stops at the first step not yet done: the rate dialog until "rated" is set,
        // then the share dialog until "shared" is set, then the dubbing screen.
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        PreferenceStore.getInstance().putBoolean("rated", true);
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        PreferenceStore.getInstance().putBoolean("shared", true);
        button.performClick();
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(DubbingActivity.class.getName(), started.getComponent().getClassName());
        RawBook.QuizData quiz = started.getParcelableExtra("QuizData");
        assertEquals("The cat is big.", quiz.page_quiz.get(0).en);
        assertEquals("The Big Cat 2/2", started.getStringExtra("title"));
        assertEquals(1, started.getIntExtra("dub_type", 0));
    }

    @Test
    public void closingTheReaderUploadsTheQuizReportAndLeavingTheShelfIsPosted() throws Exception {
        ActivityController<BookShelfActivity> shelf = Robolectric.buildActivity(BookShelfActivity.class).setup();
        QuizReportTask quiz = (QuizReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_QUIZ);
        // Resetting and then adding one score of 85 leaves exactly one pending quiz result to
        // upload.
        quiz.reset();
        quiz.increment(85);
        // Drops the cookie's first four characters to get the session the stub server finds the
        // user by.
        StubServer.User user = TestSupport.server().userBySession(CookieStore.getCookie().substring(4));
        // Counts the user's existing reports, so the new one is expected at index `reports`.
        int reports = user.reports.size();

        // Opening the reader and closing it at once is enough to start the upload.
        Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("book", "b101")).setup().pause().stop().destroy();
        // The task empties once its pending result has been sent.
        TestSupport.waitFor(quiz::isEmpty);
        assertEquals(reports + 1, user.reports.size());
        assertEquals("quiz", user.reports.get(reports).module);
        assertEquals(3, user.reports.get(reports).stars);

        List<Object> posted = new ArrayList<>();
        // Subscribes only after the reader has closed, so the count covers what the shelf posts as
        // it is destroyed.
        EventBus.getDefault().toObservable(GuideReadingReportEvent.class).subscribe(posted::add);
        shelf.pause().stop().destroy();
        assertEquals(1, posted.size());
    }
}
