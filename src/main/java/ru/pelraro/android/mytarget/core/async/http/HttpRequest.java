/*
 * GETs one URL off the main thread, reads the whole body, and hands it as a JSON object to the
 * subclass's parse, whose model becomes the result. Any failure leaves the model null and the
 * message set, and execute returns false so the base class counts a failed run.
 */
package ru.pelraro.android.mytarget.core.async.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.core.async.AsyncRequest;
import ru.pelraro.android.mytarget.core.models.AdModel;

/**
 * A GET of one URL whose JSON answer is parsed into the result model.
 */
public abstract class HttpRequest extends AsyncRequest {

    private final String url;

    private final boolean replace;

    private AdModel resultModel;

    private String resultMessage;

    /**
     * @param replace true to ask for a fresh answer rather than a cached one
     */
    protected HttpRequest(String url, boolean replace) {
        this.url = url;
        this.replace = replace;
    }

    public AdModel getResultModel() {
        return resultModel;
    }

    /**
     * @return the error's text when the last run failed
     */
    public String getResultMessage() {
        return resultMessage;
    }

    protected abstract AdModel parse(JSONObject answer) throws JSONException;

    @Override
    protected boolean execute(Context context) {
        Tracer.d("request " + url);
        // Cleared first so a rerun keeps nothing from an earlier run.
        resultModel = null;
        resultMessage = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // replace true turns off the connection's caches.
            connection.setUseCaches(!replace);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                resultMessage = "HTTP " + code + " from " + url;
                return false;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies exactly n bytes from each read until end of stream, so a short last read adds
            // no stale buffer bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            resultModel = parse(new JSONObject(body.toString("UTF-8")));
            return true;
        } catch (IOException | JSONException e) {
            resultMessage = e.getMessage();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
