package com.syridex;

import android.os.Looper;

import com.syridex.common.http.HttpClient;
import com.syridex.englishnew.HimiApp;
import com.syridex.stubserver.StubServer;

import com.google.gson.Gson;
import com.syridex.c.model.ApiResult;
import com.syridex.core.bean.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stub server that the app reaches through the JVM proxy, and waiting for the app's
 * background work.
 */
public class TestSupport {

    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) server = StubServer.start();
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        return server;
    }

    /** The config the app loads at start, from the server's data. */
    public static Config config() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), "UTF-8");
        return new Gson().fromJson(ApiResult.parse(json).detail, Config.class);
    }

    /** Waits until the app's start-up sign-in has loaded the user. */
    public static void awaitSignIn() throws Exception {
        final boolean[] done = {false};
        HimiApp.instance2.addLoginCallback(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Points the proxy at a closed port: every request fails as with no server. */
    public static void serverDown() throws IOException {
        server();
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        // a call still running (or its answer still being read) would give its connection back to the pool
        okhttp3.OkHttpClient client = HttpClient.getInstance().getOkHttpClient();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && (client.dispatcher().runningCallsCount() > 0
                || client.connectionPool().idleConnectionCount() < client.connectionPool().connectionCount())) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        client.connectionPool().evictAll();
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
