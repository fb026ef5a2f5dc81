/*
 * Builds the body from AppContext's common parameters plus the request's own, converting each
 * value on the caller's thread. The POST, the reading of the reply and the parser all run on a
 * shared thread pool. Exactly one listener method is then posted to the main looper: onResponse
 * with the tag, or onError for any exception.
 */
package shared.platform.app.network.core;

import android.os.Handler;
import android.os.Looper;

import com.zenmeren.wikiquiz.WikiQuizApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppContext;
import shared.platform.commons.error.ErrorInfo;

/**
 * A request to the server: its tag, the path it is posted to and its parameters. send() posts the
 * parameters as JSON off the main thread and hands the parsed reply to the listener on the main
 * thread.
 */
public class Request {
    /**
     * Shared by all requests and unbounded, so requests run in parallel and replies may arrive in
     * any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public final String tag;
    public final String path;
    public final HashMap<String, Object> params = new HashMap<>();

    public Request(String tag, String path) {
        this.tag = tag;
        this.path = path;
    }

    public void addParam(String key, Object value) {
        // A repeated key replaces the earlier value.
        params.put(key, value);
    }

    public void addParams(Map<String, ?> values) {
        params.putAll(values);
    }

    public void send(final ResponseParser parser, final ResponseListener listener) {
        // The base URL and the path are joined with no separator.
        final String url = WikiQuizApplication.getInstance().getBaseUrl() + path;
        // The common parameters go in first, so a request parameter with the same key replaces the
        // common value.
        final JSONObject body = new JSONObject(AppContext.getInstance().commonParams());
        final Handler main = new Handler(Looper.getMainLooper());
        for (Map.Entry<String, Object> param : params.entrySet()) {
            try {
                // wrap turns collections, maps and arrays into JSON arrays and objects, so lists
                // such as RegisterRequest's consents are sent as arrays.
                body.put(param.getKey(), JSONObject.wrap(param.getValue()));
            } catch (JSONException e) {
                // Thrown on the calling thread before anything is sent, and names the offending
                // key.
                throw new IllegalArgumentException(param.getKey(), e);
            }
        }
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Allows 15 s to connect and 30 s per read; a timeout ends in onError.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200 goes to onError; a 500, for example, gives the message
                // "HTTP 500".
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // Copies the body until read signals the end with -1.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        reply.write(buffer, 0, n);
                    }
                }
                // The reply is decoded as UTF-8. Invalid JSON or an exception thrown by the parser
                // goes to onError.
                ProfileRequest response = parser.parse(new JSONObject(reply.toString("UTF-8")));
                main.post(() -> listener.onResponse(tag, response));
            } catch (Exception e) {
                // The exception's message may be null.
                main.post(() -> listener.onError(new ErrorInfo(e.getMessage())));
            }
        });
    }
}
