package com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls to the apps-list service. Run it off the main thread.
 */
public class WebService {

    /**
     * Where the service is reached. It defaults to this machine; the apps-list stand-in in stubs/
     * listens there.
     */
    public static String baseUrl = "http://127.0.0.1:8642/";

    public interface Callback {
        void onResponse(int status, String body);

        void onError(int status, String body);
    }

    /**
     * Sends the query to baseUrl + endpoint, as the request body for a POST or after "?" for a
     * GET. A 2xx status goes to onResponse; any other status, and a failed connection (status
     * -1), go to onError.
     */
    public static void request(String query, String endpoint, boolean post, Callback callback) {
        HttpURLConnection connection = null;
        try {
            String url = baseUrl + endpoint;
            if (!post && query != null && query.length() > 0) {
                url += "?" + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write((query == null ? "" : query).getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                callback.onResponse(status, read(connection.getInputStream()));
            } else {
                callback.onError(status, read(connection.getErrorStream()));
            }
        } catch (IOException e) {
            callback.onError(-1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
