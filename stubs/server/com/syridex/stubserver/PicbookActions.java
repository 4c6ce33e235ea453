package com.syridex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in backend: the picture books (data/picbook/books.json, pictures and audio in files/). A book's
 * text goes out encrypted as the app's BookDecryptor reads it, with a fresh nonce each time.
 */
class PicbookActions {

    /** Shared with the app's BookDecryptor. */
    static final String SECRET = "himi-picbook-secret";
    static final String FILES = "http://yun.static.example/picbook/";

    static void register(final StubServer server) {
        final File dir = new File(StubServer.DATA_DIR, "picbook");
        for (File f : new File(dir, "files").listFiles()) server.files.put("/picbook/" + f.getName(), f);
        final JsonArray books;
        try {
            books = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "books.json").toPath()),
                    StubServer.UTF8)).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final SecureRandom random = new SecureRandom();

        server.on(StubServer.HIMI + "/picbook#app_index", r -> {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (JsonElement e : books) {
                JsonObject b = e.getAsJsonObject();
                if (!b.get("grade_level").getAsString().equals(r.param("grade_level"))) continue;
                Map<String, String> book = new LinkedHashMap<String, String>();
                book.put("id", b.get("id").getAsString());
                book.put("title", b.get("title").getAsString());
                book.put("cover", FILES + b.get("cover").getAsString());
                list.add(book);
            }
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("books", list);
            return d;
        });
        server.on(StubServer.HIMI + "/book#get_book", r -> {
            JsonObject b = null;
            for (JsonElement e : books) {
                if (e.getAsJsonObject().get("id").getAsString().equals(r.param("book"))) b = e.getAsJsonObject();
            }
            if (b == null) throw new StubServer.ApiError(1, "没有这本书");
            JsonArray pages = new JsonArray();
            for (JsonElement p : b.getAsJsonArray("pages")) {
                JsonObject page = new JsonObject();
                page.addProperty("page_img", FILES + p.getAsJsonObject().get("page_img").getAsString());
                JsonArray sections = new JsonArray();
                for (JsonElement s : p.getAsJsonObject().getAsJsonArray("sections")) {
                    JsonObject section = s.getAsJsonObject().deepCopy();
                    String audio = section.get("section_audio").getAsString();
                    section.addProperty("section_audio", audio.isEmpty() ? "" : FILES + audio);
                    sections.add(section);
                }
                page.add("sections", sections);
                pages.add(page);
            }
            JsonObject text = new JsonObject();
            text.addProperty("title", b.get("title").getAsString());
            text.add("pages", pages);
            JsonArray quizzes = new JsonArray();
            for (JsonElement q : b.getAsJsonArray("quiz_data")) {
                JsonObject quiz = q.getAsJsonObject().deepCopy();
                String audio = quiz.remove("audio").getAsString();
                quiz.addProperty("audio_url", FILES + audio);
                quiz.addProperty("file_md5", hex(MessageDigest.getInstance("MD5").digest(
                        Files.readAllBytes(new File(dir, "files/" + audio).toPath()))));
                quizzes.add(quiz);
            }
            byte[] nonce = new byte[8];
            random.nextBytes(nonce);
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("book_encoded", encrypt(text.toString(), hex(nonce)));
            d.put("nonce", hex(nonce));
            d.put("background_img", FILES + b.get("background_img").getAsString());
            d.put("quiz_data", quizzes);
            return d;
        });
    }

    /** AES-128/CBC/PKCS5, key and IV the halves of SHA-256(SECRET + nonce), in Base64. */
    static String encrypt(String text, String nonce) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((SECRET + nonce).getBytes(StubServer.UTF8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StubServer.UTF8)));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
