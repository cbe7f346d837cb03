// Stand-in for the Facebook SDK's entry point: FacebookInitProvider starts it with the app; on a host that
// starts no manifest providers (Robolectric 4.18) it takes the running application when first asked.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (context == null) {
            try {
                sdkInitialize((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return context;
    }
}
