/*
 * Wraps every network response body so that each read from it reports three things to one
 * listener: the running byte count, the advertised length, and whether the end was reached. The
 * interceptor swaps in a ProgressBody, which forwards type and length. Its single buffered source
 * counts bytes as the caller reads them, so progress follows consumption rather than arrival.
 */
package com.syridex.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/** Reports how much of each response body has been read (DownloadUtils.createCall). */
public class ProgressHelper {

    public interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    /** A client like the given one whose network interceptor wraps every response body. */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressListener listener) {
        // A network interceptor sees each network response, and each one gets its own ProgressBody
        // with a fresh counter.
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
            }
        }).build();
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final BufferedSource source;

        ProgressBody(final ResponseBody body, final ProgressListener listener) {
            this.body = body;
            // Built once, so every caller of source() reads the same counting source.
            this.source = Okio.buffer(new ForwardingSource(body.source()) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // -1 marks the end and adds nothing; for example, reads of 8192, 8192 and
                    // 1616, then -1, report 8192, 16384 and 18000, then 18000 with done true.
                    read += n == -1 ? 0 : n;
                    // contentLength is -1 when the length is unknown, so no percentage can be
                    // derived from it then.
                    listener.onProgress(read, body.contentLength(), n == -1);
                    return n;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            return source;
        }
    }
}
