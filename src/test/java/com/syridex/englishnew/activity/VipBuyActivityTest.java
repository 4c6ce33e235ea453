/*
 * Drives the VIP purchase flow under Robolectric against the stub server, which starts once for
 * the class. Before each test the signed-in user is found by session and has VIP cleared both on
 * the server and in MainApplication.currentUser, so every case starts as a non-member. The
 * activity that open() builds is destroyed after each test. The cases check the product rows and
 * expiry text, the PayReq handed to WeChat when a product is tapped, the tip shown for each WeChat
 * pay result, and the path from a used-up daily quota through VipDialog to the purchase screen.
 */
package com.syridex.englishnew.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.TestSupport;
import com.syridex.common.http.CookieStore;
import com.syridex.core.CoreApplication;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.base.TestScreen;
import com.syridex.corenew.dialog.TipsDialog;
import com.syridex.corenew.dialog.VipDialog;
import com.syridex.corenew.util.LimitConfig;
import com.syridex.corenew.websocket.VipManager;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.english.qupeiyin.xiaoxue.wxapi.WXPayEntryActivity;
import com.syridex.englishnew.HimiApp;
import com.syridex.event.user.LoginSuccessEvent;
import com.syridex.rx.EventBus;
import com.syridex.stubserver.StubServer;
import com.syridex.stubserver.VipActions;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipBuyActivityTest {

    private StubServer.User user;
    private ActivityController<VipBuyActivity> controller;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        // The first four characters of the stored cookie are dropped to get the session key that
        // userBySession looks users up by.
        user = TestSupport.server().userBySession(CookieStore.getCookie().substring(4));
        // Both copies are cleared because the screen and VipManager read the local currentUser,
        // while the server's record feeds what the screen loads.
        TestSupport.server().setVip(user, "");
        MainApplication.currentUser.vip_expired_date = "";
    }

    @After
    public void tearDown() {
        // The controller stays null in tests that never call open(), such as the quota test.
        if (controller != null) controller.destroy();
    }

    /** Opens the purchase screen as the app does and waits for its product rows. */
    private VipBuyActivity open() throws Exception {
        controller = Robolectric.buildActivity(VipBuyActivity.class).setup();
        LinearLayout rows = controller.get().findViewById(R.id.layout_products);
        // The product rows load asynchronously, so the wait counts children. There are two beyond
        // the products: index 0, and index size+1, because products sit at 1..size (see the loop
        // below). With three products this waits for five children.
        int count = VipActions.products().size() + 2;
        TestSupport.waitFor(() -> rows.getChildCount() == count);
        return controller.get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProductsAndTheVipStateAndTheQuestionMarkOpensTheIntroduction() throws Exception {
        // Set before open() so the screen's load already sees a far-future expiry.
        TestSupport.server().setVip(user, "2099-12-31");
        VipBuyActivity screen = open();
        LinearLayout rows = screen.findViewById(R.id.layout_products);
        List<VipActions.Product> products = VipActions.products();
        for (int i = 0; i < products.size(); i++) {
            // Names may carry markup, so the expected text is the rendered form. The i+1 skips the
            // leading non-product row.
            assertEquals(Html.fromHtml(products.get(i).name).toString(), ((TextView) rows.getChildAt(i + 1)).getText().toString());
        }
        assertEquals("2099-12-31 到期", text(screen, R.id.info));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vip_bg_yes).getVisibility());

        // The question mark starts VipIntroduceActivity, and that screen's buy button finishes it
        // rather than starting anything new.
        screen.findViewById(R.id.btn_wenhao).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(VipIntroduceActivity.class.getName(), intent.getComponent().getClassName());
        VipIntroduceActivity intro = Robolectric.buildActivity(VipIntroduceActivity.class, intent).setup().get();
        intro.findViewById(R.id.btn_vip).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void tappingAProductHandsTheServersOrderToWeChatAndPaysNothing() throws Exception {
        final IWXAPI wechat = CoreApplication.wxApi;
        final List<Object> sent = new ArrayList<>();
        // A dynamic proxy forwards every call to the real API. For sendReq it records the request
        // and its return value as a pair, so two entries mean exactly one request was sent.
        CoreApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            Object result = m.invoke(wechat, args);
            if (m.getName().equals("sendReq")) {
                sent.add(args[0]);
                sent.add(result);
            }
            return result;
        });
        VipBuyActivity screen = open();
        assertEquals("你还不是vip会员", text(screen, R.id.info));
        // The order count is taken before the tap, so the order this tap creates is found at that
        // index.
        int orders = VipActions.orders.size();
        ((LinearLayout) screen.findViewById(R.id.layout_products)).getChildAt(3).performClick();

        // Child 3 is the third product because products start at index 1, which is why the order
        // must carry product 112. The wait is needed because the order round trip finishes off the
        // test thread.
        TestSupport.waitFor(() -> sent.size() == 2);
        VipActions.Order order = VipActions.orders.get(orders);
        assertEquals(112, order.product_id);
        assertEquals(user.user_id, order.user_id);
        PayReq req = (PayReq) sent.get(0);
        assertEquals(HimiApp.appId, req.appId);
        assertEquals(VipActions.MCH_ID, req.partnerId);
        assertEquals(order.prepay_id, req.prepayId);
        assertEquals(order.nonce_str, req.nonceStr);
        assertEquals(String.valueOf(order.timestamp), req.timeStamp);
        assertEquals(VipActions.sign(order), req.sign);
        // sendReq reports false here, and the order stays unpaid with no expiry granted. Handing
        // an order to WeChat grants nothing by itself.
        assertEquals(false, sent.get(1));
        assertFalse(order.paid);
        assertEquals("", user.vip_expired_date);
        assertFalse(VipManager.canUseVipFeatures());
    }

    /** Delivers a pay result to the app's WeChat entry the way WeChat sends it. */
    private void deliver(Activity from, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response is serialised the way the SDK does it, with the token extra added beside
        // it, so WXPayEntryActivity receives a bundle shaped like one sent from WeChat.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = from.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        // send must succeed and start an intent aimed at WXPayEntryActivity. That intent is then
        // built into the entry screen, which is expected to finish once it has handled the result.
        assertTrue(MMessageActV2.send(from, args));
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(entry.isFinishing());
    }

    private String awaitTip() throws Exception {
        // Only a TipsDialog that is showing counts; another latest dialog, or one not yet shown,
        // keeps the wait going.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.btn_ok).performClick();
        // The result text is read after OK is clicked, since the dialog's views stay reachable.
        return ((TextView) tip.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void aPayResultFromWeChatReachesThePurchaseScreen() throws Exception {
        VipBuyActivity screen = open();
        List<Object> refreshed = new ArrayList<>();
        // A successful payment is expected to publish a LoginSuccessEvent, which makes the user
        // data refresh. The subscription collects it.
        EventBus.getDefault().toObservable(LoginSuccessEvent.class).subscribe(refreshed::add);

        deliver(screen, 0);
        assertEquals("恭喜支付成功！", awaitTip());
        TestSupport.waitFor(() -> !refreshed.isEmpty());
        // The success result alone does not unlock VIP features, because the server still shows no
        // expiry.
        assertFalse(VipManager.canUseVipFeatures());

        // An error code of -1 gives the error tip and -2 gives the cancel tip, each in its own
        // dialog.
        deliver(screen, -1);
        assertEquals("支付异常，请重试", awaitTip());
        deliver(screen, -2);
        assertEquals("支付取消。", awaitTip());
    }

    @Test
    public void pastTheFreeQuotaTheVipDialogLeadsToThePurchaseScreen() throws Exception {
        // Uses up every free "Limit_WaiJiao" use counted by dailyLimits[0]. If that is 3, three
        // checks pass and the fourth fails.
        for (int i = 0; i < LimitConfig.dailyLimits[0]; i++) {
            assertTrue(VipManager.checkDailyLimit("Limit_WaiJiao"));
        }
        assertFalse(VipManager.checkDailyLimit("Limit_WaiJiao"));

        // TestScreen only hosts the dialog, so its OK button has an activity to start from.
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        new VipDialog(screen).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(VipBuyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A future expiry on the local user lifts the limit straight away, which shows that
        // checkDailyLimit exempts VIPs using currentUser.
        MainApplication.currentUser.vip_expired_date = "2099-12-31";
        assertTrue(VipManager.checkDailyLimit("Limit_WaiJiao"));
    }
}
