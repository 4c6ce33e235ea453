/*
 * Stand-in backend: the click-reading textbooks. The catalogue comes from data/textbooks/catalogue.json;
 * click_reading_book pages it by p (from 1) and narrows it by the keyword q (in the name) and the grade
 * ("全部" or none: every grade); recommend_click_reading_books gives the books of the grades of the given
 * ids. Each book's archive, /textbooks/<id>/download, is its folder data/books/<content> (the entry's content,
 * else the catalogue's) zipped once per folder, and download_md5 is that zip's MD5; its icon and catalogue_url
 * come from the same folder. download_book counts a book's downloads (its "downloads").
 */
package com.syridex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.*;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each book is served as a deep copy that carries its current download count, so the catalogue
 * entries held here stay unchanged, and they have already lost their own "content" field. The
 * counts are kept only in memory and start at zero each time the server starts. click_reading_book
 * treats a p of 0, a negative p or a missing p as page 1, and a page past the end gives an empty
 * book_list. recommend also returns the given books themselves, since they belong to their own
 * grades.
 */
class TextbookActions {
    static final String HOST = "http://yun.static.example";

    private final List<JsonObject> books = new ArrayList<JsonObject>();
    private final Map<Integer, Integer> downloads = new HashMap<Integer, Integer>();
    private int pageSize;

    static void register(StubServer server) {
        TextbookActions a = new TextbookActions();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(StubServer.DATA_DIR, "textbooks/catalogue.json")), StubServer.UTF8)) {
            JsonObject data = new Gson().fromJson(in, JsonObject.class);
            a.pageSize = data.get("page_size").getAsInt();
            Map<String, File> zips = new HashMap<String, File>();
            Map<String, String> md5s = new HashMap<String, String>();
            for (JsonElement e : data.getAsJsonArray("books")) {
                JsonObject b = e.getAsJsonObject();
                JsonElement own = b.remove("content");
                String content = (own == null ? data.get("content") : own).getAsString();
                File zip = zips.get(content);
                if (zip == null) {
                    zips.put(content, zip = File.createTempFile("textbook", ".zip"));
                    zip.deleteOnExit();
                    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                        add(out, new File(BookActions.BOOKS, content), "");
                    }
                    md5s.put(content, hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()))));
                }
                String md5 = md5s.get(content);
                String path = "/textbooks/" + b.get("id").getAsInt() + "/download";
                server.files.put(path, zip);
                b.addProperty("download_url", HOST + path);
                b.addProperty("download_md5", md5);
                b.addProperty("icon", HOST + "/books/" + content + "/bookshow/p1.png");
                b.addProperty("catalogue_url", HOST + "/books/" + content + "/book.json.zip");
                a.books.add(b);
            }
        } catch (Exception e) {
            throw new RuntimeException("textbooks not served", e);
        }
        server.on(StubServer.HIMI + "#click_reading_book", a::catalogue);
        server.on(StubServer.HIMI + "#recommend_click_reading_books", a::recommend);
        server.on(StubServer.API + "#download_book", r -> {
            Integer n = a.downloads.get(r.intParam("id"));
            a.downloads.put(r.intParam("id"), n = (n == null ? 1 : n + 1));
            return Collections.singletonMap("downloads", n);
        });
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            out.putNextEntry(new ZipEntry(name));
            out.write(Files.readAllBytes(file.toPath()));
            return;
        }
        for (File child : children) add(out, child, name + (name.isEmpty() ? "" : "/") + child.getName());
    }

    private Map<String, Object> catalogue(StubServer.Request r) {
        String q = r.param("q"), grade = r.param("grade");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject b : books) {
            if ((q == null || b.get("item_name").getAsString().contains(q))
                    && (grade == null || grade.isEmpty() || "全部".equals(grade) || grade.equals(b.get("grade").getAsString()))) {
                found.add(withDownloads(b));
            }
        }
        int from = Math.min((Math.max(r.intParam("p"), 1) - 1) * pageSize, found.size());
        return Collections.<String, Object>singletonMap("book_list", found.subList(from, Math.min(from + pageSize, found.size())));
    }

    private Map<String, Object> recommend(StubServer.Request r) {
        Set<String> grades = new HashSet<String>();
        List<String> ids = Arrays.asList(String.valueOf(r.param("book")).split(","));
        for (JsonObject b : books) if (ids.contains(b.get("id").getAsString())) grades.add(b.get("grade").getAsString());
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject b : books) if (grades.contains(b.get("grade").getAsString())) found.add(withDownloads(b));
        return Collections.<String, Object>singletonMap("book_list", found);
    }

    private JsonObject withDownloads(JsonObject b) {
        JsonObject copy = b.deepCopy();
        Integer n = downloads.get(b.get("id").getAsInt());
        copy.addProperty("downloads", n == null ? 0 : n);
        return copy;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
