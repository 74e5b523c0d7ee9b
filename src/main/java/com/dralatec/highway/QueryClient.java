/*
 * Posts JSON queries to one server and reports each outcome through a Listener. The static base
 * URL is shared by every send, so setBaseUrl must come first. send then has the listener fill the
 * request and blocks on Apache's HTTP client. It ends in onFailure for a transport, parse or
 * non-2xx result, or in onFinished with the parsed answer.
 */
package com.dralatec.highway;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends queries to the query server, whose base URL the app sets with {@link #setBaseUrl}.
 */
public class QueryClient {

    public interface Listener {
        void onFailure(String message, HttpResponse response);

        void onFinished(JSONObject response);

        void fillRequestData(JSONObject requestData) throws JSONException;
    }

    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * @return true if Apache's HTTP client, an optional library on a device, can be loaded
     */
    public static boolean hasDependencies() {
        try {
            // The class is looked up by name, so the check itself does not need it, and a missing
            // library yields false rather than an error.
            Class.forName("org.apache.http.impl.client.DefaultHttpClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Post one query and wait for its answer. Call it from a worker thread.
     *
     * @param path     The query's path below the base URL
     * @param listener Fills the request and takes its result
     */
    public static void send(String path, Listener listener) {
        try {
            JSONObject requestData = new JSONObject();
            listener.fillRequestData(requestData);
            HttpPost post = new HttpPost(baseUrl + path);
            post.setEntity(new StringEntity(requestData.toString(), "UTF-8"));
            post.setHeader("Content-Type", "application/json");
            HttpResponse response = new DefaultHttpClient().execute(post);
            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                // The response is handed on so the listener can read the status itself, for
                // example to tell 403 from 500.
                listener.onFailure("Query failed with status " + status, response);
                return;
            }
            JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            listener.onFinished(answer);
        } catch (IOException | JSONException e) {
            // Also reached when fillRequestData throws, before anything is sent; the response is
            // null on this path.
            listener.onFailure(e.getMessage(), null);
        }
    }
}
