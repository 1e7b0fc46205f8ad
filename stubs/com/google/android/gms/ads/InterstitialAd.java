// Stand-in for Google's ad service (com.google.android.gms.ads), which is not served here: no ad network; a loaded
// interstitial shows as a plain dialog naming its ad unit, and showing it uses it up until the next load.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        // Loaded at once here; the real InterstitialAd turns loaded only after its request
        // succeeds.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new AlertDialog.Builder(context).setMessage("Ad: " + adUnitId).show();
    }
}
