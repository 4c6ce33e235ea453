/*
 * Tallies how often each quiz score occurs and posts the whole tally in one request. A successful
 * reply goes through ReportTask.handleResult, which clears the tally. A failure is published as a
 * RequestErrorEvent and keeps the tally for the next submit.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizReportTask extends ReportTask {

    /**
     * Maps each score to the number of times it was recorded. The field is public, so reset and
     * isEmpty also cope with it having been set to null.
     */
    public Map<Integer, Integer> scores = new HashMap<>();

    /**
     * Adds one to the entry for score; for example, increment(80) twice and increment(90) once
     * leaves {80=2, 90=1}.
     */
    public void increment(int score) {
        if (scores.containsKey(score)) {
            scores.put(score, scores.get(score) + 1);
        } else {
            scores.put(score, 1);
        }
    }

    @Override
    public void reset() {
        if (scores == null) {
            scores = new HashMap<>();
        } else {
            scores.clear();
        }
    }

    @Override
    public boolean isEmpty() {
        return scores == null || scores.isEmpty();
    }

    /**
     * 参数格式为 action=report_quiz&score_x=n，score_x表示x分，n为该分值出现的次数
     */
    @Override
    protected void submit() {
        // Flattens the map into name/value strings after the fixed action pair. For example,
        // {80=2, 90=1} gives six strings: action, report_quiz, score_80, 2, score_90, 1, with the
        // score pairs in HashMap iteration order. An empty map sends only the action pair.
        List<String> params = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : scores.entrySet()) {
            params.add("score_" + entry.getKey());
            params.add(String.valueOf(entry.getValue()));
        }
        // Two extra slots at the front hold the action name and its value.
        String[] paramArr = new String[params.size() + 2];
        paramArr[0] = "action";
        paramArr[1] = "report_quiz";
        for (int i = 0; i < params.size(); i++) {
            paramArr[i + 2] = params.get(i);
        }
        final HttpRequestBuilder builder = HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL);
        builder.setUseCache(false).setType(new com.google.gson.reflect.TypeToken<UploadResultData>() {
        }.getType()).setParams(paramArr).subscribe(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((UploadResultData) o);
            }

            public void handleSuccess(UploadResultData result) {
                handleResult(result);
            }

            @Override
            public void onError(Throwable t) {
                // On failure the map is not cleared, so the same scores are reported again later.
                super.onError(t);
                EventBus2.post(new RequestErrorEvent(t.getMessage(), builder, false));
            }
        });
    }

    @Override
    protected String getModuleName() {
        // Label that ResultDialog shows next to the total star count.
        return LayoutInflaterProvider.getString(ResourceIds.StringIds.module_name_kouyu);
    }
}
