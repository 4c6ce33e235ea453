/*
 * Stand-in backend: the dubbing albums and their videos, from data/dubbing/albums.json. Pages are
 * numbered from 1 (dubbing_index is page 1, show_albums gives page p, with next while there are
 * more); album_index gives all of an album's videos at once. When the app config says so
 * (admain.add_item_qupeiyin), a promo tile (type 1) heads the first page of each list.
 * dubbing_detail gives one video to dub.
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

class AlbumActions {
    static final String URL = StubServer.HIMI + "/dubbing";

    static void register(StubServer server) {
        final JsonObject data = read("dubbing/albums.json");
        server.on(URL + "#dubbing_index", r -> albums(data, 1));
        server.on(URL + "#show_albums", r -> albums(data, r.intParam("p")));
        server.on(URL + "#album_index", r -> {
            JsonArray videos = album(data, r.intParam("id")).getAsJsonArray("videos");
            Map<String, Object> d = page(videos, 1, videos.size());
            d.put("video", d.remove("items"));
            return d;
        });
        server.on(URL + "#dubbing_detail", r -> {
            for (JsonElement a : data.getAsJsonArray("albums")) {
                for (JsonElement v : a.getAsJsonObject().getAsJsonArray("videos")) {
                    if (v.getAsJsonObject().get("id").getAsInt() == r.intParam("id")) return v;
                }
            }
            throw new StubServer.ApiError(1, "视频不存在");
        });
    }

    private static JsonObject read(String name) {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(StubServer.DATA_DIR, name)), StubServer.UTF8)) {
            return new Gson().fromJson(in, JsonObject.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, Object> albums(JsonObject data, int p) {
        Map<String, Object> d = page(data.getAsJsonArray("albums"), Math.max(p, 1), data.get("album_page").getAsInt());
        d.put("album", d.remove("items"));
        return d;
    }

    private static JsonObject album(JsonObject data, int id) throws StubServer.ApiError {
        for (JsonElement a : data.getAsJsonArray("albums")) {
            if (a.getAsJsonObject().get("id").getAsInt() == id) return a.getAsJsonObject();
        }
        throw new StubServer.ApiError(1, "专辑不存在");
    }

    /** Page p of the tiles (type 0; id, title, pic), the promo tile first on page 1 when the config adds it. */
    private static Map<String, Object> page(JsonArray all, int p, int size) {
        int from = Math.min((p - 1) * size, all.size()), to = Math.min(from + size, all.size());
        JsonArray items = new JsonArray();
        if (p == 1 && read("config.json").getAsJsonObject("detail").getAsJsonObject("admain").get("add_item_qupeiyin").getAsBoolean()) {
            JsonObject promo = new JsonObject();
            promo.addProperty("type", 1);
            items.add(promo);
        }
        for (int i = from; i < to; i++) {
            JsonObject item = all.get(i).getAsJsonObject(), out = new JsonObject();
            out.addProperty("type", 0);
            for (String f : new String[]{"id", "title", "pic"}) out.add(f, item.get(f));
            items.add(out);
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("items", items);
        d.put("has_more", to < all.size());
        d.put("next", p + 1);
        return d;
    }
}
