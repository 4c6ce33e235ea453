/*
 * Stand-in backend, learning progress: the user's tasks (stars per module from the reports, the level they reach
 * and the stars to the next one; the rewards task holds all stars and the eggs hatched from check-ins), the
 * certificates (one per level the total stars crossed, dated by the report that crossed it) and the ranking by stars.
 */
package com.syridex.stubserver;

import com.google.gson.Gson;
import com.syridex.stubserver.StubServer.Report;
import com.syridex.stubserver.StubServer.User;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

public class ProgressActions {
    public static final int RANK_SIZE = 50, DAYS_PER_EGG = 7;
    static final long WEEK = 7L * 24 * 3600 * 1000;

    /** One task as defined in data/progress/tasks.json; the other fields are computed per user. */
    static class Task {
        int task_type, max_star, current_star, eggs;
        String module, name, tips, level, next_level;
        List<String> task_tips;
    }

    static void register(StubServer server) {
        server.on(StubServer.DIANDU + "#task_detail", r -> taskDetail(r.user));
        server.on(StubServer.DIANDU + "#all_cert", r -> {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("name", r.user.name);
            d.put("cert_list", certificates(r.user));
            return d;
        });
        server.on(StubServer.DIANDU + "#rank_top", r -> rankTop(server, r.user));
    }

    /** The days the user checked in. */
    public static int checkIns(User u) {
        return u.checkins.size();
    }

    static Map<String, Object> taskDetail(User u) throws Exception {
        String json = new String(Files.readAllBytes(new File(StubServer.DATA_DIR, "progress/tasks.json").toPath()), StubServer.UTF8);
        Task[] tasks = new Gson().fromJson(json, Task[].class);
        for (Task t : tasks) {
            int stars = t.module == null ? u.star : 0;
            for (Report rep : u.reports) if (rep.module.equals(t.module)) stars += rep.stars;
            int next = 0;
            while (next < StubServer.LEVEL_LIMITS.length - 1 && stars >= StubServer.LEVEL_LIMITS[next]) next++;
            t.current_star = stars;
            t.max_star = StubServer.LEVEL_LIMITS[next];
            t.level = StubServer.levelName(stars);
            t.next_level = StubServer.LEVELS[next + 1];
            t.eggs = checkIns(u) / DAYS_PER_EGG;
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("name", u.name);
        d.put("star", u.star);
        d.put("vip_type", isVip(u) ? 1 : 0);
        d.put("grade", u.grade);
        d.put("vip_expired_date", u.vip_expired_date);
        d.put("avatar_id", u.avatar_id);
        d.put("task_list", tasks);
        return d;
    }

    static boolean isVip(User u) {
        String date = u.vip_expired_date;
        return !date.isEmpty() && date.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) >= 0;
    }

    /** Newest first: one per level whose limit the running total of the report stars reached. */
    static List<Map<String, String>> certificates(User u) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        int total = 0, level = 0;
        for (Report rep : u.reports) {
            total += rep.stars;
            while (level < StubServer.LEVEL_LIMITS.length && total >= StubServer.LEVEL_LIMITS[level]) {
                Map<String, String> c = new LinkedHashMap<String, String>();
                c.put("cert_name", StubServer.LEVELS[++level]);
                c.put("ctime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(rep.timestamp)));
                list.add(0, c);
            }
        }
        return list;
    }

    /** Users by stars (then by id); state 1 when a user's rank is no lower than by the stars of a week ago. */
    static Map<String, Object> rankTop(StubServer server, User self) {
        List<User> now = new ArrayList<User>(server.users.values());
        final Map<User, Integer> before = new HashMap<User, Integer>();
        long since = System.currentTimeMillis() - WEEK;
        for (User u : now) {
            int stars = u.star;
            for (Report rep : u.reports) if (rep.timestamp > since) stars -= rep.stars;
            before.put(u, stars);
        }
        List<User> old = new ArrayList<User>(now);
        now.sort((a, b) -> a.star != b.star ? b.star - a.star : a.user_id - b.user_id);
        old.sort((a, b) -> !before.get(a).equals(before.get(b)) ? before.get(b) - before.get(a) : a.user_id - b.user_id);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < Math.min(RANK_SIZE, now.size()); i++) {
            User u = now.get(i);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("avatar_id", u.avatar_id);
            row.put("star", u.star);
            row.put("name", u.name);
            row.put("rank", i + 1);
            row.put("state", i <= old.indexOf(u) ? 1 : 0);
            rows.add(row);
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("top3", rows.subList(0, Math.min(3, rows.size())));
        d.put("self_rank", now.indexOf(self) + 1);
        d.put("rank_list", rows);
        return d;
    }
}
