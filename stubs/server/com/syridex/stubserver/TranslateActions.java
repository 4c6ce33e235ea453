package com.syridex.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in backend: the chat teacher's translation, Chinese to English from the phrase table in
 * data/translate/phrases.txt. A sentence found whole takes its English; otherwise it is put together
 * word by word, the longest known phrase first, and a character not in the table is kept as it is.
 */
class TranslateActions {
    private static final String STOPS = "。！？，,.!?";
    private static final String ENGLISH_STOPS = ".!?,,.!?";

    static void register(final StubServer server) {
        final Map<String, String> table = load(new File(StubServer.DATA_DIR, "translate/phrases.txt"));
        server.on(StubServer.HIMI + "#translate", r -> {
            String cn = r.param("cn") == null ? "" : r.param("cn").trim();
            if (cn.isEmpty()) throw new StubServer.ApiError(1, "没有听到要翻译的话");
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("en", translate(table, cn));
            return d;
        });
        server.on(StubServer.DIANDU + "#share_translate", r -> {
            String id = String.valueOf(server.shares.size() + 1);
            server.shares.put(id, r.params);
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("title", "小外教教我说：" + r.param("en"));
            d.put("content", r.param("cn") + " " + r.param("en"));
            d.put("share_link", "http://www.apiserver.example/share/translate/" + id);
            return d;
        });
    }

    static String translate(Map<String, String> table, String cn) {
        StringBuilder en = new StringBuilder();
        int start = 0;
        for (int i = 0; i <= cn.length(); i++) {
            int stop = i < cn.length() ? STOPS.indexOf(cn.charAt(i)) : -1;
            if (i < cn.length() && stop < 0) continue;
            String sentence = sentence(table, cn.substring(start, i).trim());
            if (!sentence.isEmpty()) en.append(en.length() > 0 ? " " : "").append(sentence);
            if (stop >= 0) en.append(ENGLISH_STOPS.charAt(stop));
            start = i + 1;
        }
        return en.toString();
    }

    private static String sentence(Map<String, String> table, String cn) {
        String whole = table.get(cn);
        if (whole != null) return whole;
        StringBuilder en = new StringBuilder();
        for (int i = 0; i < cn.length(); ) {
            int j = cn.length();
            while (j > i + 1 && !table.containsKey(cn.substring(i, j))) j--;
            String word = table.get(cn.substring(i, j));
            if (word == null) word = cn.substring(i, j);
            en.append(en.length() > 0 && !word.startsWith("'") ? " " : "").append(word);
            i = j;
        }
        return en.length() == 0 ? "" : Character.toUpperCase(en.charAt(0)) + en.substring(1);
    }

    private static Map<String, String> load(File file) {
        Map<String, String> table = new HashMap<String, String>();
        try {
            for (String line : Files.readAllLines(file.toPath(), StubServer.UTF8)) {
                int eq = line.indexOf('=');
                if (!line.startsWith("#") && eq > 0) table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return table;
    }
}
