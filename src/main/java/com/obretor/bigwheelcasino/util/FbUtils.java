/*
 * Asks the Facebook Graph API, with the current access token, for the like count of one fixed page
 * id and tells the callback whether that count is above zero. The request runs as a background
 * task, and any failure while reading the response is reported as false rather than as an error.
 */
package com.obretor.bigwheelcasino.util;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

public class FbUtils {

    private static final String _FB_PAGE_ID = "104249301622";

    public static void isFbPageLiked(final IOnFbPageCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Bundle bundle = new Bundle();
        bundle.putString("id", _FB_PAGE_ID);
        bundle.putString("fields", "likes");

        GraphRequest request = new GraphRequest(token, "search", bundle, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            // Expects a data array whose first entry has an integer likes field;
                            // an empty array, a missing field or a response without a JSON body
                            // throws and ends in the catch.
                            JSONArray data = response.getJSONObject().getJSONArray("data");
                            JSONObject dataObject = data.getJSONObject(0);
                            long likes = dataObject.getInt("likes");
                            Log.e("likes count", likes + "");

                            // A count of 0 reports false, and any positive count reports true.
                            callback.onSuccess(likes > 0);
                        } catch (Exception e) {
                            callback.onSuccess(false);
                        }
                    }
                });

        new GraphRequestAsyncTask(request).execute();
    }

    public interface IOnFbPageCallback {
        void onSuccess(boolean isLiked);
    }
}
