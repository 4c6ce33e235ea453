/*
 * Drives HttpRequestBuilder against the shared stub server and records what each request hands
 * back to its callback. A callback from collect() appends every success value and every error to
 * one list, so await(n) reads the n-th outcome across all requests of a test, in the order they
 * arrive. The tests cover a session kept across two calls, empty and cut-off bodies turning into
 * errors, and a cached answer delivered before the server's. They also cover server error codes
 * mapped to exceptions and bus events, and a screen's retry dialog re-running a failed request.
 */
package com.syridex.download;

import android.app.Dialog;

import com.google.gson.reflect.TypeToken;
import com.syridex.TestSupport;
import com.syridex.c.error.ErrorResponseException;
import com.syridex.c.error.ParseException;
import com.syridex.c.error.ServerException;
import com.syridex.common.http.CookieStore;
import com.syridex.core.R;
import com.syridex.corenew.base.TestScreen;
import com.syridex.corenew.bean.NewUserInfo;
import com.syridex.corenew.user.UploadResultData;
import com.syridex.event.user.AskSigninEvent;
import com.syridex.event.user.BuyToCompleteEvent;
import com.syridex.event.user.LimitRestEvent;
import com.syridex.rx.EventBus;
import com.syridex.rx.ResponseCallback;
import com.syridex.stubserver.StubServer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

    /**
     * Successes and errors share this list in the order they arrive, and await(n) depends on that
     * order.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Gets one entry per onComplete call; the first test waits for two to show that both requests
     * finished, not only delivered.
     */
    private final List<Object> completed = new ArrayList<>();
    /**
     * Receives the sign-in, limit and buy events posted on the bus; the error-code test reads them
     * by position.
     */
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Brings the stub server up before any test runs; the retry test calls the same method
        // again after serverDown before it expects a success.
        TestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitSignIn();
        // JUnit makes a new instance for each test, so these subscriptions feed this test's empty
        // events list.
        for (Class<?> c : new Class<?>[]{AskSigninEvent.class, LimitRestEvent.class, BuyToCompleteEvent.class}) {
            EventBus.getDefault().toObservable(c).subscribe(events::add);
        }
    }

    /**
     * The super calls keep whatever the base callback does on error and on completion; the
     * overrides only add to the lists.
     */
    private ResponseCallback<Object> collect() {
        return new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                results.add(o);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                results.add(t);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                completed.add(this);
            }
        };
    }

    private HttpRequestBuilder request(int method, Type type, String... params) {
        // Params are key and value in turn, so "action", "user_info" sends action=user_info to the
        // common endpoint.
        return HttpRequestBuilder.createNoContext(method, ApiConfig.DIANDU_URL).setType(type).setParams(params);
    }

    private Object await(int count) throws Exception {
        // count is 1-based across every request of the test: await(2) waits for two outcomes and
        // returns results.get(1).
        TestSupport.waitFor(() -> results.size() >= count);
        return results.get(count - 1);
    }

    @Test
    public void getAndPostKeepTheSessionAndParseTheDetail() throws Exception {
        request(1, new TypeToken<NewUserInfo>() {}.getType(), "action", "user_info").subscribe(collect());
        NewUserInfo user = (NewUserInfo) await(1);
        request(2, new TypeToken<UploadResultData>() {}.getType(), "action", "report_song", "count", "2").subscribe(collect());
        UploadResultData report = (UploadResultData) await(2);

        // The report sent count 2, so two new stars are expected.
        assertEquals(2, report.new_star);
        // The cookie minus its first four characters is the session id the stub server keys users
        // by; that user must be the one user_info returned, and must hold the star total the
        // report answered.
        StubServer.User served = TestSupport.server().userBySession(CookieStore.getCookie().substring(4));
        assertEquals(user.user_id, served.user_id);
        assertEquals(report.total_star, served.star);
        TestSupport.waitFor(() -> completed.size() == 2);
    }

    @Test
    public void anEmptyOrBrokenAnswerFailsInsteadOfPassingABareObject() throws Exception {
        // An empty temp file served at a path of its own gives a body with nothing to parse, so
        // the request must end in ErrorResponseException rather than deliver an empty NewUserInfo.
        File empty = File.createTempFile("empty", ".json");
        empty.deleteOnExit();
        TestSupport.server().files.put("/api/empty", empty);
        Type type = new TypeToken<NewUserInfo>() {}.getType();
        HttpRequestBuilder.createNoContext(1, "https://www.apiserver.example/api/empty").setType(type).setForceUpdate(true).subscribe(collect());
        assertTrue(await(1) instanceof ErrorResponseException);

        MockWebServer cut = new MockWebServer();
        // The body is valid JSON, but the connection drops while it is being sent, so the client
        // sees a truncated answer.
        cut.enqueue(new MockResponse().setBody("{\"code\":0,\"detail\":{\"user_id\":1}}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        cut.start();
        String direct = System.getProperty("http.nonProxyHosts");
        // Naming the mock server's host as a no-proxy host sends the request to it directly; the
        // old value is put back in finally.
        System.setProperty("http.nonProxyHosts", cut.getHostName());
        try {
            HttpRequestBuilder.createNoContext(1, cut.url("/api").toString()).setType(type).subscribe(collect());
            // This is the second outcome of the test, since the empty-file case filled the first
            // slot.
            assertTrue(await(2) instanceof ServerException);
        } finally {
            System.setProperty("http.nonProxyHosts", direct);
            cut.shutdown();
        }
    }

    @Test
    public void cachedAnswerComesFirstAndTheServerAnswersAgainOnlyWhenItsHashChanged() throws Exception {
        final List<Map<String, String>> seen = new ArrayList<>();
        // A one-element array lets the test change the handler's reply after the handler is
        // registered.
        final String[] answer = {"one"};
        // The stub server routes by endpoint path plus "#" and the action param; each call records
        // its params so the hash sent can be checked.
        TestSupport.server().on("/api/v1.2/himi/diandu#echo", r -> {
            String detail = answer[0];
            seen.add(r.params);
            return detail;
        });
        Type type = new TypeToken<String>() {}.getType();
        // Trace: there is no cache yet, so only the server's "one" arrives (outcome 1). The second
        // call gets the cached "one" at once (2) and sends its hash; the reply is unchanged, so
        // nothing more is delivered. The third call gives the cached "one" (3) and then, because
        // the reply is now "two", the server's new answer (4).
        request(1, type, "action", "echo").setUseCache(true).subscribe(collect());
        assertEquals("one", await(1));
        request(1, type, "action", "echo").setUseCache(true).subscribe(collect());
        assertEquals("one", await(2));
        // Waits for the second call to reach the server before the reply changes, so that call
        // still compares against "one".
        TestSupport.waitFor(() -> seen.size() == 2);
        answer[0] = "two";
        request(1, type, "action", "echo").setUseCache(true).subscribe(collect());
        assertEquals("two", await(4));

        assertEquals("[one, one, one, two]", results.toString());
        assertNull(seen.get(0).get("hash"));
        // The hash is the MD5 of the cached JSON text with its quotes, not of the bare string.
        assertEquals(StubServer.md5("\"one\""), seen.get(1).get("hash"));
    }

    @Test
    public void serverCodesBecomeErrorsAndEvents() throws Exception {
        int[] codes = {1, 1000, 3000};
        for (int code : codes) {
            // Each failing action throws an API error with its own code and the same message.
            TestSupport.server().on("/api/v1.2/himi/diandu#fail" + code, r -> {
                throw new StubServer.ApiError(code, "不行");
            });
        }
        request(1, Object.class, "action", "fail1").subscribe(collect());
        // Code 1 surfaces as a ParseException whose message is the server text followed by a
        // full-width comma.
        assertTrue(await(1) instanceof ParseException);
        assertEquals("不行，", ((ParseException) results.get(0)).getMessage());

        request(1, Object.class, "action", "fail1000").subscribe(collect());
        // Each await lets one request finish before the next starts, so the events list fills in
        // the order the assertions read it: 1000, then 3000, then the push without a session.
        await(2);
        request(1, Object.class, "action", "fail3000").subscribe(collect());
        await(3);
        // With the session cookie gone, the push is answered as signed out and posts the sign-in
        // event.
        CookieStore.clear();
        request(2, Object.class, "action", "push").subscribe(collect());
        await(4);

        assertEquals(LimitRestEvent.class, events.get(0).getClass());
        assertEquals(BuyToCompleteEvent.class, events.get(1).getClass());
        assertEquals(AskSigninEvent.class, events.get(2).getClass());
    }

    @Test
    public void withNoServerTheScreenOffersARetryThatRunsTheRequestAgain() throws Exception {
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        // The server is stopped before the tracked request runs, so its only outcome is a failure
        // and the tracking screen shows its retry dialog.
        TestSupport.serverDown();
        HttpRequestBuilder builder = request(1, new TypeToken<NewUserInfo>() {}.getType(), "action", "user_info");
        screen.track(builder);
        builder.subscribe(collect());
        await(1);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        TestSupport.server();
        // With the server back, the dialog's yes button sends the tracked request again, and its
        // success is the second outcome.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(await(2) instanceof NewUserInfo);

        // a later, other failure: the same dialog's retry runs that request
        TestSupport.serverDown();
        HttpRequestBuilder report = request(2, new TypeToken<UploadResultData>() {}.getType(), "action", "report_song", "count", "2");
        screen.track(report);
        report.subscribe(collect());
        await(3);
        // The same dialog instance shows again for the new failure, so its button is reused below.
        TestSupport.waitFor(dialog::isShowing);
        TestSupport.server();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(await(4) instanceof UploadResultData);
    }
}
