/*
 * Sends a RequestInfo as a UTF-8 form-encoded POST over HttpURLConnection and reads the whole
 * response body as a UTF-8 string. The body is written before the status is read. Statuses outside
 * 200..299 become an IOException naming the code and URL. The finally block disconnects the
 * connection on every path, success or throw.
 */
package com.evtanix.znkflib.support.network.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The default request source: a form POST over HttpURLConnection. A status other than 2xx is an
 * IOException.
 */
public class HttpRequestSource implements IRequestSource {

    /**
     * Used as both the connect timeout and the read timeout, in milliseconds (15 s each).
     */
    private static final int TIMEOUT_MS = 15000;

    @Override
    public String request(RequestInfo requestInfo) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestInfo.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream can be used to send the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = encode(requestInfo.getParams()).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // getResponseCode blocks until the server's status line arrives.
            int code = connection.getResponseCode();
            // For example, 200 and 299 pass; 199, 304 and 500 throw before any body is read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + requestInfo.getUrl());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // read returns -1 at end of stream; bytes are gathered first and decoded once at
                // the end, so a UTF-8 character split across two reads still decodes correctly.
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order, which is insertion order for
     * RequestInfo. A null value becomes empty and an empty map gives an empty body; for example,
     * {a=1, b=null} gives "a=1&b=".
     */
    static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
