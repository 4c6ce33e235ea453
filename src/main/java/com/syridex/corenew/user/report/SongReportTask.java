/*
 * Counts song activity and posts the count in one request. A successful reply goes to
 * ReportTask.handleResult, which resets the count and shows the stars earned. A failure is
 * published as a RequestErrorEvent and the count is kept.
 */
package com.syridex.corenew.user.report;

import com.syridex.corenew.ResourceIds;
import com.syridex.corenew.user.UploadResultData;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.event.user.RequestErrorEvent;
import com.syridex.util.LayoutInflaterProvider;

public class SongReportTask extends ReportTask {

    /**
     * Increments since the last reset; sent as the count parameter.
     */
    public int count;

    public void increment() {
        count++;
    }

    @Override
    public void reset() {
        count = 0;
    }

    @Override
    public boolean isEmpty() {
        // Zero or below counts as nothing to report.
        return count <= 0;
    }

    @Override
    protected void submit() {
        final HttpRequestBuilder builder = HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL);
        // Posts action=report_song with the current count, caching off, and has the reply parsed
        // as UploadResultData.
        builder.setUseCache(false).setType(new com.google.gson.reflect.TypeToken<UploadResultData>() {
        }.getType()).setParams("action", "report_song", "count", String.valueOf(count)).subscribe(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((UploadResultData) o);
            }

            public void handleSuccess(UploadResultData result) {
                handleResult(result);
            }

            @Override
            public void onError(Throwable t) {
                // The count survives a failure and is resent by the next submit.
                super.onError(t);
                EventBus2.post(new RequestErrorEvent(t.getMessage(), builder, false));
            }
        });
    }

    @Override
    protected String getModuleName() {
        // Label that ResultDialog shows next to the total star count.
        return LayoutInflaterProvider.getString(ResourceIds.StringIds.module_name_song);
    }
}
