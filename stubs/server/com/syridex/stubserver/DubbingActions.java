package com.syridex.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in backend: the speaking-evaluation actions (shares of a scored sentence, quiz results). */
class DubbingActions {

    static void register(final StubServer server) {
        server.on(StubServer.DIANDU + "#share_quiz", r -> {
            String id = String.valueOf(server.shares.size() + 1);
            server.shares.put(id, r.params);
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("title", "我在口语评测中得了" + r.intParam("score") + "分");
            d.put("content", r.param("en") + " " + r.param("cn"));
            d.put("share_link", "http://www.apiserver.example/share/quiz/" + id);
            return d;
        });
        server.on(StubServer.HIMI + "#update_quiz_result", r -> {
            r.user.quizScores.put(r.intParam("id"), r.intParam("score"));
            return new LinkedHashMap<String, Object>();
        });
    }
}
