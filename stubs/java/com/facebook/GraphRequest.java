// Stand-in for the Facebook SDK's GraphRequest: "/me" answers the logged-in user's name and id;
// other paths answer no data.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final String path;
    private final Callback callback;

    /**
     * Parameters and HTTP method are ignored; the SDK sends them, such as the fields asked of
     * "/me".
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.token = accessToken;
        this.path = graphPath;
        this.callback = callback;
    }

    public GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.execute();
        return task;
    }

    void complete() {
        JSONObject json = null;
        if ("/me".equals(path) && token != null) {
            try {
                json = new JSONObject().put("name", token.name).put("id", token.userId);
            } catch (JSONException ignored) {
            }
        }
        callback.onCompleted(new GraphResponse(json));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
