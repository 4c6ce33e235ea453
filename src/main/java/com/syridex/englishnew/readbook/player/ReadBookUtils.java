/*
 * Static helpers for the book reader. openBook is the entry point. It treats a book as downloaded
 * only when FileStorage's info.ok marker exists, and then logs the open and starts the click-read
 * or list-read activity with the book's content folder and catalogue URL. Otherwise it shows a
 * preview dialog whose two listeners either open the book at once or post a BookDownloadEvent. The
 * other methods are standalone helpers for URL file names, hit-testing, image offsets inside a
 * view and mm:ss durations.
 */
package com.syridex.englishnew.readbook.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.core.analytics.Analytics;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.englishnew.dialog.PreviewDownloadDialog;
import com.syridex.englishnew.msg.BookDownloadEvent;
import com.syridex.englishnew.readbook.clickread.ClickReadBookActivity;
import com.syridex.englishnew.readbook.listread.ListReadBookActivity;
import com.syridex.englishnew.util.FileStorage;
import com.syridex.englishnew.util.TrackEvents;
import com.syridex.rx.EventBus;
import com.syridex.rx.ResponseCallback;

import java.io.File;

public class ReadBookUtils {
    public static final String FILE_SCHEME = "file://";
    public static void openBook(final BookListData.BookBean book, final Context context, final int position) {
        // info.ok appears only after FileStorage.markComplete renames info.part, so a book whose
        // info was saved but never completed still takes the dialog branch.
        boolean complete = new File(FileStorage.getInstance().getInfoOkPath(String.valueOf(book.id))).exists();
        if(complete) {
            // A usage log whose result is ignored: the callback overrides nothing, so neither the
            // response nor an error is acted on here, and opening goes on without waiting.
            HttpRequestBuilder.create(null, HttpRequestBuilder.TYPE_POST, ApiConfig.LOG_URL)
                    .setParams("action", "click", "name", "reading_book")
                    .subscribe(new ResponseCallback<Object>() {

                    });
            Intent intent;
            // clickread picks the reader activity; both activities receive the same two extras.
            if(book.clickread) {
                intent = new Intent(context, ClickReadBookActivity.class);
            }else {
                intent = new Intent(context, ListReadBookActivity.class);
            }
            // getFolderPath creates the folder when it is missing, so the activity gets a
            // directory path ending in a separator.
            intent.putExtra("folderPath", FileStorage.getInstance().getFolderPath(String.valueOf(book.id),book.download_url));
            intent.putExtra("catalogue_url", book.catalogue_url);
            context.startActivity(intent);
        }else {
            new PreviewDownloadDialog(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if(book.clickread) {
                        intent = new Intent(context,ClickReadBookActivity.class);
                    }else {
                        intent = new Intent(context,ListReadBookActivity.class);
                    }
                    intent.putExtra("folderPath",FileStorage.getInstance().getFolderPath(String.valueOf(book.id),book.download_url));
                    intent.putExtra("catalogue_url",book.catalogue_url);
                    context.startActivity(intent);
                    // This runs after the activity has been started. Writing info.part only when
                    // it is absent keeps any earlier copy and gives markComplete a file to rename
                    // to info.ok later.
                    File file = new File(FileStorage.getInstance().getInfoPartPath(String.valueOf(book.id)));
                    if(file == null || !file.exists()) {
                        FileStorage.getInstance().saveBookInfo(book);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a download is already running, a second request sends neither the
                    // analytics event nor a BookDownloadEvent.
                    if(book.download_status != BookListData.BookBean.STATUS_DOWNLOADING) {
                        Analytics.onEvent(context, TrackEvents.EASYREADING_DOWNLOAD);
                        // The event carries the position passed into openBook along with the book
                        // itself.
                        EventBus.getInstance().post(new BookDownloadEvent(position,book));
                    }
                }
            }, book.item_name,book.icon).show();
        }
    }
    public static String getFileName(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        int index = fileName.indexOf("?");
        if(index != -1) {
            fileName = fileName.substring(0,index);
        }
        return fileName;
    }

    /**
     * Edges count as inside, since all four comparisons are inclusive.
     */
    public static boolean isPointInRect(float x, float y, RectF rect) {
        return (x >= rect.left && x <= rect.right) && (y >= rect.top && y <= rect.bottom);
    }

    /**
     * Reads the translation entries of the image matrix (indices 2 and 5 of its nine values), that
     * is, where the drawn image starts inside the view, truncated to int pixels.
     */
    public static int[] getViewLocation(ImageView view, boolean includePadding) {
        int[] location = new int[2];
        Matrix matrix = view.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        location[0] = (int) values[2];
        location[1] = (int) values[5];
        float scaleX = values[0];
        float scaleY = values[4];
        if(includePadding) {
            // The cast throws ClassCastException unless the view's layout params are
            // MarginLayoutParams.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int top = view.getPaddingTop();
            int left = view.getPaddingLeft();
            // Example: translation (12.7, 30), padding left 4 and top 6, and margins left 10 and
            // top 20 give {4+10+12, 6+20+30} = {26, 56}.
            location[0] = left + mlp.leftMargin + location[0];
            location[1] = top + mlp.topMargin + location[1];
        }
        return location;
    }

    /**
     * Formats as minutes:seconds with two-digit padding, and minutes are not folded into hours.
     * 65000 ms gives 65 s, then 1 min 5 s, "01:05"; 3,600,000 ms gives "60:00".
     */
    public static String formatDuration (long millis) {
        String res = null;
        long seconds = millis / 1000;
        // Whole seconds are truncated, so any value below 1000 ms lands here.
        if(seconds == 0) {
            res = "00:00";
        }else {
            long minutes = seconds / 60;
            seconds = seconds % 60;
            res = (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
        }
        return res;
    }

}
