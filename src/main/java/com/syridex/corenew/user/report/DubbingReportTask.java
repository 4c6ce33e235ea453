/*
 * Keeps two separate tallies, videos and dubbings, and posts both in one request. A successful
 * reply goes through ReportTask.handleResult, which zeroes both tallies and shows the stars
 * earned. A failure is published as a RequestErrorEvent, with both tallies kept.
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

public class DubbingReportTask extends ReportTask {

    /**
     * Both counters are sent on every submit, even when one of them is zero.
     */
    public int videoCount;
    public int dubbingCount;

    public void incrementVideo(){
        videoCount++;
    }

    public void incrementDubbing(){
        dubbingCount++;
    }

    @Override
    public void reset() {
        videoCount = 0;
        dubbingCount = 0;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when both counters are at or below zero; for example, video 0 and dubbing 2
        // is not empty, and it sends video_count=0 and dubbing_count=2.
        return videoCount <=0 && dubbingCount <= 0;
    }

    @Override
    protected void submit() {
        final HttpRequestBuilder builder = HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL);
        // Posts action=report_dubbing with the video_count and dubbing_count parameters, caching
        // off, and has the reply parsed as UploadResultData.
        builder.setUseCache(false).setType(new com.google.gson.reflect.TypeToken<UploadResultData>() {
        }.getType()).setParams("action", "report_dubbing","video_count",String.valueOf(videoCount),"dubbing_count",String.valueOf(dubbingCount)).subscribe(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((UploadResultData) o);
            }

            public void handleSuccess(UploadResultData result) {
                handleResult(result);
            }

            @Override
            public void onError(Throwable t) {
                // Neither counter is reset on failure, so both are resent by the next submit.
                super.onError(t);
                EventBus2.post(new RequestErrorEvent(t.getMessage(), builder, false));
            }
        });
    }

    @Override
    protected String getModuleName() {
        // Label that ResultDialog shows next to the total star count.
        return LayoutInflaterProvider.getString(ResourceIds.StringIds.module_name_peiyin);
    }
}
