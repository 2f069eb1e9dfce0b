package app.realname.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.realname.callback.HttpCallback;

/**
 * 简单的 HTTP 请求工具，每个请求在自己的工作线程上执行，回调也在该线程上
 */
public class HttpClient {

    /**
     * 设置后替换请求地址的协议和主机，如 http://127.0.0.1:8080
     */
    public static final String SERVER_PROPERTY = "realname.server";

    public static void get(Map<String, String> params, String url, HttpCallback callback) {
        StringBuilder query = new StringBuilder(url);
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.indexOf("?") < 0 ? '?' : '&')
                    .append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        request("GET", query.toString(), null, callback);
    }

    public static void post(JSONObject body, String url, HttpCallback callback) {
        request("POST", url, body.toString(), callback);
    }

    private static void request(final String method, final String url, final String body, final HttpCallback callback) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(target(url)).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int status = connection.getResponseCode();
                    boolean ok = status >= 200 && status < 300;
                    String reply = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    if (ok) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(reply);
                        } catch (JSONException e) {
                            callback.onError(status, e.getMessage());
                            return;
                        }
                        callback.onSuccess(obj);
                    } else {
                        callback.onError(status, message(reply, connection.getResponseMessage()));
                    }
                } catch (IOException e) {
                    callback.onError(-1, e.getMessage());
                } finally {
                    callback.onFinish();
                }
            }
        });
        worker.setDaemon(true);
        worker.start();
    }

    private static String target(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) return url;
        URI uri = URI.create(url);
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return server.replaceAll("/+$", "") + uri.getRawPath() + query;
    }

    private static String message(String reply, String fallback) {
        try {
            String message = new JSONObject(reply).optString("message");
            if (!message.isEmpty()) return message;
        } catch (JSONException e) {
            if (!reply.isEmpty()) return reply;
        }
        return fallback;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
