/*
 * Robolectric tests that drive MainActivity the way Android and its WebView would: they build it
 * with launch(), call the WebViewClient it installed, press back and click dialog buttons. They
 * then check the outcome through shadows: the last loaded URL, the next started Intent, the latest
 * dialog, log lines written by the stub AdView and FacebookSdk, and stored preferences. Each
 * launch() makes a new activity, but preferences written earlier in the same test remain, so the
 * interstitial and rate tests count loads and launches across several launches. The dialog helpers
 * only see support AlertDialogs that are still showing, so a progress dialog or the stub
 * interstitial reads as no dialog.
 */
package com.eldalia.veganrecipes;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application for this test; resources, system services and preferences are
     * read through it, so expected values follow the app's own resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base URL of the site; tests append to it, so home + "recipe" stands for any other page and
     * home alone for the start page.
     */
    private final String home = app.getString(R.string.webUrl);

    /**
     * setup() runs create, start and resume and makes the activity visible, so the WebView, banner
     * and start-up dialogs exist on return; each call builds a new activity.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView browser(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    /**
     * The client comes from the WebView's shadow, so tests call its callbacks directly where a
     * real page load would.
     */
    private static WebViewClient client(MainActivity activity) {
        return shadowOf(browser(activity)).getWebViewClient();
    }

    /**
     * Null unless the newest dialog is a support AlertDialog still showing; a ProgressDialog, the
     * stub interstitial's android.app.AlertDialog or a dismissed dialog all give null, which the
     * assertNull checks rely on.
     */
    private static AlertDialog shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The button's listener and the dismissal run through messages on the main looper, so idling
     * it makes their effects visible before the next assertion.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so consecutive calls walk through the
     * started activities in order.
     */
    private Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Null means no connection; the previous value is returned so a test can put it back
     * afterwards.
     */
    private NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return before;
    }

    private int color(int id) {
        return app.getResources().getColor(id, null);
    }

    @Test
    public void startAppliesThemeColoursBarsSetsUpWebViewAndRequestsAds() {
        MainActivity activity = launch();

        TypedValue primary = new TypedValue();
        // With resolveRefs true the attribute is followed through to its colour, so data holds the
        // int to compare with the resource.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(color(R.color.colorPrimaryGreen), primary.data);
        assertEquals(color(R.color.colorPrimaryGreen),
                ((ColorDrawable) activity.findViewById(R.id.ContenedorAdd).getBackground()).getColor());
        assertEquals(color(R.color.colorPrimaryDarkGreen),
                ((ColorDrawable) activity.findViewById(R.id.ContenedorMeGusta).getBackground()).getColor());

        WebSettings settings = browser(activity).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getLoadWithOverviewMode());
        assertFalse(settings.getBuiltInZoomControls());
        assertTrue(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(home, shadowOf(browser(activity)).getLastLoadedUrl());
        // The stub AdView fires onAdLoaded inside loadAd, so the loaded message is already logged
        // when setup returns; get() throws if no MyTag log starts with "Ad ".
        assertEquals("Ad is loaded!", ShadowLog.getLogsForTag("MyTag").stream()
                .filter(log -> log.msg.startsWith("Ad ")).findFirst().get().msg);
    }

    @Test
    public void pageStartShowsLoadingDialogAndFinishDismissesIt() {
        MainActivity activity = launch();
        // A page other than home: the loading ProgressDialog appears on start, and the same
        // instance is dismissed on finish.
        client(activity).onPageStarted(browser(activity), home + "recipe", null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(app.getString(R.string.loading), shadowOf(progress).getMessage().toString());

        client(activity).onPageFinished(browser(activity), home + "recipe");
        assertFalse(progress.isShowing());
    }

    @Test
    public void likeBarShowsOnlyForHomePageWithFacebookSetUp() {
        MainActivity activity = launch();
        View likeBar = activity.findViewById(R.id.ContenedorMeGusta);
        // An extra path hides the like bar, while the home URL with only a fragment counts as home
        // and shows it.
        client(activity).onPageStarted(browser(activity), home + "recipe", null);
        assertEquals(View.GONE, likeBar.getVisibility());
        client(activity).onPageStarted(browser(activity), home + "#top", null);
        assertEquals(View.VISIBLE, likeBar.getVisibility());

        // One init log means one launch calls sdkInitialize once; the like text is what the stub
        // LikeView writes from the object id, here the site URL.
        assertEquals(1, ShadowLog.getLogsForTag("FacebookSdk").size());
        assertEquals("Like " + app.getString(R.string.app_url_web),
                ((TextView) activity.findViewById(R.id.likeView)).getText().toString());
    }

    /**
     * Replays home loads numbered from..to and returns the numbers at which an interstitial
     * appeared, recognised by the newest dialog no longer being the loading ProgressDialog. The
     * numbers are only labels: the activity keeps its own count, so callers must number loads to
     * continue where the previous launch stopped. Example: from 1 to 4 with the interstitial due
     * at load 3 gives [3].
     */
    private List<Integer> homeLoadsShowingInterstitial(MainActivity activity, int from, int to) {
        List<Integer> shown = new ArrayList<>();
        for (int load = from; load <= to; load++) {
            client(activity).onPageStarted(browser(activity), home, null);
            if (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
                shown.add(load);
            }
            client(activity).onPageFinished(browser(activity), home);
        }
        return shown;
    }

    @Test
    public void interstitialShowsAtFirstLoadThenEveryWaitAcrossStartsAndExitResetsIt() {
        // first is the load of the first interstitial and wait the gap between later ones; if
        // first were 3 and wait 5, the first launch shows it at load 3 of loads 1 to 4, the second
        // at 8 and 13 of loads 5 to 13.
        int first = app.getResources().getInteger(R.integer.primerIntestitial);
        int wait = app.getResources().getInteger(R.integer.esperaInterstitial);
        assertEquals(Arrays.asList(first), homeLoadsShowingInterstitial(launch(), 1, first + 1));

        // A new activity, but the load count kept from the first launch carries on, so numbering
        // resumes at first + 2.
        MainActivity activity = launch();
        assertEquals(Arrays.asList(first + wait, first + 2 * wait),
                homeLoadsShowingInterstitial(activity, first + 2, first + 2 * wait));
        // Exit through the menu link and confirm with Yes; countInterstitial is read only after
        // that.
        client(activity).shouldOverrideUrlLoading(browser(activity), "menuexitapp://");
        click(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        // The value the exit leaves in default preferences, pinned as wait - first + 2 (4 for
        // first 3, wait 5).
        assertEquals(wait - first + 2,
                PreferenceManager.getDefaultSharedPreferences(app).getInt("countInterstitial", 0));

        // After the exit, the next launch shows the interstitial again at load first, as the first
        // launch did.
        assertEquals(Arrays.asList(first), homeLoadsShowingInterstitial(launch(), 1, first));
    }

    @Test
    public void menuLinksShareSearchAndExitAndLeaveOtherUrlsToTheWebView() {
        MainActivity activity = launch();
        WebViewClient client = client(activity);

        // Handled links return true so the WebView does not load them; the share link starts a
        // chooser wrapping the share Intent, whose text ends with this package's store path.
        assertTrue(client.shouldOverrideUrlLoading(browser(activity), "menushareapp://"));
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.eldalia.veganrecipes"));

        // nextStarted has already taken the chooser, so this reads the store search Intent for the
        // developer.
        assertTrue(client.shouldOverrideUrlLoading(browser(activity), "menumoreapp://"));
        assertEquals("market://search?q=pub:" + app.getString(R.string.developer), nextStarted(activity).getDataString());

        // Ordinary site pages return false and open no dialog, leaving the load to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(browser(activity), home + "recipe"));
        assertNull(shownAlert());
        assertTrue(client.shouldOverrideUrlLoading(browser(activity), "menuexitapp://"));
        assertEquals(app.getString(R.string.mensaje_salir_app), message(shownAlert()));
    }

    @Test
    public void backGoesHomeFromOtherPageAndAsksToExitOnHomeOrWithoutHistory() {
        MainActivity activity = launch();
        WebView browser = browser(activity);
        // A fresh WebView has no history, so back asks to exit; No closes that dialog before the
        // next steps.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.mensaje_salir_app), message(shownAlert()));
        click(shownAlert(), DialogInterface.BUTTON_NEGATIVE);

        // canGoBack stays true from here on, so the third press below shows that being on the home
        // page, not lack of history, brings up the exit question.
        shadowOf(browser).setCanGoBack(true);
        browser.loadUrl(home + "recipe");
        activity.onBackPressed();
        // Back from another page loads webUrlHome, clears the history and opens no dialog.
        assertEquals(app.getString(R.string.webUrlHome), browser.getUrl());
        assertTrue(shadowOf(browser).wasClearHistoryCalled());
        assertNull(shownAlert());

        activity.onBackPressed();
        assertEquals(app.getString(R.string.mensaje_salir_app), message(shownAlert()));
    }

    @Test
    public void exitDialogMoreOpensAnotherAppNoStaysAndYesCloses() {
        MainActivity activity = launch();
        // The neutral button may open any of these three, so the check accepts each.
        List<String> moreApps = Arrays.asList(app.getString(R.string.app_mas_url_1),
                app.getString(R.string.app_mas_url_2), app.getString(R.string.app_mas_url_3));

        // Each round opens a fresh exit dialog: neutral starts a more-apps Intent, No only
        // dismisses, Yes finishes the activity.
        activity.salirApp(1);
        click(shownAlert(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(moreApps.contains(nextStarted(activity).getDataString()));

        activity.salirApp(1);
        click(shownAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shownAlert());
        assertFalse(activity.isFinishing());

        activity.salirApp(1);
        click(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithoutConnectionShowsNoConnectionDialogAndOkCloses() {
        // Set before launch so start-up already sees no connection; the empty like text shows the
        // like view is not set up then.
        setNetwork(null);
        MainActivity activity = launch();
        AlertDialog dialog = shownAlert();
        assertEquals(app.getString(R.string.noconnectionTitle), title(dialog));
        assertEquals("", ((TextView) activity.findViewById(R.id.likeView)).getText().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Dynamic proxy: getUrl returns the parsed URL and every other method answers mainFrame, so
     * isForMainFrame gives mainFrame; a method with a non-boolean result, such as getMethod, would
     * throw a ClassCastException.
     */
    private WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void pageErrorShowsDescriptionAndOkActsAsBack() {
        MainActivity activity = launch();
        WebResourceError hostNotFound = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host not found";
            }
        };
        // A failing sub-resource, not the main frame, is ignored and opens no dialog.
        client(activity).onReceivedError(browser(activity), request(home + "logo.png", false), hostNotFound);
        assertNull(shownAlert());

        // The same error for the main frame shows the error dialog with the error's description as
        // message.
        client(activity).onReceivedError(browser(activity), request(home, true), hostNotFound);
        AlertDialog error = shownAlert();
        assertEquals(app.getString(R.string.mensaje_error), title(error));
        assertEquals("host not found", message(error));

        // OK acts as back; on the home page with no history that opens the exit question.
        click(error, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.mensaje_salir_app), message(shownAlert()));
    }

    /**
     * Launches once and returns the showing dialog only if its title is the rate title, so the
     * no-connection or other alerts count as no prompt.
     */
    private AlertDialog rateDialogOnLaunch() {
        launch();
        AlertDialog dialog = shownAlert();
        String rateTitle = app.getString(R.string.rate_app_title) + " " + app.getString(R.string.app_name);
        return dialog != null && title(dialog).equals(rateTitle) ? dialog : null;
    }

    @Test
    public void ratePromptFromNthConnectedStartUntilDeclined() {
        // prompt is the launch at which rating is first asked; launches 1 to prompt - 1 show
        // nothing.
        int prompt = app.getResources().getInteger(R.integer.rate_launches_until_prompt);
        for (int start = 1; start < prompt; start++) {
            assertNull(rateDialogOnLaunch());
        }
        // Launch number prompt runs without a connection and shows no prompt; the network is
        // restored afterwards.
        NetworkInfo network = setNetwork(null);
        assertNull(rateDialogOnLaunch());
        setNetwork(network);

        // The next launch asks; Later (neutral) keeps it asking on the following launch, where the
        // cancel button (negative) stops it for good.
        click(rateDialogOnLaunch(), DialogInterface.BUTTON_NEUTRAL);
        click(rateDialogOnLaunch(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(rateDialogOnLaunch());
    }

    @Test
    public void rateButtonOpensStorePageAndStopsAsking() {
        int prompt = app.getResources().getInteger(R.integer.rate_launches_until_prompt);
        for (int start = 1; start < prompt; start++) {
            launch();
        }
        // Launch number prompt asks; Rate starts the store details Intent, read from the
        // application's shadow, which in Robolectric records activities started from any context.
        click(rateDialogOnLaunch(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.eldalia.veganrecipes",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(rateDialogOnLaunch());
    }

    @Test
    public void bannerLoadsAndFollowsTheActivityLifecycle() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The stub AdView shows the plain "Ad" text once loadAd ran during setup.
        assertEquals("Ad", ((TextView) controller.get().findViewById(R.id.bannerAdmob)).getText().toString());
        // setup ended in resume, so the log starts with "resumed"; the expected list shows pause,
        // resume and destroy reaching the banner while stop adds nothing.
        controller.pause().resume().pause().stop().destroy();

        List<String> events = new ArrayList<>();
        ShadowLog.getLogsForTag("AdView").forEach(log -> events.add(log.msg));
        assertEquals(Arrays.asList("resumed", "paused", "resumed", "paused", "destroyed"), events);
    }
}
