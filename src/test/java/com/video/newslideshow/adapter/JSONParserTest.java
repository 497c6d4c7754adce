/*
 * Tests makeHttpRequest of both JSONParser classes against a loopback HttpServer. Its /echo.php
 * handler answers with JSON holding the request method, raw query, Content-Type header and body it
 * received, so each test sees exactly how the parameters were sent. GET must put URL-encoded pairs
 * in the query with an empty body. POST must send a form-encoded body with no query. A refused
 * connection or a 404 must yield null.
 */
package com.video.newslideshow.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // answers with what it was sent
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Binding to port 0 lets the system pick a free port, so parallel runs cannot clash.
        server.createContext("/echo.php", exchange -> {
            JSONObject reply = new JSONObject();
            try {
                reply.put("method", exchange.getRequestMethod());
                // String.valueOf turns a missing query or header into the text "null", which the
                // POST test expects for the query.
                reply.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
                reply.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
                reply.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // JSONObject.put throws the checked JSONException, which the handler lambda cannot
                // throw, so it is wrapped.
                throw new RuntimeException(e);
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the bytes written; otherwise the client could wait
            // for more data or cut the reply short.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The address is read after start, so the port is the one actually bound.
        url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static List<NameValuePair> params(String... nameValues) {
        List<NameValuePair> list = new ArrayList<>();
        // Arguments alternate name, value, name, value; an odd count would throw
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < nameValues.length; i += 2) list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        return list;
    }

    @Test
    public void getSendsTheParametersInTheQuery() throws Exception {
        // "a b&c" encodes as a+b%26c, so neither the space nor the ampersand can split the pair.
        JSONObject reply = new JSONParser().makeHttpRequest(url + "/echo.php", "GET", params("style", "1", "name", "a b&c"));
        assertEquals(Arrays.asList("GET", "style=1&name=a+b%26c", ""),
                Arrays.asList(reply.getString("method"), reply.getString("query"), reply.getString("body")));
    }

    @Test
    public void postSendsAFormBody() throws Exception {
        JSONObject reply = new com.video.newslideshow.UPDATE.templates.adapter.JSONParser()
                .makeHttpRequest(url + "/echo.php", "POST", params("link", "tpl 1"));
        assertEquals(Arrays.asList("POST", "null", "application/x-www-form-urlencoded", "link=tpl+1"),
                Arrays.asList(reply.getString("method"), reply.getString("query"), reply.getString("type"), reply.getString("body")));
    }

    @Test
    public void nullWhenNothingListensOrTheServerFails() throws Exception {
        int freePort;
        // Binds a free loopback port and closes it at once, leaving an address where nothing
        // listens, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            freePort = socket.getLocalPort();
        }
        assertNull(new JSONParser().makeHttpRequest("http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + freePort + "/echo.php", "GET", params()));
        // The server has no /missing.php context, so it answers 404, which must also yield null.
        assertNull(new JSONParser().makeHttpRequest(url + "/missing.php", "POST", params("link", "x")));
    }
}
