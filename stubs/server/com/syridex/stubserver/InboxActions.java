/*
 * Stand-in backend: the message box and the weekly reports. A user's messages are made from the user:
 * a welcome message, then one weekly-report message per week (Monday to Sunday) the user reported in,
 * newest week first. Read state is kept per user.
 */
package com.syridex.stubserver;

import java.text.SimpleDateFormat;
import java.util.*;

class InboxActions {
    static final int PAGE = 10, TYPE_WELCOME = 1, TYPE_WEEKLY = 2, WELCOME_ID = 1;
    static final long DAY = 24L * 3600 * 1000;

    /** user_id to the ids of the messages read, and to when the user's welcome message was made. */
    private final Map<Integer, Set<Integer>> read = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Long> welcomed = new HashMap<Integer, Long>();

    static void register(StubServer server) {
        InboxActions a = new InboxActions();
        server.on(StubServer.DIANDU + "#message_box", a::messageBox);
        server.on(StubServer.DIANDU + "#read_message", a::readMessage);
        server.on(StubServer.DIANDU + "#weekly_detail", r -> weeklyDetail(r.user, r.param("date")));
        server.on(StubServer.DIANDU + "#share_weekly", r -> {
            Map<String, Object> w = weeklyDetail(r.user, r.param("weekly_id"));
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("title", r.user.name + "的英语学习周报");
            d.put("content", w.get("date_begin") + " — " + w.get("date_end") + "，本周获得" + w.get("stars") + "颗星星");
            d.put("share_link", "http://www.apiserver.example/share/weekly?user_id=" + r.user.user_id + "&week=" + w.get("id"));
            return d;
        });
    }

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /** Midnight of the Monday of the week holding time. */
    static long weekBegin(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return c.getTimeInMillis();
    }

    private List<Map<String, Object>> messages(StubServer.User u) {
        TreeMap<Long, Long> weeks = new TreeMap<Long, Long>(Collections.reverseOrder()); // begin to last report
        for (StubServer.Report rep : u.reports) {
            Long last = weeks.get(weekBegin(rep.timestamp));
            weeks.put(weekBegin(rep.timestamp), last == null ? rep.timestamp : Math.max(last, rep.timestamp));
        }
        Set<Integer> done = read.get(u.user_id);
        Long welcome = welcomed.get(u.user_id);
        if (welcome == null) welcomed.put(u.user_id, welcome = System.currentTimeMillis());
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Long, Long> w : weeks.entrySet()) {
            String begin = format("yyyy-MM-dd").format(new Date(w.getKey()));
            Map<String, Object> m = message(Integer.parseInt(begin.replace("-", "")), TYPE_WEEKLY, "学习周报（" + begin + "起）", w.getValue(), done);
            m.put("params", Collections.singletonMap("week_begin", begin));
            list.add(m);
        }
        list.add(message(WELCOME_ID, TYPE_WELCOME, "欢迎来到英语乐园！", welcome, done));
        return list;
    }

    private static Map<String, Object> message(int id, int type, String title, long time, Set<Integer> done) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("type", type);
        m.put("id", id);
        m.put("title", title);
        m.put("read", done != null && done.contains(id));
        m.put("ctime", format("yyyy-MM-dd HH:mm").format(new Date(time)));
        return m;
    }

    private Object messageBox(StubServer.Request r) {
        List<Map<String, Object>> all = messages(r.user);
        int from = Math.min(Math.max(r.intParam("offset"), 0), all.size()), to = Math.min(from + PAGE, all.size());
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("messages", all.subList(from, to));
        d.put("offset", to);
        d.put("has_more", to < all.size());
        return d;
    }

    private Object readMessage(StubServer.Request r) throws StubServer.ApiError {
        int id = r.intParam("id");
        for (Map<String, Object> m : messages(r.user)) {
            if (!m.get("id").equals(id)) continue;
            Set<Integer> done = read.get(r.user.user_id);
            if (done == null) read.put(r.user.user_id, done = new HashSet<Integer>());
            done.add(id);
            return Collections.singletonMap("id", id);
        }
        throw new StubServer.ApiError(1, "消息不存在");
    }

    /** The week's figures from the user's reports in the week beginning on date (yyyy-MM-dd). */
    static Map<String, Object> weeklyDetail(StubServer.User u, String date) throws StubServer.ApiError {
        long begin;
        try {
            begin = weekBegin(format("yyyy-MM-dd").parse(date).getTime());
        } catch (Exception e) {
            throw new StubServer.ApiError(1, "日期错误");
        }
        Map<String, Integer> n = new HashMap<String, Integer>();
        long last = -1;
        int stars = 0, dubbingStars = 0;
        for (StubServer.Report rep : u.reports) {
            if (weekBegin(rep.timestamp) != begin) continue;
            Integer old = n.get(rep.module);
            n.put(rep.module, (old == null ? 0 : old) + rep.count);
            if (rep.module.equals("dubbing")) dubbingStars += rep.stars;
            stars += rep.stars;
            last = Math.max(last, rep.timestamp);
        }
        int dubbing = get(n, "dubbing");
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("user_id", u.user_id);
        d.put("avatar_id", u.avatar_id);
        d.put("name", u.name);
        d.put("id", format("yyyy-MM-dd").format(new Date(begin)));
        d.put("date_begin", d.get("id"));
        d.put("date_end", format("yyyy-MM-dd").format(new Date(begin + 6 * DAY)));
        d.put("ctime", format("yyyy-MM-dd HH:mm").format(new Date(last < 0 ? begin + 6 * DAY : last)));
        d.put("stars", stars);
        d.put("diandu_audio_time", get(n, "click_reading"));
        d.put("quiz_count", get(n, "quiz"));
        d.put("translate_time", get(n, "translate"));
        d.put("reading_learn_books", get(n, "guide_reading"));
        // A dubbing report counts videos + dubbings and gives videos + 2 * dubbings stars.
        d.put("dubbing_dubbing_time", dubbingStars - dubbing);
        d.put("dubbing_video_time", 2 * dubbing - dubbingStars);
        d.put("cartoon_video_time", get(n, "cartoon"));
        d.put("song_video_time", get(n, "song"));
        return d;
    }

    private static int get(Map<String, Integer> n, String module) {
        Integer v = n.get(module);
        return v == null ? 0 : v;
    }
}
