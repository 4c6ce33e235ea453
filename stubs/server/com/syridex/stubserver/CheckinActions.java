package com.syridex.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in backend: the daily egg check-in. Each check-in brings the egg a day closer; after
 * DAYS_TO_HATCH days it hatches (a certificate) and a new egg comes. A second check-in the same day
 * answers that day's result again.
 */
class CheckinActions {

    static final int DAYS_TO_HATCH = 7;
    static final String[] EGGS = {"小鸡蛋", "小鸭蛋", "恐龙蛋"};

    static void register(final StubServer server) {
        server.on(StubServer.DIANDU + "#check_in", r -> {
            StubServer.User u = r.user;
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            if (u.checkins.containsKey(today)) return u.checkins.get(today);
            int egg = u.checkins.size() / DAYS_TO_HATCH % EGGS.length;
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("check_in", true);
            d.put("uname", u.name);
            d.put("ctime", today);
            u.left_days--;
            boolean hatched = u.left_days <= 0;
            d.put("egg_success", hatched);
            if (hatched) {
                d.put("cert_name", EGGS[egg] + "破壳证书");
                egg = (egg + 1) % EGGS.length;
                u.left_days = DAYS_TO_HATCH;
            }
            d.put("get_new_egg", hatched || u.checkins.isEmpty());
            d.put("egg_name", EGGS[egg]);
            d.put("egg_pic", egg + 1);
            d.put("left_days", u.left_days);
            u.checkins.put(today, d);
            return d;
        });
    }
}
