/*
 * Stand-in backend, account: SMS codes (the SMS gateway is a stand-in: a sent code is kept in sentCodes, where a test
 * reads it), sign-in by mobile + code or by account + password (a new session for that user), binding a mobile, and
 * the profile changes (avatar, name, grade) that user_info then shows.
 */
package com.syridex.stubserver;

import com.syridex.stubserver.StubServer.ApiError;
import com.syridex.stubserver.StubServer.Request;
import com.syridex.stubserver.StubServer.User;

import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class AccountActions {
    public static final String VERIFY_SMS = StubServer.API + "/verifysms";
    /** The grade code the app sends to the label it shows. */
    public static final Map<Integer, String> GRADES = new HashMap<Integer, String>();
    /** Mobile to the last code sent to it and not used yet. */
    public static final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    static {
        GRADES.put(1, "学前");
        for (int g = 1; g <= 6; g++) GRADES.put(g + 1, g + "年级");
        GRADES.put(11, "教师");
    }

    static void register(StubServer server) {
        server.on(VERIFY_SMS + "#send", r -> {
            String mobile = r.param("mobile");
            if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) throw new ApiError(1, "手机号码不正确");
            sentCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            return Collections.singletonMap("mobile", mobile);
        });
        server.on(StubServer.DIANDU + "#signin", r -> {
            User u;
            if (r.param("mobile") != null) {
                useCode(r);
                u = find(server, x -> r.param("mobile").equals(x.mobile));
                if (u == null) throw new ApiError(1, "该手机号还没有绑定账号");
            } else {
                u = find(server, x -> x.account != null && x.account.equals(r.param("account")) && x.password.equals(r.param("password")));
                if (u == null) throw new ApiError(1, "账号或密码错误");
            }
            r.session = server.openSession(u);
            return u;
        });
        server.on(StubServer.DIANDU + "#bind_mobile", r -> {
            useCode(r);
            User other = find(server, x -> r.param("mobile").equals(x.mobile));
            if (other != null && other != r.user) throw new ApiError(1, "该手机号已绑定其他账号");
            r.user.mobile = r.param("mobile");
            return r.user;
        });
        server.on(StubServer.DIANDU + "#change_avatar", r -> {
            int avatar = r.intParam("avatar");
            if (avatar != 20001 && avatar != 20002) throw new ApiError(1, "没有这个头像");
            r.user.avatar_id = avatar;
            return r.user;
        });
        server.on(StubServer.DIANDU + "#change_name", r -> {
            String name = r.param("name");
            if (name == null || name.trim().isEmpty()) throw new ApiError(1, "名字不能为空");
            r.user.name = name;
            return r.user;
        });
        server.on(StubServer.DIANDU + "#change_grade", r -> {
            String grade = GRADES.get(r.intParam("grade"));
            if (grade == null) throw new ApiError(1, "没有这个年级");
            r.user.grade = grade;
            return r.user;
        });
    }

    /** Checks the code sent to the request's mobile, and uses it up. */
    private static void useCode(Request r) throws ApiError {
        String mobile = r.param("mobile");
        String code = mobile == null ? null : sentCodes.get(mobile);
        if (code == null || !code.equals(r.param("sms_code"))) throw new ApiError(1, "验证码错误");
        sentCodes.remove(mobile);
    }

    private static User find(StubServer server, Predicate<User> test) {
        for (User u : server.users.values()) if (test.test(u)) return u;
        return null;
    }
}
