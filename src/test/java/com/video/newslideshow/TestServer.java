package com.video.newslideshow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.video.newslideshow.adapter.JSONParser;
import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.stubserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One content server stand-in for all these tests (thread.UpdateDownloadCount keeps the first server URL
 * it sees in a static), a template's row as the server lists it, and waiting for background work.
 */
class TestServer {
    private static ContentServer server;

    static String url() throws IOException {
        // Port 0 lets the system pick a free port. The server is started once and kept, so every
        // test sees the same base URL.
        if (server == null) server = ContentServer.start(0, new File("stubs/server-data"));
        return server.baseUrl();
    }

    /** A URL where nothing listens: the server is gone. */
    static String stoppedUrl() throws IOException {
        // Binds a free loopback port and closes it on leaving the try, so nothing is listening at
        // the returned URL.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    static JSONObject row(String link) throws Exception {
        JSONArray rows = new JSONParser().makeHttpRequest(url() + "/public_html/android_ads/theme_lib_ani.php", "POST",
                new ArrayList<>()).getJSONArray("table_magic_slideshow");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("link").equals(link)) return rows.getJSONObject(i);
        }
        // Fails the test here rather than returning null when the server lists no row with that
        // link.
        throw new AssertionError("no row " + link);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Checks first, then runs pending main-looper tasks between polls, and fails after 60 s of
        // wall time.
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
