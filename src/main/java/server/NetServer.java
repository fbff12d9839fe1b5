/*
 * Runs form POSTs off the main thread and hands each parsed reply back through the caller's
 * Handler. getInstance lazily creates the one shared object. sendPostRequest numbers each request
 * from a shared counter, copies the fields, and starts a thread that encodes, sends, reads and
 * parses, then posts the result tagged with that number, so callers can tell which request a reply
 * answers.
 */
package server;

import android.content.Context;
import android.os.Handler;

import com.example.kyle.communityclientdemo.ShowTps;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A process-wide singleton that posts forms to the server. Each reply reaches the handler as a
 * JSONObject in msg.obj; a failed request or a body that is not a JSON object arrives as an empty
 * one.
 */
public class NetServer {

    private static NetServer instance;
    private Context context;
    private int requests;

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public synchronized static NetServer getInstance() {
        if (instance == null) {
            instance = new NetServer();
        }
        return instance;
    }

    private NetServer() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * POSTs map form-encoded (UTF-8) to url on a background thread. Returns the request's number,
     * which its reply carries in msg.arg1.
     */
    public int sendPostRequest(final Handler handler, final String url, Map<String, String> map) {
        // Numbers start at 1 and rise by one per call for the life of the process.
        final int request = ++requests;
        // The callers reuse their map, so the thread works on a copy.
        final Map<String, String> params = new HashMap<String, String>(map);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                try {
                    StringBuilder body = new StringBuilder();
                    // HashMap order is unspecified, so fields may go out in any order: {status=1,
                    // userId=1001} becomes status=1&userId=1001 or userId=1001&status=1.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // A non-2xx status makes getInputStream throw, so error replies also end in
                    // the catch block.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        reply.write(buffer, 0, n);
                    }
                    in.close();
                    // A body that is JSON but not an object, such as an array, throws here too.
                    result = new JSONObject(reply.toString("UTF-8"));
                } catch (Exception e) {
                    ShowTps.getInstance().log_E("NetServer", url + ": " + e);
                    result = new JSONObject();
                }
                // Posted with what 0, arg1 the request number and arg2 0; the message runs on the
                // handler's own looper thread, whatever the outcome.
                handler.obtainMessage(0, request, 0, result).sendToTarget();
            }
        }).start();
        return request;
    }
}
