/*
 * Checks the textbook catalogue, archive downloads and the bookshelf against the stub server,
 * which serves paged catalogue data, serves the archive of book 101 at ARCHIVE and logs every file
 * request. setUp signs in, sets the config, remembers the served archive and deletes every stored
 * book folder, so each test starts with an empty shelf. Screens are opened through open() and kept
 * in a static list that tearDown destroys and clears. Tests that swap a handler, a served file or
 * rangesIgnored put them back in finally. Helpers wait until a RecyclerView row is bound, filter
 * the request log down to the archive, and ask the catalogue handler for a book's download count.
 */
package com.syridex.englishnew.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syridex.TestSupport;
import com.syridex.c.model.RequestState;
import com.syridex.core.CoreApplication;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.ClickReadingReportEvent;
import com.syridex.corenew.user.event.QuizReportEvent;
import com.syridex.corenew.user.report.QuizReportTask;
import com.syridex.download.DownloadManager;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.bean.BookListData.BookBean;
import com.syridex.englishnew.dialog.NoticeDialog;
import com.syridex.englishnew.dialog.PreviewDownloadDialog;
import com.syridex.englishnew.readbook.clickread.ClickReadBookActivity;
import com.syridex.englishnew.readbook.listread.ListReadBookActivity;
import com.syridex.englishnew.util.BookDownloader;
import com.syridex.englishnew.util.FileStorage;
import com.syridex.rx.EventBus;
import com.syridex.stubserver.StubServer;
import com.syridex.util.Md5Utils;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The textbook catalogue, downloads and the shelf (catalogue data: stubs/server/data/textbooks). */
@RunWith(RobolectricTestRunner.class)
public class TextbookTest {

    /**
     * Server path of book 101's archive. It matches request-log entries and, with a host in front,
     * forms the download URLs used below.
     */
    private static final String ARCHIVE = "/textbooks/101/download";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    /**
     * The archive the server normally serves; tests that replace it serve this one again
     * afterwards.
     */
    private File zip;
    /** Screens left open would still take the bus's download events. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        CoreApplication.config = TestSupport.config();
        server = TestSupport.server();
        zip = server.files.get(ARCHIVE);
        // Book folders sit side by side, so the parent of book "0"'s folder holds them all;
        // listFiles returns null if that directory is missing, and the loop would then throw.
        File root = new File(FileStorage.getInstance().getBookDir("0")).getParentFile();
        for (File dir : root.listFiles(File::isDirectory)) FileStorage.getInstance().deleteBook(dir.getName());
    }

    @After
    public void tearDown() {
        // Clearing matters because the list is static; otherwise destroyed controllers would be
        // destroyed again in the next test.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        screens.clear();
    }

    /**
     * Static because the static helper catalogue() opens screens through it too.
     */
    private static <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c;
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) CoreApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of the given type, which decides
        // whether a download first asks for confirmation.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static BookListActivity catalogue() throws Exception {
        BookListActivity a = open(BookListActivity.class, new Intent()).get();
        // Returns only once the first page is bound, so callers can read rows at once.
        TestSupport.waitFor(() -> list(a).getAdapter().getItemCount() > 0);
        return a;
    }

    private static RecyclerView list(android.app.Activity a) {
        return a.findViewById(R.id.swipe_target);
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // RecyclerView binds only the rows near the viewport, so the row is scrolled to and
        // awaited before its view is used.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The requests for the archive of book 101 the server saw. */
    private List<String> archiveRequests() {
        List<String> seen = new ArrayList<>();
        // Copies the log before scanning because the server thread may append to it. Entries look
        // like "HEAD <path>" or "GET <path> bytes=<from>-<to>".
        for (String r : new ArrayList<>(server.fileRequests)) if (r.contains(ARCHIVE)) seen.add(r);
        return seen;
    }

    /** The server's download count of a book (its catalogue entry). */
    private int downloads(String name) throws Exception {
        // Calls the catalogue handler directly with the name as the q search word and reads the
        // first hit's count, so the name must bring up that book first.
        Map<?, ?> d = (Map<?, ?>) server.handlers.get(StubServer.HIMI + "#click_reading_book")
                .handle(new StubServer.Request("", Collections.singletonMap("q", name), null));
        return ((List<JsonObject>) d.get("book_list")).get(0).get("downloads").getAsInt();
    }

    private static String folder(BookBean book) {
        // The folder depends on both the book id and its download URL, the same pair the readers
        // receive as folderPath.
        return FileStorage.getInstance().getFolderPath(String.valueOf(book.id), book.download_url);
    }

    @Test
    public void theCataloguePagesInAsItScrollsAndASearchWordAndAGradeNarrowIt() throws Exception {
        BookListActivity a = catalogue();
        RecyclerView list = list(a);
        // Pages hold ten books: the first page gives 10 rows, and scrolling to its end loads a
        // second page, giving 20.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("英语一年级上册", text(row(list, 0), R.id.tv_name));

        list.smoothScrollToPosition(9);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("外研英语一年级上册", text(row(list, 12), R.id.tv_name));

        ((EditText) a.findViewById(R.id.et_keyword)).setText("外研");
        a.findViewById(R.id.iv_search).performClick();
        TestSupport.waitFor(() -> "外研英语一年级上册".equals(text(row(list, 0), R.id.tv_name)));
        assertEquals(10, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(9);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);

        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(2).select();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("外研英语二年级上册", text(row(list, 0), R.id.tv_name));
        assertEquals("外研英语二年级下册", text(row(list, 1), R.id.tv_name));

        ((EditText) a.findViewById(R.id.et_keyword)).setText("");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void aNewerFirstPageReplacesTheCachedOne() throws Exception {
        catalogue();
        // Records a download of book 101 on the server so the next first page differs from the
        // cached one.
        server.handlers.get(StubServer.API + "#download_book").handle(new StubServer.Request("", Collections.singletonMap("id", "101"), null));
        String action = StubServer.HIMI + "#click_reading_book";
        StubServer.Handler answer = server.handlers.get(action);
        CountDownLatch held = new CountDownLatch(1);
        // Holds the catalogue reply, so the screen opened next can only show the first page cached
        // by the earlier visit.
        server.handlers.put(action, r -> { held.await(); return answer.handle(r); });
        try {
            BookListActivity a = catalogue();
            BookBean cached = a.notDownloaded.get(a.notDownloaded.size() - 1);
            held.countDown();
            // Once released, the fresh page replaces the cached objects (checked by identity on
            // the last book) and keeps ten rows.
            TestSupport.waitFor(() -> a.notDownloaded.get(a.notDownloaded.size() - 1) != cached);
            assertEquals(10, list(a).getAdapter().getItemCount());
        } finally {
            held.countDown();
            server.handlers.put(action, answer);
        }
    }

    @Test
    public void onMobileDataADownloadIsConfirmedShowsProgressIsCheckedUnzippedAndReachesTheShelf() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        int before = downloads("英语一年级上册");
        server.fileRequests.clear();
        BookListActivity a = catalogue();
        RecyclerView list = list(a);
        row(list, 0).findViewById(R.id.btn_download).performClick();
        // Lets the click's posted work run so the confirmation dialog is showing before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前使用的是数据流量，确定要继续下载吗？", text(notice.getWindow().getDecorView(), R.id.tv_content));
        // On mobile data, no archive request may be sent before the user confirms.
        assertTrue(archiveRequests().isEmpty());

        // Taken before confirming, so progress and "0%" are read from the row bound right after
        // the tap.
        View row = row(list, 0);
        notice.findViewById(R.id.iv_sure).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());
        assertEquals("0%", text(row, R.id.btn_download));
        TestSupport.waitFor(() -> "打开".equals(text(row(list, 0), R.id.btn_download)));

        BookBean book = a.notDownloaded.get(0);
        assertEquals(100, book.download_progress);
        // A fresh download first sends HEAD, then a GET for the whole range 0 to the archive
        // length.
        assertEquals(Arrays.asList("HEAD " + ARCHIVE, "GET " + ARCHIVE + " bytes=0-" + zip.length()), archiveRequests());
        // A full download adds one to the catalogue's count and logs the reading_down click, and
        // extraction leaves its pages in the book folder.
        assertEquals(before + 1, downloads("英语一年级上册"));
        assertTrue(server.clicks.contains("reading_down"));
        assertTrue(new File(folder(book), "bookshow/p1.png").exists());

        BookShelfListActivity shelf = open(BookShelfListActivity.class, new Intent()).get();
        RecyclerView mine = shelf.findViewById(R.id.rv_download_book_list);
        // The shelf's own list shows two items once the book is stored, with the downloaded book
        // in row 0.
        TestSupport.waitFor(() -> mine.getAdapter().getItemCount() == 2);
        assertEquals("英语一年级上册", text(row(mine, 0), R.id.tv_name));
    }

    @Test
    public void anArchiveWhoseMd5IsWrongFailsAndNoBookIsStored() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        File bad = tmp.newFile();
        Files.write(bad.toPath(), "not the book".getBytes());
        // Serves bytes that cannot match the catalogue's md5; on wifi no confirmation dialog
        // appears before the failure toast.
        server.files.put(ARCHIVE, bad);
        try {
            BookListActivity a = catalogue();
            row(list(a), 0).findViewById(R.id.btn_download).performClick();
            TestSupport.waitFor(() -> "下载失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
            // A failed check puts the button back to its download label and stores no book.
            assertEquals("下载", text(row(list(a), 0), R.id.btn_download));
            assertTrue(FileStorage.getInstance().loadBooks().isEmpty());
        } finally {
            server.files.put(ARCHIVE, zip);
        }
    }

    @Test
    public void aPartialArchiveIsCompletedWithARangeRequest() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        BookListActivity a = catalogue();
        BookBean book = a.notDownloaded.get(0);
        byte[] whole = Files.readAllBytes(zip.toPath());
        // Leaves the first 1000 bytes at the archive's file path, as an interrupted transfer
        // would.
        Files.write(new File(FileStorage.getInstance().getFilePath("101", book.download_url)).toPath(), Arrays.copyOf(whole, 1000));
        int before = downloads("英语一年级上册");
        server.fileRequests.clear();

        row(list(a), 0).findViewById(R.id.btn_download).performClick();
        TestSupport.waitFor(() -> "打开".equals(text(row(list(a), 0), R.id.btn_download)));
        // The download resumes from byte 1000 instead of starting over, and the unpacked book.json
        // proves the joined file passed the check.
        assertEquals(Arrays.asList("HEAD " + ARCHIVE, "GET " + ARCHIVE + " bytes=1000-" + whole.length), archiveRequests());
        assertTrue(new File(folder(book), "book.json").exists());
        // Unlike the full download, which adds one, a resumed transfer leaves the catalogue's
        // download count unchanged.
        assertEquals(before, downloads("英语一年级上册"));
    }

    @Test
    public void aFailedTransferKeepsThePartialArchiveAndAWholeFileAnswerReplacesIt() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        BookListActivity a = catalogue();
        BookBean book = a.notDownloaded.get(0);
        File partial = new File(FileStorage.getInstance().getFilePath("101", book.download_url));
        Files.write(partial.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 1000));
        // Points the archive at a file that does not exist, so the server answers 404.
        server.files.put(ARCHIVE, new File(tmp.getRoot(), "gone"));
        server.fileRequests.clear();
        try {
            // the archive is missing: HEAD and the resuming GET answer 404
            row(list(a), 0).findViewById(R.id.btn_download).performClick();
            // Waits for both requests and for the downloader to let go of the URL. The GET has no
            // upper bound and the 1000-byte partial file is left untouched.
            TestSupport.waitFor(() -> archiveRequests().size() == 2 && !BookDownloader.getInstance().isRunning(book.download_url));
            assertEquals(Arrays.asList("HEAD " + ARCHIVE, "GET " + ARCHIVE + " bytes=1000-"), archiveRequests());
            assertEquals(1000, partial.length());

            // back, the archive comes whole whatever the range; the row's tap cancels, the next one downloads again
            server.files.put(ARCHIVE, zip);
            // Makes the server send the whole archive whatever range is asked for; the downloader
            // must then replace the partial file, not append to it.
            server.rangesIgnored = true;
            row(list(a), 0).findViewById(R.id.btn_download).performClick();
            // Runs the cancel from the first tap before the second tap starts a new download.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            row(list(a), 0).findViewById(R.id.btn_download).performClick();
            TestSupport.waitFor(() -> "打开".equals(text(row(list(a), 0), R.id.btn_download)));
            assertTrue(new File(folder(book), "book.json").exists());
        } finally {
            server.files.put(ARCHIVE, zip);
            server.rangesIgnored = false;
        }
    }

    @Test
    public void aSecondDownloadOfARunningUrlStartsNoTransferAndItsListenerIsTheRunningOnes() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        // Blocks the length check on the latch, so the first download stays running and its HEAD
        // is not yet sent while the second call is made.
        DownloadManager downloads = new DownloadManager() {
            @Override
            protected RequestState checkLocalLength(RequestState task) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.checkLocalLength(task);
            }
        };
        String url = "http://yun.static.example" + ARCHIVE;
        File file = new File(tmp.getRoot(), "archive.zip");
        List<String> events = new ArrayList<>();
        server.fileRequests.clear();
        downloads.download(url, file.getPath(), listener("first", events));
        // running from the start: the URL is taken before its HEAD request is answered
        TestSupport.waitFor(() -> downloads.isRunning(url));
        // A second call for a running URL must start no transfer, and setListener hands the
        // running transfer to "moved", so only that listener's finish is awaited.
        downloads.download(url, file.getPath(), listener("second", events));
        downloads.setListener(url, listener("moved", events));
        held.countDown();
        TestSupport.waitFor(() -> events.contains("moved finish"));

        // Exactly one HEAD and one GET prove that a single transfer ran, and matching md5s prove
        // the file arrived whole.
        assertEquals(Arrays.asList("HEAD " + ARCHIVE, "GET " + ARCHIVE + " bytes=0-" + zip.length()), archiveRequests());
        assertEquals(Md5Utils.fileMd5(zip.getPath()), Md5Utils.fileMd5(file.getPath()));
    }

    private static DownloadManager.DownloadListener listener(String name, List<String> events) {
        // Records only finish events, tagged with the listener's name, so the test can tell which
        // listener the transfer reported to.
        return new DownloadManager.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(RequestState task) {
            }

            @Override
            public void onFinish() {
                events.add(name + " finish");
            }
        };
    }

    /** A stored book, as a finished download leaves it: its info, and its archive or its content. */
    private BookBean store(int id, String name, boolean clickread, boolean extracted) throws Exception {
        // Builds the book info a finished download would save. Every stored book takes the served
        // archive's md5, so the archive copied in for any id passes the check.
        BookBean book = new BookBean(BookBean.TYPE_ITEM);
        book.id = id;
        book.item_name = name;
        book.clickread = clickread;
        book.download_url = "http://yun.static.example/textbooks/" + id + "/download";
        book.download_md5 = Md5Utils.fileMd5(zip.getPath());
        FileStorage.getInstance().saveBookInfo(book);
        // Marked complete, so the shelf treats the book as downloaded; its content is either a
        // minimal book.json in its folder or the archive still to be unpacked.
        FileStorage.getInstance().markComplete(String.valueOf(id));
        if (extracted) {
            Files.write(new File(folder(book), "book.json").toPath(), "{}".getBytes());
        } else {
            Files.copy(zip.toPath(), new File(FileStorage.getInstance().getFilePath(String.valueOf(id), book.download_url)).toPath());
        }
        return book;
    }

    private static View rowNamed(RecyclerView list, String name) throws Exception {
        // Rows with no tv_name are skipped; if no row carries the name, the test fails with it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.tv_name) != null && name.equals(text(row, R.id.tv_name))) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void theShelfListsStoredBooksAboveRecommendedOnesOpensTheRightReaderDeletesAndReportsOnLeaving() throws Exception {
        BookBean unit1 = store(101, "英语一年级上册", true, false);
        BookBean unit2 = store(102, "英语一年级下册", false, true);
        // With extra_boolean set, the shelf opened with two stored books lists three items in its
        // own list and two recommended books.
        ActivityController<BookShelfListActivity> c = open(BookShelfListActivity.class, new Intent().putExtra("extra_boolean", true));
        BookShelfListActivity a = c.get();
        RecyclerView mine = a.findViewById(R.id.rv_download_book_list), recommended = a.findViewById(R.id.rv_book_list);
        TestSupport.waitFor(() -> mine.getAdapter().getItemCount() == 3 && recommended.getAdapter().getItemCount() == 2);
        assertEquals("外研英语一年级上册", text(row(recommended, 0), R.id.tv_name));
        assertEquals("外研英语一年级下册", text(row(recommended, 1), R.id.tv_name));

        // the first was left as its archive: it is checked and unzipped, then the click reader opens
        rowNamed(mine, "英语一年级上册").performClick();
        // The archive is checked and unpacked off the main thread, so the test waits for the
        // started reader before reading its intent.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(new File(folder(unit1), "book.json").exists());
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(ClickReadBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(folder(unit1), reader.getStringExtra("folderPath"));
        QuizReportTask quiz = (QuizReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_QUIZ);
        // One quiz result of 85; closing the click reader must upload it (the task empties) and
        // post exactly one QuizReportEvent.
        quiz.increment(85);
        List<Object> closed = new ArrayList<>();
        EventBus.getDefault().toObservable(QuizReportEvent.class).subscribe(closed::add);
        ActivityController<ClickReadBookActivity> clickRead = open(ClickReadBookActivity.class, reader);
        clickRead.get().findViewById(R.id.btn_back).performClick();
        clickRead.pause().stop().destroy();
        // Already destroyed by hand, so it leaves the list and tearDown does not destroy it twice.
        screens.remove(clickRead);
        TestSupport.waitFor(quiz::isEmpty);
        assertEquals(1, closed.size());
        // Brings the shelf back to the front as if the reader had been closed.
        c.pause().resume();
        rowNamed(mine, "英语一年级下册").performClick();
        reader = shadowOf(a).getNextStartedActivity();
        // A book that is not click-read and is already unpacked opens the list reader straight
        // away with its folder.
        assertEquals(ListReadBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(folder(unit2), reader.getStringExtra("folderPath"));

        rowNamed(mine, "英语一年级下册").findViewById(R.id.btn_delete).performClick();
        NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除课本\"英语一年级下册\"吗？", text(notice.getWindow().getDecorView(), R.id.tv_content));
        // Confirming the delete removes the book from the shelf list (three items down to two) and
        // from storage.
        notice.findViewById(R.id.iv_sure).performClick();
        assertEquals(2, mine.getAdapter().getItemCount());
        assertEquals(1, FileStorage.getInstance().loadBooks().size());

        List<Object> posted = new ArrayList<>();
        EventBus.getDefault().toObservable(ClickReadingReportEvent.class).subscribe(posted::add);
        // Back finishes the shelf, and destroying it posts one click-reading report.
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        screens.remove(c);
        assertEquals(1, posted.size());
    }

    @Test
    public void anArchiveThatCannotBeUnpackedOpensNothing() throws Exception {
        BookBean book = store(101, "英语一年级上册", true, false);
        File folder = new File(folder(book));
        // a file where the book's folder goes: the extraction fails
        assertTrue(folder.delete() && folder.createNewFile());
        BookShelfListActivity a = open(BookShelfListActivity.class, new Intent().putExtra("extra_boolean", true)).get();
        RecyclerView mine = a.findViewById(R.id.rv_download_book_list);
        TestSupport.waitFor(() -> mine.getAdapter().getItemCount() == 2);
        rowNamed(mine, "英语一年级上册").performClick();
        // Gives the background extraction time to fail, then runs the main-thread queue, so any
        // reader start would already be visible.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void anEmptyShelfOpensTheCatalogue() throws Exception {
        // Without the extra and with no stored books, the shelf sends the user straight to the
        // catalogue.
        BookShelfListActivity a = open(BookShelfListActivity.class, new Intent()).get();
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(BookListActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void aBookNotDownloadedOffersPreviewOnlineOrDownload() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        BookListActivity a = catalogue();
        BookBean book = a.notDownloaded.get(1);
        // Tapping a book not yet downloaded offers a dialog titled with its name.
        row(list(a), 1).performClick();
        PreviewDownloadDialog preview = (PreviewDownloadDialog) ShadowDialog.getLatestDialog();
        assertEquals("英语一年级下册", text(preview.getWindow().getDecorView(), R.id.title));
        // The left button previews online: the list reader gets the book's folder and
        // catalogue_url, and the book's partial-info file is written.
        preview.findViewById(R.id.iv_left).performClick();
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(ListReadBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(folder(book), reader.getStringExtra("folderPath"));
        assertEquals(book.catalogue_url, reader.getStringExtra("catalogue_url"));
        assertTrue(new File(FileStorage.getInstance().getInfoPartPath("102")).exists());

        row(list(a), 1).performClick();
        preview = (PreviewDownloadDialog) ShadowDialog.getLatestDialog();
        // The right button downloads; once the row shows its open label, the book's info-ok file
        // exists.
        preview.findViewById(R.id.iv_right).performClick();
        TestSupport.waitFor(() -> "打开".equals(text(row(list(a), 1), R.id.btn_download)));
        assertTrue(new File(FileStorage.getInstance().getInfoOkPath("102")).exists());
        // each textbook is its own book
        assertEquals("http://yun.static.example/books/102/book.json.zip", book.catalogue_url);
        assertTrue(new String(Files.readAllBytes(new File(folder(book), "book.json").toPath()), "UTF-8").contains("\"bookid\":\"102\""));
    }
}
