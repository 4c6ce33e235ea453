/*
 * Checks what application start leaves behind: Fresco and the WeChat API set up, the MiPush app
 * id, the process type, and the dub cache directory created. It then finds the signed-in user on
 * the stub server through the session in the stored cookie. It confirms that user is both current
 * and saved under "selfinfo" in PreferenceStore, and that loadSelfInfo restores the user after
 * currentUser is cleared.
 */
package com.syridex.corenew.base;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.syridex.TestSupport;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.core.CoreApplication;
import com.syridex.core.util.StoragePaths;
import com.syridex.englishnew.HimiApp;
import com.syridex.stubserver.StubServer;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HimiAppStartTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void startUpSignsInAndTheNextStartRestoresTheUser() throws Exception {
        TestSupport.awaitSignIn();

        // every step of onCreate ran
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(CoreApplication.wxApi);
        assertEquals("local-mipush-app-id", MiPushClient.appId);
        assertEquals(1, CoreApplication.processType);
        assertTrue(new File(StoragePaths.dubCacheDir).isDirectory());

        // The first four characters of the cookie are dropped, giving the key the stub server
        // looks sessions up by.
        StubServer.User user = TestSupport.server().userBySession(com.syridex.common.http.CookieStore.getCookie().substring(4));
        assertEquals(user.user_id, MainApplication.currentUser.user_id);
        // The saved JSON has to contain the same user_id.
        assertTrue(PreferenceStore.getInstance().getString("selfinfo", "").contains("\"user_id\":" + user.user_id));

        MainApplication.currentUser = null;
        // With currentUser cleared, this reload can only get the user from saved state, and it
        // must match the server's user and its info text.
        HimiApp.instance2.loadSelfInfo();
        assertEquals(user.user_id, MainApplication.currentUser.user_id);
        assertEquals("小朋友 1年级", MainApplication.currentUser.getInfo());
    }
}
