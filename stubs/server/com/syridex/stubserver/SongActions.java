/*
 * Stand-in backend: the songs. The song groups and their videos come from data/songs/songs.json; lists are
 * paged by the cursor p (the answer's p is the cursor of the next page). A group with one video carries that
 * video's page as its play_url. video_play_info (CartoonActions) finds song videos (type 4) through video().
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

class SongActions {
    static final int TYPE_SONGS = 4;
    private static final String[] VIDEO_FIELDS = {"id", "name", "play_pic", "play", "play_url"};
    private static JsonObject data;

    static void register(StubServer server) {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(StubServer.DATA_DIR, "songs/songs.json")), StubServer.UTF8)) {
            data = new Gson().fromJson(in, JsonObject.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        server.on(StubServer.API + "#song_list", r -> StubServer.cursorPage(r.intParam("p"), data.getAsJsonArray("songs"), data.get("list_page").getAsInt(), "songs", SongActions::item));
        server.on(StubServer.API + "#song_detail", r -> StubServer.cursorPage(r.intParam("p"), group(r.intParam("id")).getAsJsonArray("videos"),
                data.get("video_page").getAsInt(), "video", SongActions::item));
    }

    private static JsonObject group(int id) throws StubServer.ApiError {
        for (JsonElement g : data.getAsJsonArray("songs")) {
            if (g.getAsJsonObject().get("id").getAsInt() == id) return g.getAsJsonObject();
        }
        throw new StubServer.ApiError(1, "歌曲不存在");
    }

    /** A song video with its cover also as pic (for the play auth's VideoMeta), or null. */
    static JsonObject video(int id) {
        for (JsonElement g : data.getAsJsonArray("songs")) {
            for (JsonElement v : g.getAsJsonObject().getAsJsonArray("videos")) {
                if (v.getAsJsonObject().get("id").getAsInt() != id) continue;
                JsonObject video = v.getAsJsonObject().deepCopy();
                video.add("pic", video.get("play_pic"));
                return video;
            }
        }
        return null;
    }

    /** A group as id, name, pic, video_count (and play_url of a one-video group); a video with its fields. */
    private static JsonObject item(JsonObject item) {
        JsonObject out = new JsonObject();
        if (item.has("videos")) {
            JsonArray videos = item.getAsJsonArray("videos");
            for (String f : new String[]{"id", "name", "pic"}) out.add(f, item.get(f));
            out.addProperty("video_count", videos.size());
            if (videos.size() == 1) out.add("play_url", videos.get(0).getAsJsonObject().get("play_url"));
        } else {
            for (String f : VIDEO_FIELDS) if (item.has(f)) out.add(f, item.get(f));
        }
        return out;
    }
}
