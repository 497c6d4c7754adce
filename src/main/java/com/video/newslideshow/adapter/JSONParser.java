/*
 * makeHttpRequest URL-encodes the parameters into one form string, then appends it to the URL or
 * writes it as the request body. It reads the whole reply as UTF-8 and parses it. Any thrown
 * exception, whether from the network, an HTTP error status or the JSON, is printed and becomes
 * null.
 */
package com.video.newslideshow.adapter;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The app's JSON client: GET sends the parameters in the query, POST as a form body. Answers the
 * server's JSON object, or null when the request or the JSON fails.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair param : params) {
                // Pairs are joined with '&' and each name and value is encoded, so a value "a b&c"
                // is sent as "a+b%26c".
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // Case-sensitive: only exactly "POST" sends a body; "post", "GET" or null all take the
            // query path.
            boolean post = "POST".equals(method);
            // A URL that already has a query is extended: "x?a=1" plus form "b=2" becomes
            // "x?a=1&b=2".
            if (!post && form.length() > 0) url += (url.contains("?") ? "&" : "?") + form;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
