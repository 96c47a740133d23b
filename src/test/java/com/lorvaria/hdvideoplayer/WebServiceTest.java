/*
 * Checks com.WebService.request against a loopback HttpServer that is started before each test and
 * stopped after it. WebService.baseUrl is pointed at that server and then restored, so later tests
 * see the default. The recorder turns each callback into one string in calls, so one list
 * comparison checks both the order and the content of every callback. The asserts follow the
 * request calls directly, so the tests only pass if each callback has run by the time request
 * returns.
 */
package com.lorvaria.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.WebService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * WebService's rules against a loopback server that answers the status its path names
 * (/status/NNN) and echoes what it was sent: method|query|body|content type.
 * (A 3xx answer has no error stream, so onError gets an empty body.)
 */
public class WebServiceTest {
    /**
     * Read when the test object is built, before startServer rewrites the static field, so
     * stopServer can put the default back.
     */
    private static final String DEFAULT_BASE_URL = WebService.baseUrl;
    private HttpServer server;
    private final List<String> calls = new ArrayList<>();
    private final WebService.Callback recorder = new WebService.Callback() {
        @Override
        public void onResponse(int status, String body) {
            calls.add("response " + status + " " + body);
        }

        @Override
        public void onError(int status, String body) {
            calls.add("error " + status + " " + body);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the one it picked is read back when baseUrl is
        // set below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            // The whole request body is drained before answering so it can be echoed.
            in.transferTo(sent);
            String path = exchange.getRequestURI().getPath();
            // "/status/" is 8 characters, so "/status/500" gives 500; any other path, such as
            // "/echo", answers 200.
            int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
            // A missing query or Content-Type prints as "null", so a plain GET to echo gives
            // "GET|null||null".
            byte[] body = (exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
                    + sent.toString("UTF-8") + "|" + exchange.getRequestHeaders().getFirst("Content-Type"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        WebService.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        WebService.baseUrl = DEFAULT_BASE_URL;
    }

    @Test
    public void a2xxStatusGoesToOnResponseAndAnyOtherToOnError() {
        // 299 and 300 sit on either side of the 2xx boundary, and 500 checks that an error body is
        // still passed on.
        for (int status : new int[]{200, 299, 300, 500}) {
            WebService.request("", "status/" + status, false, recorder);
        }
        assertEquals(List.of("response 200 GET|null||null", "response 299 GET|null||null",
                "error 300 ", "error 500 GET|null||null"), calls);
    }

    @Test
    public void getPutsTheQueryInTheUrlAndPostSendsItAsAFormBody() {
        WebService.request("a=1&b=x%20y", "echo", false, recorder);
        // An empty query and a null query are both expected to send a GET with no query string at
        // all.
        WebService.request("", "echo", false, recorder);
        WebService.request(null, "echo", false, recorder);
        WebService.request("a=1&b=x%20y", "echo", true, recorder);
        // A null query on POST is expected to send an empty body that still carries the form
        // content type.
        WebService.request(null, "echo", true, recorder);
        String form = "application/x-www-form-urlencoded";
        assertEquals(List.of("response 200 GET|a=1&b=x%20y||null", "response 200 GET|null||null",
                "response 200 GET|null||null", "response 200 POST|null|a=1&b=x%20y|" + form,
                "response 200 POST|null||" + form), calls);
    }

    @Test
    public void aFailedConnectionGoesToOnErrorWithStatusMinusOne() {
        // With the server stopped no connection is made, so there is no HTTP status; only the -1
        // prefix is checked because the rest of the body is not fixed.
        server.stop(0);
        WebService.request("", "photo_video_labs.php", false, recorder);
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("error -1 "));
    }
}
