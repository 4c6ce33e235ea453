/*
 * Keeps one WebSocket connection to the server for the whole process. connect opens it with the
 * stored cookie, incoming JSON commands become event objects posted on EventBus, send writes JSON
 * out, and disconnect closes it. The socket field is the shared state: connect sets it, onFailure
 * and disconnect clear it, and send writes only while it is set. Because messages sent with no
 * socket are dropped, connect has to run before send.
 */
package com.syridex.corenew.websocket;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.syridex.common.http.CookieStore;
import com.syridex.corenew.event.CmdContinueGame;
import com.syridex.corenew.event.CmdFlipPage;
import com.syridex.corenew.event.CmdPauseGame;
import com.syridex.corenew.event.CmdReadPage;
import com.syridex.corenew.event.CmdRestartGame;
import com.syridex.corenew.event.CmdReturnShelf;
import com.syridex.corenew.event.CmdStartAudioRecord;
import com.syridex.corenew.event.CmdStartGame;
import com.syridex.corenew.event.CmdStopGame;
import com.syridex.corenew.event.StringPair;
import com.syridex.rx.EventBus;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.OkHttpClient;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

public class WebSocketManager {

    /** The server address; tests point it at this machine. Read at each connect(). */
    public static String SERVER_URL = "wss://www.edu-server.example/ws/app";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WebSocketManager instance;

    private OkHttpClient client;
    private Request request;
    private WebSocket socket;

    private WebSocketManager() {
        // One client serves every connection, with 10-second read, write and connect timeouts and
        // a ping every 30 seconds so that a dead link is noticed.
        client = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .pingInterval(30,TimeUnit.SECONDS)
                .build();
    }

    public static WebSocketManager getInstance() {
        // The outer check avoids locking once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens a connection only while socket is null, so repeated calls do nothing until disconnect
     * or a failure clears it. The cookie is read each time the request is built.
     */
    public void connect() {
        if (socket == null) {
            request = new Request.Builder()
                    .addHeader("cookie", CookieStore.getCookie())
                    .url(SERVER_URL)
                    .build();
            socket = client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    super.onMessage(webSocket, text);
                    // Each message is a JSON object with a type string and an optional data
                    // object. For example,
                    // {"type":"flip_page_cmd","data":{"book_id":"b1","page_num":3}} posts
                    // CmdFlipPage("b1", 3). An empty or missing type, or a type not listed below,
                    // posts nothing.
                    JSONObject result = JSON.parseObject(text);
                    JSONObject data = result.getJSONObject("data");
                    String type = result.getString("type");

                    if(!TextUtils.isEmpty(type)){
                        if(type.equals("flip_page_cmd")){
                            EventBus.getInstance().post(new CmdFlipPage(data.getString("book_id"),data.getInteger("page_num")));
                        }else if(type.equals("read_page_cmd")){
                            EventBus.getInstance().post(new CmdReadPage(data.getString("book_id"),data.getInteger("page_num")));
                        }else if(type.equals("start_audio_record_cmd")){
                            EventBus.getInstance().post(new CmdStartAudioRecord(data.getInteger("page_num")));
                        }else if(type.equals("return_shelf_cmd")){
                            EventBus.getInstance().post(new CmdReturnShelf());
                        }else if(type.equals("open_book_cmd")){
                            // open_book_cmd posts a StringPair of book_id and book_level rather
                            // than a dedicated command class.
                            EventBus.getInstance().post(new StringPair(data.getString("book_id"),data.getString("book_level")));
                        }else if(type.equals("start_game")){
                            EventBus.getInstance().post(new CmdStartGame());
                        }else if(type.equals("stop_game")){
                            EventBus.getInstance().post(new CmdStopGame());
                        }else if(type.equals("restart_game")){
                            EventBus.getInstance().post(new CmdRestartGame());
                        }else if(type.equals("pause_game")){
                            EventBus.getInstance().post(new CmdPauseGame());
                        }else if(type.equals("continue_game")){
                            EventBus.getInstance().post(new CmdContinueGame());
                        }
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    // Only the superclass method runs here. socket keeps its reference, so
                    // connect() still sees a non-null socket until disconnect() or onFailure
                    // clears it.
                    super.onClosing(webSocket, code, reason);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    // Only timeouts are logged. A failed socket is dropped, so the next connect()
                    // opens a new one and send() does nothing until then.
                    if (t instanceof SocketTimeoutException) {
                        System.out.println("WebSocketCall onFailure: Time out!");
                    }
                    // The identity check stops a failure from an older, already replaced socket
                    // from clearing the current one.
                    if (socket == webSocket) socket = null;
                }
            });
        }
    }

    public void send(Object obj) {
        // Null fields are written out as null instead of being omitted. The object is serialized
        // even when there is no socket, and the text is then discarded.
        String jsonString = JSONObject.toJSONString(obj, SerializerFeature.WriteMapNullValue);
        if (socket != null) {
            socket.send(jsonString);
        }
    }

    public void disconnect() {
        if (socket != null) {
            // 1000 is the WebSocket close code for a normal closure.
            socket.close(1000, "normal close");
        }
        // The field is cleared whether or not a socket existed, so the next connect() always
        // builds a new one.
        socket = null;
    }
}
