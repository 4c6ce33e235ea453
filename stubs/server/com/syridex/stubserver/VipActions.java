/*
 * Stand-in backend, VIP: the products for sale (prebuy) and WeChat Pay orders for them (buy).
 * Billing answers unpaid: an order is recorded and never paid; only a test's setVip makes a user VIP.
 */
package com.syridex.stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public class VipActions {
    public static final String PREBUY = StubServer.API + "/android/prebuy/english_vip";
    public static final String BUY = StubServer.API + "/android/buy/english_vip";
    public static final String MCH_ID = "1900000109";
    /** The merchant key that signs the orders. */
    public static final String PAY_KEY = "stub-wechat-pay-key";

    public static class Product {
        public int id;
        public String name;
        public boolean recommend;
        public String tips;
        /** In fen. */
        public int price;
    }

    /** A WeChat order as the app gets it; transient fields are the server's own records. */
    public static class Order {
        public String appid, mch_id = MCH_ID, prepay_id, nonce_str, sign;
        public long timestamp;
        public transient int user_id, product_id, total_fee;
        public transient boolean paid;
    }

    public static final List<Order> orders = Collections.synchronizedList(new ArrayList<Order>());
    private static final SecureRandom random = new SecureRandom();

    public static List<Product> products() throws Exception {
        String json = new String(Files.readAllBytes(new File(StubServer.DATA_DIR, "vip/products.json").toPath()), StubServer.UTF8);
        return new Gson().fromJson(json, new TypeToken<List<Product>>() {}.getType());
    }

    /** WeChat's app-pay signature over the fields the app hands to WeChat. */
    public static String sign(Order o) {
        return StubServer.md5("appid=" + o.appid + "&noncestr=" + o.nonce_str + "&package=Sign=WXPay&partnerid=" + o.mch_id
                + "&prepayid=" + o.prepay_id + "&timestamp=" + o.timestamp + "&key=" + PAY_KEY).toUpperCase(Locale.US);
    }

    static void register(StubServer server) {
        server.on(PREBUY, r -> {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            String date = r.user.vip_expired_date;
            boolean vip = !date.isEmpty() && date.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) >= 0;
            d.put("avatar_id", r.user.avatar_id);
            d.put("products", products());
            d.put("vip_expired_date", date);
            d.put("vip_type", vip ? 1 : 0);
            d.put("name", r.user.name);
            d.put("user_id", r.user.user_id);
            return d;
        });
        server.on(BUY, r -> {
            Product product = null;
            for (Product p : products()) if (p.id == r.intParam("product_id")) product = p;
            if (product == null) throw new StubServer.ApiError(1, "没有这个会员套餐");
            Order o = new Order();
            o.appid = r.param("appid");
            o.user_id = r.user.user_id;
            o.product_id = product.id;
            o.total_fee = product.price;
            o.prepay_id = "wx" + Long.toHexString(random.nextLong());
            o.nonce_str = Long.toHexString(random.nextLong());
            o.timestamp = System.currentTimeMillis() / 1000;
            o.sign = sign(o);
            orders.add(o);
            return Collections.singletonMap("orderinfo", o);
        });
    }
}
