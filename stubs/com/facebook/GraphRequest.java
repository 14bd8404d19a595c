// Stand-in for the Facebook SDK's graph request (a sign-in service is not rebuilt): the "me" request
// answers from the token's account, with the fields asked for, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Answers from the token's own fields without a network call, unlike the SDK, which
        // queries the Graph API; a null or expired token gives a null object.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me(), new GraphResponse()));
    }

    private JSONObject me() {
        if (accessToken == null || accessToken.isExpired()) {
            return null;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "").split(",")) {
                if ("id".equals(field)) {
                    me.put("id", accessToken.userId);
                } else if ("name".equals(field)) {
                    me.put("name", accessToken.name);
                } else if ("picture".equals(field)) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.pictureUrl)));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
