// Stand-in for Google's ad service (com.google.android.gms.ads), which is not served here: no ad network; the banner
// shows a plain "Ad" placeholder when loaded, tells its listener so, and logs its pause, resume and destroy.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class AdView extends TextView {

    private static final String TAG = "AdView";
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
        if (adListener != null) {
            // Called at once inside loadAd, while the real AdView reports later, after its network
            // request.
            adListener.onAdLoaded();
        }
    }

    public void pause() {
        Log.i(TAG, "paused");
    }

    public void resume() {
        Log.i(TAG, "resumed");
    }

    public void destroy() {
        Log.i(TAG, "destroyed");
    }
}
