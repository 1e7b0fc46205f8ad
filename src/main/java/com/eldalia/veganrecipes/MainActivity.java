/*
 * Shows a web page named by a string resource in a WebView, with a banner ad, a counted
 * interstitial ad, a rate prompt and a Facebook like button around it. onCreate applies the colour
 * theme picked by an integer resource and starts the ad loads. It then installs a WebViewClient
 * whose callbacks drive the rest: custom link schemes go to manejoUrl, and each page start shows a
 * progress dialog, counts toward the interstitial on the start page and shows or hides the like
 * panel. Load errors open an alert. Back presses and the exit link end in salirApp, which resets
 * the stored interstitial counter before finishing.
 */
package com.eldalia.veganrecipes;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;
import java.util.Random;

import jp.co.recruit_mp.android.rmp_appirater.RmpAppirater;

public class MainActivity extends AppCompatActivity {

    /**
     * Log tag shared by every log call in the activity.
     */
    private static final String TAG = "MyTag";
    private WebView browser;
    private InterstitialAd mInterstitialAd;
    private AdView mbannerAdmob;
    private LinearLayout contenedorAdd;
    private LinearLayout contenedorMeGusta;
    private ProgressDialog progressDialog;
    private AdRequest adRequest;
    /**
     * Rebuilt from scratch on every manejoUrl call, so nothing carries over between links.
     */
    private Intent shareAppIntent;
    /**
     * Application context, used for the connectivity checks so they do not hold the activity
     * itself.
     */
    private Context ctx;
    private String packageName;
    private String developerName;
    private String appName;
    private SharedPreferences wmbPreference;
    /**
     * Number of start-page visits between interstitials; the counter resets to 1 when it reaches
     * this value.
     */
    private int esperaInterstitial;
    /**
     * Value the interstitial counter starts from in a fresh session, set so the first ad shows on
     * the primerIntestitial-th start-page visit rather than after a full esperaInterstitial cycle.
     */
    private int primerInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView inflates the layout, or the inflated views
        // keep the default theme.
        changeStyle(getResources().getInteger(R.integer.colorApp));

        setContentView(R.layout.activity_main);

        contenedorAdd = findViewById(R.id.ContenedorAdd);
        contenedorMeGusta = findViewById(R.id.ContenedorMeGusta);

        // Gives both bars the primary and dark shades matching the theme picked just above, using
        // the same colorApp value.
        changeBackgroundColorLayout(contenedorAdd, contenedorMeGusta, getResources().getInteger(R.integer.colorApp));

        progressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
        // Not cancelable here; onPageStarted makes it cancelable each time a page begins loading.
        progressDialog.setCancelable(false);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitialId));
        mbannerAdmob = findViewById(R.id.bannerAdmob);

        mbannerAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "Ad is loaded!");
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "Ad is closed!");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG, "Ad failed to load! error code: " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                Log.i(TAG, "Ad left application!");
            }

            @Override
            public void onAdOpened() {
                Log.i(TAG, "Ad is opened!");
            }
        });

        // One request object serves the first banner load, the first interstitial load and every
        // later interstitial reload in lanzadorInterstitial.
        adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
        mbannerAdmob.loadAd(adRequest);


        ctx = getApplicationContext();

        packageName = ctx.getPackageName();
        developerName=       getString(R.string.developer);
        appName= getString(R.string.app_name);

        wmbPreference = PreferenceManager.getDefaultSharedPreferences(this);

        esperaInterstitial = getResources().getInteger(R.integer.esperaInterstitial);
        // Worked example: with esperaInterstitial 5 and primerIntestitial 3 this gives 4. Visit
        // one stores 5, visit two reaches 5 and stores 1, and visit three shows the ad. From then
        // on an ad shows every fifth visit.
        primerInterstitial=   getResources().getInteger(R.integer.esperaInterstitial) -
                getResources().getInteger(R.integer.primerIntestitial) +2;

        Log.i(TAG, "Espera Interstitial: " + Integer.toString(esperaInterstitial));
        Log.i(TAG, "Primer Interstitial: " + Integer.toString(primerInterstitial));


        browser = findViewById(R.id.webview);

        wmbPreference = PreferenceManager.getDefaultSharedPreferences(this);


        // Without a connection the no-connection dialog opens, but the rest of onCreate still runs
        // and the WebView still loads; the dialog's OK button is what ends the activity.
        if (verificaConexion(ctx)) {
            //iniciando appirater-----------------------------------------
            RmpAppirater.appLaunched(this, new RmpAppirater.ShowRateDialogCondition() {
                @Override
                public boolean isShowRateDialog(long appLaunchCount,
                                                long appThisVersionCodeLaunchCount,
                                                long firstLaunchDate,
                                                int appVersionCode,
                                                int previousAppVersionCode,
                                                Date rateClickDate,
                                                Date reminderClickDate,
                                                boolean doNotShowAgain) {
                    // The prompt appears only if the user has never tapped rate, has not opted
                    // out, and the launch count has reached the configured threshold; later
                    // reminders are not considered.
                    return (rateClickDate == null
                            && !doNotShowAgain
                            && appLaunchCount >= getResources().getInteger(R.integer.rate_launches_until_prompt));
                }
            }, new RmpAppirater.Options(getString(R.string.rate_app_title) + " " + appName,
                    getString(R.string.rate_message),
                    getString(R.string.rate_button_rate) + " " + appName,
                    getString(R.string.rate_button_rate_later),
                    getString(R.string.rate_button_rate_cancel)));

        } else {
            salirApp(2);
        }


        //me gusta facebook

        if (verificaConexion(ctx)) {

            // The SDK is initialised and the like button set up only when a network is present, so
            // offline launches leave the like view unconfigured.
            FacebookSdk.sdkInitialize(getApplicationContext());

            LikeView likeView = findViewById(R.id.likeView);
            if (likeView != null) {
                likeView.setLikeViewStyle(LikeView.Style.STANDARD);
                likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
                likeView.setObjectIdAndType(getString(R.string.app_url_web), LikeView.ObjectType.OPEN_GRAPH);
            }
        }


        browser.getSettings().setLoadWithOverviewMode(true);

        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setBuiltInZoomControls(false);
        browser.getSettings().setDomStorageEnabled(true);

        // fixNewAndroid uses a WebSettings call added in API 16, so it runs only on that level or
        // newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fixNewAndroid(browser);
        }

        // Passing true clears the disk cache as well as memory, so every launch fetches the site
        // again.
        browser.clearCache(true);



        browser.loadUrl(getString(R.string.webUrl));

        browser.setWebViewClient(new WebViewClient() {

            // Pre-API-24 overload; both overloads route to manejoUrl, so the custom schemes behave
            // the same on all versions. Returning true stops the WebView from loading the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return manejoUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = request.getUrl().toString();
                return manejoUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);


                progressDialog.setMessage(getString(R.string.loading));
                // Made cancelable so a user can dismiss a load that hangs; onPageFinished
                // dismisses it otherwise.
                progressDialog.setCancelable(true);
                progressDialog.show();
                Log.i(TAG, "Cargando: " + url);


                String urlLoad = url;

                if (verificaConexion(ctx)) {
                    // The fragment is dropped so in-page anchors on the start page still match
                    // webUrl. This happens only when connected, so offline a URL with a fragment
                    // counts as another page below.
                    if (urlLoad.contains("#")) {
                        urlLoad = urlLoad.substring(0, urlLoad.indexOf("#"));
                    }


                    // Only loads of webUrl advance the interstitial counter; other pages never
                    // trigger an ad.
                    if (urlLoad.equals(getString(R.string.webUrl))) {
                        Log.i(TAG, "Lanzo Iterstitial");
                        lanzadorInterstitial();
                    }
                }


                // The like panel shows only on webUrl and is hidden on every other page.
                if (urlLoad.equals(getString(R.string.webUrl))) {
                    if (contenedorMeGusta.getVisibility()==View.GONE)
                        contenedorMeGusta.setVisibility(View.VISIBLE);
                } else{
                    contenedorMeGusta.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs for every finished load, which also closes the dialog opened by
                // onPageStarted for redirects.
                progressDialog.dismiss();
                Log.i(TAG, "Finalizada la carga:" + url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // The WebView's own error description is shown as the message.
                builder.setMessage(description);
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Tapping OK reuses the back logic, which either returns to
                                // webUrlHome or opens the exit dialog if already there.
                                onBackPressed();

                            }
                        });

                builder.setTitle(getString(R.string.mensaje_error));


                AlertDialog alert = builder.create();
                alert.show();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to the deprecated method, which is only called for the main frame
                if (req.isForMainFrame()) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }

        });

    } //Oncreate

    @Override
    public void onBackPressed() {


        // The home URL for back navigation is webUrlHome, a separate resource from the webUrl that
        // triggers interstitials.
        if (browser.canGoBack()) {

            // getUrl can return null before any page has committed, but canGoBack being true means
            // at least one earlier entry exists.
            String url = browser.getUrl();
            Log.i(TAG, "Back presed" + url);

            // Already on the home page, so back means leaving: the exit confirmation opens instead
            // of closing straight away.
            if (url.equals(getString(R.string.webUrlHome))) {
                salirApp(1);
            } else {
                // Any other page jumps straight to webUrlHome instead of stepping back one entry,
                // and the WebView's back history is cleared.
                browser.loadUrl(getString(R.string.webUrlHome));
                browser.clearHistory();

            }

        } else {
           // With no history the exit confirmation is shown rather than the default back
           // behaviour, which would close the activity.
           salirApp(1);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass call and resumed after it, so ad work stops
        // while the activity is hidden.
        if (mbannerAdmob != null) {
            mbannerAdmob.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mbannerAdmob != null) {
            mbannerAdmob.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mbannerAdmob != null) {
            // Releases the banner before the activity is torn down.
            mbannerAdmob.destroy();
        }
        super.onDestroy();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void fixNewAndroid(WebView webView) {
        try {
            // Lets pages loaded from file URLs read content from any origin; a
            // NullPointerException here is logged and the WebView keeps its default setting.
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        } catch (NullPointerException ne) {
            Log.i(TAG, ne.getMessage());
        }
    }

    private void changeStyle(int style) {

        // Values 1 to 8 pick a theme; any other value leaves the manifest theme and logs nothing.
        switch (style) {
            case 1:
                setTheme(R.style.AppThemeRed);
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 2:
                setTheme(R.style.AppThemeTeal);
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 3:
                setTheme(R.style.AppThemeYellow);
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 4:
                setTheme(R.style.AppThemeOrange);
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 5:
                setTheme(R.style.AppThemeGreen);
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 6:
                setTheme(R.style.AppThemeGrey);
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;

            case 7:
                setTheme(R.style.AppThemePink);
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 8:
                setTheme(R.style.AppThemeBlue);
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;


            default:
                break;
        }

    }

    private void changeBackgroundColorLayout(LinearLayout contenedorAdd,LinearLayout contenedorMeGusta, int style) {

        // Must be given the same value as changeStyle so the bars match the theme; values outside
        // 1 to 8 leave the layout's own backgrounds.
        switch (style) {
            case 1:
                contenedorAdd.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryRed));
                contenedorMeGusta.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkRed));
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 2:
                contenedorAdd.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryTeal));
                contenedorMeGusta.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkTeal));
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 3:
                contenedorAdd.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryYellow));
                contenedorMeGusta.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkYellow));
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 4:
                contenedorAdd.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryOrange));
                contenedorMeGusta.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkOrange));
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 5:
                contenedorAdd.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryGreen));
                contenedorMeGusta.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkGreen));
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 6:
                contenedorAdd.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryGrey));
                contenedorMeGusta.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkGrey));
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;

            case 7:
                contenedorAdd.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryPink));
                contenedorMeGusta.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkPink));
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;
            case 8:
                contenedorAdd.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryBlue));
                contenedorMeGusta.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkBlue));
                Log.i(TAG, "Color Seleccionado: " + String.valueOf(style));
                break;


            default:
                break;
        }

    }

    /**
     * Static so it can be called with any Context. Returns true only when an active network exists
     * and reports CONNECTED; no active network, or one still connecting, gives false.
     */
    public static boolean verificaConexion(Context ctx) {
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connec.getActiveNetworkInfo();

        if (nInfo != null && nInfo.getState() == NetworkInfo.State.CONNECTED) {
            bConectado = true;
        }

        return bConectado;
    }

    /**
     * Returns true when the URL used one of the three custom schemes and was handled here, so the
     * WebView skips it; any other URL returns false and loads normally.
     */
    public boolean manejoUrl(String url) {

        boolean manejado = true;

        shareAppIntent = new Intent();

        if (url.startsWith("menushareapp://")) {
            shareAppIntent.setAction(Intent.ACTION_SEND);
            shareAppIntent.setType("text/plain");
            // The shared text is a store link built from this app's package name.
            shareAppIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + packageName);
            startActivity(Intent.createChooser(shareAppIntent, getString(R.string.mensaje_compartir)));

        } else if (url.startsWith("menumoreapp://")) {
            shareAppIntent.setAction(Intent.ACTION_VIEW);
            // Opens a store search for the publisher name taken from the developer string
            // resource.
            shareAppIntent.setData(Uri.parse("market://search?q=pub:" + developerName));
            startActivity(shareAppIntent);

        } else if (url.startsWith("menuexitapp://")) {
            // Opens the exit confirmation; the activity closes only if the user agrees.
            salirApp(1);

        }else {
            manejado =false;
        }

        return manejado;
    }

    /**
     * Called on each connected start-page load. It reads the persisted counter, defaulting to
     * primerInterstitial, shows the ad when the counter is 1, and stores the next value. The
     * counter runs from 1 up to esperaInterstitial and back to 1.
     */
    public void lanzadorInterstitial() {
        SharedPreferences wmbPreference = PreferenceManager
                .getDefaultSharedPreferences(this);
        int countInterstitial = wmbPreference.getInt("countInterstitial", primerInterstitial);
        Log.i(TAG, "Count Interstitial Inicial: " + Integer.toString(countInterstitial));

        SharedPreferences.Editor editor = wmbPreference.edit();//para almacenar datos

        // At 1 the ad is due. If it has not finished loading, the counter jumps to
        // esperaInterstitial, so the block below reloads the ad and stores 1, and the ad is tried
        // again on the next visit.
        if (countInterstitial == 1) {

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                countInterstitial = esperaInterstitial;
            }
        }
        // Reaching the cycle end reloads the ad ahead of the next 1, giving it a full visit to
        // load before it is due.
        if (countInterstitial == esperaInterstitial) {
            mInterstitialAd.loadAd(adRequest);
            editor.putInt("countInterstitial", 1);
        } else {
            countInterstitial++;
            editor.putInt("countInterstitial", countInterstitial);
        }

        Log.i(TAG, "Count Interstitial Final: " + Integer.toString(countInterstitial));

        // apply writes in the background, so the new count holds across launches without blocking
        // the page-start callback.
        editor.apply();
    }

    /**
     * Option 1 opens the exit confirmation and option 2 the no-connection notice; any other value
     * shows an empty dialog. Neither dialog can be dismissed outside its buttons.
     */
    public void salirApp(int option) {

        final SharedPreferences wmbPreference = PreferenceManager.getDefaultSharedPreferences(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        switch (option) {

            case 1:
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(getString(R.string.mensaje_salir_app));
                builder.setPositiveButton(getString(R.string.si),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences.Editor editor = wmbPreference.edit();
                                // Resets the counter so the next launch again waits
                                // primerIntestitial visits before its first interstitial.
                                editor.putInt("countInterstitial", primerInterstitial);
                                editor.apply();
                                MainActivity.this.finish();

                            }
                        });

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancelling only closes the dialog; the activity stays on its current
                        // page.
                        dialog.cancel();


                    }
                });
                builder.setNeutralButton(getString(R.string.mas),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Random rand = new Random();
                                // nextInt(3) plus 1 yields 1, 2 or 3 with equal chance, so the
                                // default case below is never reached.
                                int opcion = rand.nextInt((3 - 1) + 1) + 1;

                                switch (opcion) {


                                    case 1:
                                        browser.getContext().startActivity(
                                                new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(getString(R.string.app_mas_url_1))));
                                        break;
                                    case 2:
                                        browser.getContext().startActivity(
                                                new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(getString(R.string.app_mas_url_2))));
                                        break;
                                    case 3:
                                        browser.getContext().startActivity(
                                                new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(getString(R.string.app_mas_url_3))));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                builder.setTitle(getString(R.string.salirApp));
                break;
            case 2:
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(getString(R.string.noconnectionTitle));
                builder.setMessage(getString(R.string.noconnectionBig));
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                SharedPreferences.Editor editor = wmbPreference.edit();
                                // Same reset as the exit path, so a session ended for lack of
                                // network also starts its next count fresh.
                                editor.putInt("countInterstitial", primerInterstitial);
                                editor.apply();
                                MainActivity.this.finish();


                            }
                        });
                break;
            default:
                break;
        }


        AlertDialog alert = builder.create();
        alert.show();
    }


}
