/*
 * Tests the app's WebSocket link against a local command socket. setUpClass points
 * WebSocketManager.SERVER_URL at that socket before tests sign in. The tests check that the
 * handshake carries the session cookie, that each server command is posted on the EventBus as its
 * event, that send() writes JSON, and that after disconnect, or after a failed connect, a later
 * connect opens the link again. tearDown disconnects and reads the close frame, so every test
 * begins with the socket queue empty.
 */
package com.syridex.corenew.websocket;

import com.alibaba.fastjson.JSON;
import com.syridex.TestSupport;
import com.syridex.common.http.CookieStore;
import com.syridex.corenew.event.StringPair;
import com.syridex.rx.EventBus;
import com.syridex.stubserver.CommandSocket;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {

    /**
     * Shared by every test, so each test has to read what it causes, such as handshakes and
     * closes.
     */
    private static CommandSocket socket;

    @BeforeClass
    public static void startServers() {
        TestSupport.server();
        socket = CommandSocket.start();
        // Must be set before any connection opens, or the app would dial its default address.
        WebSocketManager.SERVER_URL = socket.url();
        // An earlier test class's app may have connected to the default address.
        WebSocketManager.getInstance().disconnect();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
    }

    @After
    public void tearDown() throws Exception {
        WebSocketManager.getInstance().disconnect();
        socket.nextReceived(); // its close, which no later test is to read
    }

    @Test
    public void theSignedInSocketTurnsCommandsIntoEvents() throws Exception {
        // The handshake opened at sign-in carries the cookie, and its session has to resolve to a
        // user on the stub server.
        String cookie = socket.takeHandshake().getHeader("cookie");
        assertEquals(CookieStore.getCookie(), cookie);
        assertNotNull(TestSupport.server().userBySession(cookie.substring(4)));

        List<String> events = new CopyOnWriteArrayList<>();
        // Only events from the package of StringPair are kept, each recorded as its simple class
        // name followed by its JSON.
        EventBus.getDefault().toObservable(Object.class)
                .filter(e -> e.getClass().getPackage() == StringPair.class.getPackage())
                .subscribe(e -> events.add(e.getClass().getSimpleName() + JSON.toJSONString(e)));
        // Eleven commands go out, six named ones and five game ones, but only ten events are
        // expected: dance_cmd produces no entry, and open_book_cmd arrives as a StringPair.
        socket.command("flip_page_cmd", "book_id", "b1", "page_num", 3);
        socket.command("read_page_cmd", "book_id", "b2", "page_num", 4);
        socket.command("start_audio_record_cmd", "page_num", 5);
        socket.command("return_shelf_cmd");
        socket.command("open_book_cmd", "book_id", "b3", "book_level", "2A");
        socket.command("dance_cmd", "book_id", "b4");
        for (String game : new String[]{"start", "stop", "restart", "pause", "continue"}) socket.command(game + "_game");
        TestSupport.waitFor(() -> events.size() >= 10);

        assertEquals(Arrays.asList("CmdFlipPage{\"bookId\":\"b1\",\"pageNum\":3}", "CmdReadPage{\"bookId\":\"b2\",\"pageNum\":4}",
                "CmdStartAudioRecord{\"pageNum\":5}", "CmdReturnShelf{}", "StringPair{\"first\":\"b3\",\"second\":\"2A\"}",
                "CmdStartGame{}", "CmdStopGame{}", "CmdRestartGame{}", "CmdPauseGame{}", "CmdContinueGame{}"), events);
    }

    @Test
    public void sendArrivesAsJsonAndAReconnectOpensAgain() throws Exception {
        socket.takeHandshake();
        WebSocketManager manager = WebSocketManager.getInstance();
        // A null field is still written, as "second":null.
        manager.send(new StringPair("b7", null));
        assertEquals("{\"first\":\"b7\",\"second\":null}", socket.nextReceived());

        manager.disconnect();
        // A disconnect sends close code 1000 with the reason "normal close".
        assertEquals("close 1000 normal close", socket.nextReceived());
        manager.connect();
        assertEquals(CookieStore.getCookie(), socket.takeHandshake().getHeader("cookie"));
        manager.send(new StringPair("b8", "3B"));
        assertEquals("{\"first\":\"b8\",\"second\":\"3B\"}", socket.nextReceived());
    }

    @Test
    public void aFailedConnectionIsDroppedSoTheNextConnectOpensAgain() throws Exception {
        socket.takeHandshake();
        WebSocketManager manager = WebSocketManager.getInstance();
        manager.disconnect();
        socket.nextReceived(); // its close
        // A port is bound and then released, so connecting to it is refused; the URL is rewritten
        // to that port for a single connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        WebSocketManager.SERVER_URL = socket.url().replaceFirst(":\\d+/", ":" + closed.getLocalPort() + "/");
        manager.connect();
        // The good URL is put back at once, so only the one connect above fails.
        WebSocketManager.SERVER_URL = socket.url();

        RecordedRequest handshake = null;
        // Each try calls connect and waits up to 500 ms for a handshake, at most 20 tries or about
        // 10 s. Retries are needed because the failed connection has to be dropped before a
        // connect opens again.
        for (int i = 0; i < 20 && handshake == null; i++) {
            manager.connect();
            handshake = socket.takeHandshake(500);
        }
        assertNotNull(handshake);
        manager.send(new StringPair("b9", "1A"));
        assertEquals("{\"first\":\"b9\",\"second\":\"1A\"}", socket.nextReceived());
    }
}
