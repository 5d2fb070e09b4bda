/*
 * Drives the runner's dialog, HTTP, login, URL and UI-visibility tasks under Robolectric and
 * checks what each reports back through Engine.last(). setUp starts the Engine and a local HTTP
 * server whose fixed routes give known statuses and bodies, and tearDown stops it, so every test
 * gets a fresh server. Dialog tasks go through post(), which queues them on
 * RunnerActivity.ViewHandler before a button is chosen with Engine.press. HTTP tasks instead run
 * on a thread of their own through runOnItsOwnThread. assertResult compares a report's id, status
 * and text using the key layout of that kind of report.
 */
package com.yoyogames.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import browser.OpenUrlRequest;

import com.jaldania.toysmaster.Engine;
import com.jaldania.toysmaster.R;
import com.jaldania.toysmaster.RunnerActivity;
import com.sun.net.httpserver.HttpServer;

import input.InputStringRequest;
import input.YesNoQuestionRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RunnerTasksTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        Engine.start();
        // Port 0 lets the system pick any free port, so no fixed port has to be free; a backlog of
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> reply(exchange, 200, "Hello, toys"));
        server.createContext("/missing", exchange -> reply(exchange, 404, "not here"));
        // /echo answers with the request body after "got ", so posting score=42 gives "got
        // score=42".
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            reply(exchange, 200, "got " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        });
        // /empty sends a 200 with no body and /broken sends a 500, for the tests of replies with
        // nothing usable in them.
        server.createContext("/empty", exchange -> reply(exchange, 200, ""));
        server.createContext("/broken", exchange -> reply(exchange, 500, "server error"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body of
        // unknown length; "Hello, toys" is 11 bytes and is sent with Content-length: 11.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        // Closing the body stream ends the exchange; without it the client would keep waiting for
        // the rest of the reply.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The tests read the dialog and press its buttons as soon as this returns, so they rely on
     * Engine.idle() having run the queued task.
     */
    private static void post(Runnable task) {
        RunnerActivity.ViewHandler.post(task);
        Engine.idle();
    }

    /**
     * join waits at most 10 s and then returns even if the task is still running, so a hung
     * request makes the assertions fail on whatever Engine.last() holds instead of hanging the
     * test.
     */
    private static Map<String, Object> runOnItsOwnThread(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        thread.join(10000);
        return Engine.last();
    }

    /**
     * A report keeps its id under the name of its kind, e.g. {HttpResult=10, status=200,
     * body=Hello, toys}; only HttpResult keeps its text under body, the others under result. A
     * report with no status key, such as LoginResult, matches a null status.
     */
    private static void assertResult(String kind, int id, Integer status, String result, Map<String, Object> received) {
        assertEquals(id, received.get(kind));
        assertEquals(status, received.get("status"));
        assertEquals(result, received.get(kind.equals("HttpResult") ? "body" : "result"));
    }

    @Test
    public void messageDialogReportsOk() {
        // With mode 0 the string is a plain message: OK reports status 1 and the text OK.
        post(new DialogOrHttpGetTask("Welcome", 7, 0));
        assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Engine.press("OK");
        assertResult("InputResult", 7, 1, "OK", Engine.last());
    }

    @Test
    public void questionReportsYesAsOneAndNoAsZero() {
        // With mode 1 the same task asks a question; Yes reports status 1 and "1", No reports
        // status 0 and "0", each under its own id.
        post(new DialogOrHttpGetTask("Again?", 8, 1));
        Engine.press("Yes");
        assertResult("InputResult", 8, 1, "1", Engine.last());
        post(new DialogOrHttpGetTask("Again?", 9, 1));
        Engine.press("No");
        assertResult("InputResult", 9, 0, "0", Engine.last());
    }

    @Test
    public void httpGetStreamsTheBodyThenCompletesIt() throws Exception {
        // With mode 2 the string is a URL to GET; getResponseHeaders writes one "Name: value" line
        // per header, so the 11-byte body shows up as Content-length: 11.
        Map<String, Object> result = runOnItsOwnThread(new DialogOrHttpGetTask(base + "/hello", 10, 2));
        assertResult("HttpResult", 10, 200, "Hello, toys", result);
        assertEquals(base + "/hello", result.get("url"));
        assertTrue(result.get("headers").toString().contains("Content-length: 11\n"));
    }

    @Test
    public void httpGetErrorsReportTheirStatus() throws Exception {
        // A string that is not a URL is expected as an HttpResultString naming the exception, with
        // status 404, rather than as an HttpResult.
        assertResult("HttpResultString", 11, 404, "MalformedURLException",
                runOnItsOwnThread(new DialogOrHttpGetTask("no url at all", 11, 2)));
        Map<String, Object> missing = runOnItsOwnThread(new DialogOrHttpGetTask(base + "/missing", 12, 2));
        assertResult("HttpResult", 12, 404, "", missing);
        assertNull(missing.get("url"));
    }

    @Test
    public void inputDialogReportsTypedTextOnOkAndTheOriginalOnCancel() {
        // With a default text, a prompt and an id, the task is an input dialog: OK reports the
        // typed text with status 1, and Cancel reports the default with status 0 even when other
        // text was typed.
        post(new InputOrHttpPostTask("Player", "Your name?", 13));
        Engine.press("OK", "Alice");
        assertResult("InputResult", 13, 1, "Alice", Engine.last());
        post(new InputOrHttpPostTask("Player", "Your name?", 14));
        Engine.press("Cancel", "Bob");
        assertResult("InputResult", 14, 0, "Player", Engine.last());
    }

    @Test
    public void httpPostReportsTheWholeResponse() throws Exception {
        // With a URL, an id and a body, the task POSTs instead, and the echo route shows that the
        // body arrived as given.
        Map<String, Object> result = runOnItsOwnThread(new InputOrHttpPostTask(base + "/echo", 15, "score=42"));
        assertResult("HttpResult", 15, 200, "got score=42", result);
        assertEquals(base + "/echo", result.get("url"));
    }

    @Test
    public void httpPostWithAnEmptyOrUnreadableResponseReportsOneZeroByte() throws Exception {
        // An empty 200 body and the body of a 500 are both expected as a single "\0" character,
        // and the failed request passes its url as null.
        assertResult("HttpResult", 16, 200, "\0", runOnItsOwnThread(new InputOrHttpPostTask(base + "/empty", 16, "x")));
        Map<String, Object> broken = runOnItsOwnThread(new InputOrHttpPostTask(base + "/broken", 17, "x"));
        assertResult("HttpResult", 17, 500, "\0", broken);
        assertNull(broken.get("url"));
    }

    @Test
    public void loginDialogIsPrefilledAndReportsOkOrCancel() {
        // The username and password fields start with the given values; OK with new text reports
        // them joined by '#' (bob#pw) plus the username alone, and Cancel reports empty strings.
        post(new LoginDialogTask("alice", "secret", 18));
        View view = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("alice", ((EditText) view.findViewById(R.id.username)).getText().toString());
        assertEquals("secret", ((EditText) view.findViewById(R.id.password)).getText().toString());
        Engine.press("OK", "bob", "pw");
        Map<String, Object> ok = Engine.last();
        assertResult("LoginResult", 18, null, "bob#pw", ok);
        assertEquals("bob", ok.get("username"));

        post(new LoginDialogTask("alice", "secret", 19));
        Engine.press("Cancel");
        Map<String, Object> cancel = Engine.last();
        assertResult("LoginResult", 19, null, "", cancel);
        assertEquals("", cancel.get("username"));
    }

    @Test
    public void uiVisibilityIsAppliedAtOnceAndAgainAfterADelay() {
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        View decor = RunnerActivity.CurrentActivity.getWindow().getDecorView();
        // This is posted without idling, so runOneTask runs just this task, and the flags must be
        // stored and applied by that run alone.
        RunnerActivity.ViewHandler.post(new UiVisibilityTask(flags));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(flags, RunnerActivity.UIVisibilityFlags);
        assertEquals(flags, decor.getSystemUiVisibility());

        // Clearing the flags and then idling for a second checks that the task queued a later run
        // that puts them back.
        decor.setSystemUiVisibility(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(flags, decor.getSystemUiVisibility());
    }

    @Test
    public void openUrlOpensOnlyAfterOk() {
        post(new OpenUrlRequest("https://example.com/toys"));
        Engine.press("Cancel");
        // getNextStartedActivity also removes what it returns, so the OK check below sees only the
        // activity that OK started.
        assertNull(shadowOf(RunnerActivity.CurrentActivity.getApplication()).getNextStartedActivity());

        post(new OpenUrlRequest("https://example.com/toys"));
        Engine.press("OK");
        Intent opened = shadowOf(RunnerActivity.CurrentActivity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/toys", opened.getDataString());
    }

    @Test
    public void blockingInputStringReleasesTheWaiterWithTypedOrDefaultText() throws Exception {
        InputStringRequest typed = new InputStringRequest("nickname");
        post(typed);
        Engine.press("OK", "Bob");
        // await returns false if no button released the latch within 1 s, which fails the test
        // instead of blocking it.
        assertTrue(typed.latch.await(1, TimeUnit.SECONDS));
        assertEquals("Bob", RunnerActivity.InputStringResult);

        InputStringRequest cancelled = new InputStringRequest("nickname");
        post(cancelled);
        // Cancel ignores the typed text and leaves the request's own string in InputStringResult.
        Engine.press("Cancel", "ignored");
        assertTrue(cancelled.latch.await(1, TimeUnit.SECONDS));
        assertEquals("nickname", RunnerActivity.InputStringResult);
    }

    @Test
    public void blockingQuestionReleasesTheWaiterWithTheAnswer() throws Exception {
        YesNoQuestionRequest yes = new YesNoQuestionRequest("Save progress?");
        post(yes);
        Engine.press("Yes");
        assertTrue(yes.latch.await(1, TimeUnit.SECONDS));
        assertEquals(1, RunnerActivity.ShowQuestionYesNo);

        YesNoQuestionRequest no = new YesNoQuestionRequest("Save progress?");
        post(no);
        Engine.press("No");
        assertTrue(no.latch.await(1, TimeUnit.SECONDS));
        assertEquals(0, RunnerActivity.ShowQuestionYesNo);
    }
}
