/*
 * Stand-in for the Facebook SDK's GraphRequest; Facebook's Graph server cannot be reached here.
 * A request is answered on the main looper with the JSON in <fb.graphDir>/<graph path>.json (the
 * query string dropped, fb.graphDir a system property), or with {"data":[]} where there is none.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        String graphDir = System.getProperty("fb.graphDir");
        File file = new File(String.valueOf(graphDir), graphPath.split("\\?")[0] + ".json");
        try {
            return new JSONObject(graphDir != null && file.isFile()
                    ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{\"data\":[]}");
        } catch (IOException | JSONException e) {
            throw new FacebookException("Cannot read " + file + ": " + e.getMessage());
        }
    }
}
