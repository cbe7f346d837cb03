// Stand-in for the Facebook SDK's entry point: as the real SDK starts itself with the app (no call in the app's
// code), it answers with the running application.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static Context getApplicationContext() {
        try {
            return ((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)).getApplicationContext();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
