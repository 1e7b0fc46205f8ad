// Stand-in for Facebook's SDK, a sign-in service not served here: initialising it only logs that it was.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
        Log.i("FacebookSdk", "initialized for " + applicationContext.getPackageName());
    }
}
