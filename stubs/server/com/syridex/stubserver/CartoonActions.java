/*
 * Stand-in backend: the cartoons. The series and their episodes come from data/cartoons/cartoons.json;
 * lists are paged by the cursor p (the answer's p is the cursor of the next page). video_play_info gives
 * an episode's video id and a play auth for it: Base64 JSON whose VideoMeta names the video and its
 * duration, as the video service issues it; an episode still transcoding has no play auth yet.
 */
package com.syridex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.*;

class CartoonActions {
    static final int TYPE_CARTOON = 3;
    static final String[] LIST_FIELDS = {"id", "name", "pic"}, EPISODE_FIELDS = {"id", "name", "pic", "play", "play_url"};

    private final JsonObject data;

    private CartoonActions(JsonObject data) {
        this.data = data;
    }

    static void register(StubServer server) {
        final CartoonActions a;
        try (Reader in = new InputStreamReader(new FileInputStream(new File(StubServer.DATA_DIR, "cartoons/cartoons.json")), StubServer.UTF8)) {
            a = new CartoonActions(new Gson().fromJson(in, JsonObject.class));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        server.on(StubServer.API + "#cartoon_list", r -> StubServer.cursorPage(r.intParam("p"), a.data.getAsJsonArray("cartoons"), a.data.get("list_page").getAsInt(), "cartoons",
                c -> item(c, LIST_FIELDS)));
        server.on(StubServer.API + "#cartoon_detail", r -> StubServer.cursorPage(r.intParam("p"), a.cartoon(r.intParam("id")).getAsJsonArray("episodes"),
                a.data.get("episode_page").getAsInt(), "video", e -> item(e, EPISODE_FIELDS)));
        server.on(StubServer.HIMI + "#video_play_info", r -> a.playInfo(r.user, r.intParam("id"), r.intParam("type")));
    }

    private JsonObject cartoon(int id) throws StubServer.ApiError {
        for (JsonElement c : data.getAsJsonArray("cartoons")) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) return c.getAsJsonObject();
        }
        throw new StubServer.ApiError(1, "动画不存在");
    }

    /** The item's listed fields (a series also gets its episode count). */
    private static JsonObject item(JsonObject item, String[] fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) if (item.has(f)) out.add(f, item.get(f));
        if (item.has("episodes")) out.addProperty("video_count", item.getAsJsonArray("episodes").size());
        return out;
    }

    private Map<String, Object> playInfo(StubServer.User u, int id, int type) throws StubServer.ApiError {
        JsonObject episode = null;
        if (type == TYPE_CARTOON) {
            for (JsonElement c : data.getAsJsonArray("cartoons")) {
                for (JsonElement e : c.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (e.getAsJsonObject().get("id").getAsInt() == id) episode = e.getAsJsonObject();
                }
            }
        }
        if (type == SongActions.TYPE_SONGS) episode = SongActions.video(id);
        if (episode == null || !episode.has("vid")) throw new StubServer.ApiError(1, "视频不存在");
        String vid = episode.get("vid").getAsString();
        boolean ready = !episode.has("status") || "Normal".equals(episode.get("status").getAsString());
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("video_id", vid);
        d.put("play_auth", ready ? playAuth(u, vid, episode) : "");
        d.put("play", episode.get("play").getAsString());
        return d;
    }

    static String playAuth(StubServer.User u, String vid, JsonObject video) {
        JsonObject meta = new JsonObject(), auth = new JsonObject();
        meta.addProperty("VideoId", vid);
        meta.addProperty("Title", video.get("name").getAsString());
        meta.addProperty("Duration", video.get("duration").getAsDouble());
        meta.addProperty("CoverURL", video.get("pic").getAsString());
        meta.addProperty("Status", "Normal");
        auth.add("VideoMeta", meta);
        auth.addProperty("AuthInfo", "{\"UserId\":" + u.user_id + ",\"ExpireTime\":" + (System.currentTimeMillis() + 3600000L) + "}");
        return Base64.getEncoder().encodeToString(auth.toString().getBytes(StubServer.UTF8));
    }
}
