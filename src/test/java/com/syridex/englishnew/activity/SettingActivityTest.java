/*
 * Drives the settings screen under Robolectric against the stub server and checks that each
 * dialog's edits reach both the server's record of the signed-in user and
 * MainApplication.currentUser. setUp waits for sign-in and looks up that record from the session
 * cookie. Each test must call open() before the helpers that read screen, because tearDown
 * destroys the controller open() made. The dialog helpers click a button, take the newest dialog
 * from ShadowDialog, type into its fields and, after saving, wait until it closes. Toasts are read
 * only after the main looper is idled, so toasts posted from callbacks have been shown.
 */
package com.syridex.englishnew.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.TestSupport;
import com.syridex.common.http.CookieStore;
import com.syridex.corenew.base.MainApplication;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.HimiApp;
import com.syridex.event.user.UserInfoChangedEvent;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;
import com.syridex.stubserver.AccountActions;
import com.syridex.stubserver.StubServer;
import com.syridex.util.CacheDirs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The stub server's own record of the signed-in user. Assertions read its fields to see what
     * the server stored, not what the screen shows.
     */
    private StubServer.User user;
    private ActivityController<SettingActivity> controller;
    private SettingActivity screen;

    @BeforeClass
    public static void startServer() {
        // Brings the stub server up once, before any sign-in; later calls to the same method hand
        // back the server for lookups.
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        // Blocks until a session cookie exists; sessionUser() reads that cookie, so it must run
        // after this.
        TestSupport.awaitSignIn();
        user = sessionUser();
    }

    @After
    public void tearDown() {
        // Every test here calls open(); a test that skipped it would fail here on a null
        // controller.
        controller.destroy();
    }

    private StubServer.User sessionUser() {
        // Drops the first four characters of the stored cookie and keeps the rest as the session
        // key the server indexes users by; a cookie shorter than four characters would throw.
        return TestSupport.server().userBySession(CookieStore.getCookie().substring(4));
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the first click.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        screen = controller.get();
    }

    private Dialog openDialog(int button) {
        screen.findViewById(button).performClick();
        // Only correct if the click shows its dialog synchronously; otherwise an older dialog
        // would be returned.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Runs the tasks queued on the main thread so that a toast posted from a callback exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void saveAndAwaitClose(Dialog dialog, int button) throws Exception {
        dialog.findViewById(button).performClick();
        // The dialog closes only after the save has been answered, so any assertion after this
        // sees the saved state.
        TestSupport.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void avatarNicknameAndGradeAreSavedAndShown() throws Exception {
        // Subscribes before the screen opens so that every change event is caught; the three saves
        // below should add exactly three.
        List<Object> marks = new ArrayList<>();
        EventBus.getDefault().toObservable(UserInfoChangedEvent.class).subscribe(marks::add);
        open();
        View root = screen.getWindow().getDecorView();
        assertEquals("小朋友 1年级", text(root, R.id.tv_info));

        Dialog avatar = openDialog(R.id.btn_avatar);
        avatar.findViewById(R.id.rt_girl).performClick();
        saveAndAwaitClose(avatar, R.id.btn_save);
        // The girl avatar's id must be stored both on the server and on the local current user,
        // and the avatar view must switch to the matching drawable.
        assertEquals(20002, user.avatar_id);
        assertEquals(20002, MainApplication.currentUser.avatar_id);
        assertEquals(R.drawable.box_image_avator_girl_2,
                shadowOf(((ImageView) screen.findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId());

        Dialog nickname = openDialog(R.id.btn_nickname);
        type(nickname, R.id.et_nick, "  ");
        // A blank name is rejected on the spot with a toast and the dialog stays open, so the same
        // dialog is reused for the valid name.
        nickname.findViewById(R.id.btn_save).performClick();
        assertEquals("昵称不能为空！", toast());
        type(nickname, R.id.et_nick, "小明");
        saveAndAwaitClose(nickname, R.id.btn_save);
        assertEquals("小明", user.name);
        // the blank name never reached the server, which would have refused it with its own text
        assertEquals("昵称不能为空！", toast());

        // the guest's grade is chosen already
        Dialog grade = openDialog(R.id.btn_grade);
        // The grade the user already has (1年级) is the one highlighted when the dialog opens.
        assertEquals(R.drawable.bg_red_r_30, shadowOf(grade.findViewById(R.id.grade_1).getBackground()).getCreatedFromResId());
        grade.findViewById(R.id.grade_3).performClick();
        saveAndAwaitClose(grade, R.id.btn_save);
        assertEquals("3年级", user.grade);
        assertEquals("小明 3年级", text(root, R.id.tv_info));
        assertEquals(3, marks.size());

        // A one-element array, because the lambda can only capture an effectively final holder.
        final boolean[] loaded = {false};
        // login() reloads the user from the server and then runs the callback. Reading currentUser
        // afterwards shows that the grade, name and avatar were stored on the server, not only
        // changed locally.
        HimiApp.instance2.login(() -> loaded[0] = true);
        TestSupport.waitFor(() -> loaded[0]);
        assertEquals("小明 3年级", MainApplication.currentUser.getInfo());
        assertEquals(20002, MainApplication.currentUser.avatar_id);
    }

    @Test
    public void aPhoneIsBoundWithTheCodeSentToIt() throws Exception {
        open();
        Dialog dialog = openDialog(R.id.btn_phone);
        assertEquals("绑定手机后，\n可以使用该手机号在不同的设备上登录", text(dialog.getWindow().getDecorView(), R.id.title));
        TextView getCode = dialog.findViewById(R.id.btn_getcode);
        // Ten digits are refused before any request is sent; the eleven-digit number below is
        // accepted.
        type(dialog, R.id.et_mobile, "1380013800");
        getCode.performClick();
        assertEquals("请输入正确的手机号码", toast());

        type(dialog, R.id.et_mobile, "13800138000");
        getCode.performClick();
        // The countdown text appears only once the server has answered the code request, and the
        // button stays unclickable while it runs.
        TestSupport.waitFor(() -> getCode.getText().toString().endsWith("秒后重新获取"));
        assertFalse(getCode.isClickable());
        // Moves the paused main-looper clock forward sixty seconds so the whole countdown runs;
        // the button then shows its reset text and is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // sentCodes holds, per phone number, the code the stub server issued, so this enters
        // exactly the code the server will accept.
        type(dialog, R.id.et_code, AccountActions.sentCodes.get("13800138000"));
        saveAndAwaitClose(dialog, R.id.btn_save);
        assertEquals("13800138000", user.mobile);
    }

    @Test
    public void signingInByPhoneOrAccountSwitchesTheUser() throws Exception {
        // Gives the original user an account and a password so the last step can sign back in to
        // it.
        user.account = "me" + user.user_id;
        user.password = "secret";
        StubServer.User other = new StubServer.User();
        // Offsets the id by 900000 so it cannot clash with the signed-in user's id; the server's
        // users map is keyed by the id as a string.
        other.user_id = 900000 + user.user_id;
        other.name = "小红";
        other.grade = "2年级";
        other.mobile = "13900139000";
        TestSupport.server().users.put(String.valueOf(other.user_id), other);
        open();
        View root = screen.getWindow().getDecorView();

        Dialog phone = openDialog(R.id.btn_login_phone);
        type(phone, R.id.et_mobile, other.mobile);
        phone.findViewById(R.id.btn_getcode).performClick();
        TestSupport.waitFor(() -> AccountActions.sentCodes.containsKey(other.mobile));
        type(phone, R.id.et_code, "wrong");
        phone.findViewById(R.id.btn_commit).performClick();
        // A wrong code yields the server's error toast, keeps the dialog open and leaves the
        // session on the same server record (assertSame compares identity).
        TestSupport.waitFor(() -> "验证码错误，".equals(toast()));
        assertTrue(phone.isShowing());
        assertSame(user, sessionUser());

        type(phone, R.id.et_code, AccountActions.sentCodes.get(other.mobile));
        saveAndAwaitClose(phone, R.id.btn_commit);
        // The info line is redrawn only after the new user has loaded, so the test waits for it
        // instead of asserting at once.
        TestSupport.waitFor(() -> text(root, R.id.tv_info).equals("小红 2年级"));
        assertSame(other, sessionUser());
        assertEquals(other.user_id, MainApplication.currentUser.user_id);

        Dialog account = openDialog(R.id.btn_login_account);
        type(account, R.id.et_account, user.account);
        type(account, R.id.et_password, "secret");
        saveAndAwaitClose(account, R.id.btn_commit);
        // Signing in with the account and password returns to the original user, whose info is
        // still the default.
        TestSupport.waitFor(() -> text(root, R.id.tv_info).equals("小朋友 1年级"));
        assertSame(user, sessionUser());
        assertEquals(user.user_id, MainApplication.currentUser.user_id);
    }

    @Test
    public void theCacheSizeShowsAndClearingEmptiesIt() throws Exception {
        // Clears the msc folder and writes 1024*1024*3/2 = 1,572,864 bytes, exactly 1.5 MiB, which
        // the dialog must show as "1.5M".
        File folder = new File(CacheDirs.cachePath, "msc");
        folder.mkdirs();
        for (File f : folder.listFiles()) f.delete();
        Files.write(new File(folder, "1.wav").toPath(), new byte[1024 * 1024 * 3 / 2]);
        open();
        Dialog dialog = openDialog(R.id.btn_setting);
        View root = dialog.getWindow().getDecorView();
        assertEquals("1.5M", text(root, R.id.tv_cache));
        assertEquals("1.0", text(root, R.id.tv_version));

        dialog.findViewById(R.id.btn_clear).performClick();
        assertEquals("0M", text(root, R.id.tv_cache));
        // After clearing, the cache root holds a single entry and translateDir is still a
        // directory.
        assertEquals(1, new File(CacheDirs.cachePath).list().length);
        assertTrue(new File(CacheDirs.translateDir).isDirectory());
    }

    @Test
    public void theVipLineFollowsTheMembershipAndOpensThePurchase() throws Exception {
        // An expiry date far ahead shows the date itself and makes the crown visible.
        MainApplication.currentUser.vip_expired_date = "2099-12-31";
        open();
        TextView vip = screen.findViewById(R.id.btn_vip);
        assertEquals("2099-12-31", vip.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vip_huang_guan).getVisibility());

        MainApplication.currentUser.vip_expired_date = "2000-01-01";
        // Posting the event redraws the VIP line synchronously, so the assertions follow the post
        // with no waiting; a past date switches to the renew icon and hides the crown.
        EventBus2.post(new UserInfoChangedEvent());
        assertEquals("2000-01-01", vip.getText().toString());
        assertEquals(R.drawable.vip_settings_xu, shadowOf(vip.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.vip_huang_guan).getVisibility());

        // An empty date is treated as not being a member.
        MainApplication.currentUser.vip_expired_date = "";
        EventBus2.post(new UserInfoChangedEvent());
        assertEquals("你还不是会员", vip.getText().toString());

        vip.performClick();
        assertEquals(VipBuyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
