// Stand-in for the Facebook SDK's GraphRequestAsyncTask: the answer comes later on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestAsyncTask {
    private final GraphRequest request;

    public GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(request::complete);
    }
}
