package com.syridex.download;

import com.syridex.bus.DownloadObserver;
import com.syridex.common.http.HttpClient;
import com.syridex.core.util.IoUtils;
import com.syridex.c.model.RequestState;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a URL to a local file with resume via an HTTP Range header. Progress reaches
 * DownloadObserver on the main thread.
 */
public abstract class DownloadManager {

    /**
     * Keyed by URL. An entry is taken (with no call) when a download starts, holds the transfer's
     * call once it is created, and is removed when the transfer ends or on cancel.
     */
    private HashMap<String, Call> activeCalls = new HashMap<>();

    private HashMap<String, DownloadObserver> listeners = new HashMap<>();
    private OkHttpClient client = HttpClient.getInstance().getOkHttpClient();

    public void download(String url, final String filePath, DownloadListener listener) {

        final DownloadObserver downloadOb = new DownloadObserver(listener);

        Observable.just(url)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@NonNull String url) throws Exception {
                        // A URL that already has an entry in activeCalls is dropped, so no second
                        // transfer starts for it. A passing one takes its entry at once (its call
                        // comes after the HEAD request), and its observer becomes the URL's.
                        synchronized (activeCalls) {
                            if (activeCalls.containsKey(url)) return false;
                            activeCalls.put(url, null);
                            listeners.put(url, downloadOb);
                            return true;
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<RequestState>>() {
                    @Override
                    public ObservableSource<RequestState> apply(@NonNull String url) throws Exception {
                        // The blocking HEAD request in createTask runs on the io scheduler,
                        // because subscribeOn applies to the whole chain.
                        return Observable.just(createTask(url, filePath));
                    }
                })
                .map(new Function<RequestState, RequestState>() {
                    @Override
                    public RequestState apply(@NonNull RequestState task) throws Exception {
                        return checkLocalLength(task);
                    }
                })
                .flatMap(new Function<RequestState, ObservableSource<RequestState>>() {
                    @Override
                    public ObservableSource<RequestState> apply(@NonNull RequestState requestState) throws Exception {
                        return Observable.create(new DownloadSubscriber(requestState));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(downloadOb);
    }


    public void setListener(String url, DownloadListener listener) {
        DownloadObserver downloadObserver = listeners.get(url);
        if (downloadObserver != null) listeners.get(url).setListener(listener);
    }

    public boolean isRunning(String url) {
        return activeCalls.containsKey(url);
    }

    public void cancelAll() {
        if (activeCalls != null && !activeCalls.isEmpty()) {
            synchronized (activeCalls) {
                for (Map.Entry<String, Call> entry : activeCalls.entrySet()) {
                    Call call = entry.getValue();
                    cancelCall(call);
                }

                // Every call is cancelled before the map is cleared.
                activeCalls.clear();
            }
        }
    }

    public void cancel(String url) {
        cancelCall(activeCalls.get(url));
        synchronized (activeCalls) {
            activeCalls.remove(url);
        }
    }

    private void cancelCall(Call call) {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    private RequestState createTask(String url, String filePath) {
        RequestState task = new RequestState(url);
        long contentLength = fetchContentLength(url);
        task.setContentLength(contentLength);
        task.setFilePath(filePath);
        return task;
    }

    protected RequestState checkLocalLength(RequestState task) {

        String filePath = task.getFilePath();       //获取临时文件路径
        long contentLength = task.getContentLength(); //文件总长

        File file = new File(filePath);
        long localLength = 0;
        if (file.exists()) {                        //本地临时存在获取已下载长度
            localLength = file.length();
        }

        // A local file at least as long as the total is deleted and restarted from 0. An unknown
        // total (-1) keeps the file, which resumes. For example, a total of 1000 with 400 on disk
        // resumes at 400, while 1000 on disk restarts.
        if (contentLength > 0 && localLength >= contentLength) {         //判断是否已经下载完成
            file.delete();                          //删除本地文件
            // With enabled false, the FileOutputStream below truncates instead of appending.
            task.enabled = false;                   //标记本地文件不存在
            localLength = 0;                        //标记下载进度为0
        }
        task.setDownloadedLength(localLength);      //标记已下载长度
        task.setFilePath(filePath);
        return task;
    }

    private long fetchContentLength(String url) {
        long length = -1;
        Request request = new Request.Builder().url(url).head().build();//获取需要下载文件的大小
        try {
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                // The length from the header: OkHttp gives a HEAD reply's body no length.
                length = Long.parseLong(response.header("Content-Length", "-1"));
                response.close();

                // A zero length becomes -1, the same value as a failed HEAD or an IOException.
                if (length == 0) length = -1;
            } else if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    private class DownloadSubscriber implements ObservableOnSubscribe<RequestState> {

        private RequestState task;

        public DownloadSubscriber(RequestState task) {
            this.task = task;
        }

        @Override
        public void subscribe(ObservableEmitter<RequestState> e) throws Exception {
            String url = task.getKey();
            long downloadLength = task.getDownloadedLength();
            long contentLength = task.getContentLength();
            // This is emitted once before the request, carrying the resumed length as progress.
            e.onNext(task);//开始下载

            //重新加在下载信息
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + downloadLength + "-" + (contentLength > 0 ? contentLength : ""))
                    .url(url)
                    .build();

            Call call = client.newCall(request);//重新加载call
            // The call is registered before execute, so cancel(url) can abort the blocking
            // transfer.
            synchronized (activeCalls) {
                activeCalls.put(url, call);
            }
            FileOutputStream fos = null;
            InputStream is = null;
            File file = new File(task.getFilePath());

            try {
                Response response = call.execute();
                is = response.body().byteStream();
                // An error status fails the transfer, and a whole file (200, not 206) is written
                // from its start.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                if (response.code() != 206) downloadLength = 0;
                fos = new FileOutputStream(file, task.enabled && response.code() == 206);//是否续写已有文件

                int read;
                byte[] buffer = new byte[2048];

                // Progress is emitted after every chunk of up to 2048 bytes. The downloaded length
                // holds the running total written.
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);

                    downloadLength += read;
                    task.setDownloadedLength(downloadLength);//进度

                    e.onNext(task);
                }
                fos.flush();
            } finally {
                // The entry goes however the transfer ends, unless a new transfer of the URL has
                // taken it after a cancel; both streams are closed.
                synchronized (activeCalls) {
                    if (activeCalls.get(url) == call) activeCalls.remove(url);
                }
                IoUtils.closeQuietly(is, fos);
            }
            e.onComplete();//完成
        }
    }

    public interface DownloadListener {
        void onStart();

        void onProgress(RequestState task);

        void onFinish();
    }
}
