/*
 * Stand-in: the server end of the app's command socket (corenew WebSocketManager), on OkHttp's MockWebServer.
 * Every handshake is answered with a WebSocket upgrade and kept (with its cookie header); it sends commands
 * {"type":..,"data":{..}} to the latest open socket and records the messages and closes it receives.
 */
package com.syridex.stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class CommandSocket {
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<WebSocket>();
    /** Text messages from the app, and "close <code> <reason>" for each close. */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private WebSocket open;

    public static CommandSocket start() {
        LOG.setLevel(Level.WARNING);
        final CommandSocket s = new CommandSocket();
        final WebSocketListener listener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                s.opened.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                s.received.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                s.received.add("close " + code + " " + reason);
                webSocket.close(code, null);
            }
        };
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(listener);
            }
        });
        try {
            s.server.start();
        } catch (IOException e) {
            throw new RuntimeException("command socket failed to start", e);
        }
        // The app's plain HTTP goes through the stub server's proxy; the socket comes here directly.
        System.setProperty("http.nonProxyHosts", s.server.getHostName());
        return s;
    }

    /** The ws:// address for WebSocketManager.SERVER_URL. */
    public String url() {
        return server.url("/ws/app").toString().replaceFirst("^http", "ws");
    }

    /** The next handshake (its headers carry the app's cookie); the socket it opens becomes the one commands go to. */
    public RecordedRequest takeHandshake() throws InterruptedException {
        return takeHandshake(10000);
    }

    /** The next handshake within timeoutMs, or null. */
    public RecordedRequest takeHandshake(long timeoutMs) throws InterruptedException {
        RecordedRequest request = server.takeRequest(timeoutMs, TimeUnit.MILLISECONDS);
        if (request != null) open = opened.poll(10, TimeUnit.SECONDS);
        return request;
    }

    /** Sends {"type":type,"data":{key:value,...}}. */
    public void command(String type, Object... keyValues) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) data.put((String) keyValues[i], keyValues[i + 1]);
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("type", type);
        message.put("data", data);
        open.send(new Gson().toJson(message));
    }

    /** The next message or close the server received, or null after 10 s. */
    public String nextReceived() throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }
}
