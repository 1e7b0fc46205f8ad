// Replacement for the rate prompt library android-RMP-Appirater, an AAR that no registry here serves, written from
// MainActivity's calls: it counts launches in SharedPreferences of its own, asks the caller's condition, and shows
// the rate dialog: Rate opens the app's store page, Later asks again on a later launch, the cancel button never again.
package jp.co.recruit_mp.android.rmp_appirater;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.util.Date;

/**
 * Each appLaunched call first raises the total and per-version launch counts and saves them,
 * whether or not a dialog follows. The per-version count resets to 1 when the installed version
 * code differs from the stored one; the version code is 0 when the package is not found. The
 * method then passes the counts, the first launch time and any saved click times to the condition,
 * with null for a button never clicked. Only a true result shows the dialog, and each button saves
 * its own record.
 */
public class RmpAppirater {

    private static final String PREFS_NAME = "rmp_appirater";
    private static final String LAUNCH_COUNT = "appLaunchCount";
    private static final String VERSION_LAUNCH_COUNT = "appThisVersionCodeLaunchCount";
    private static final String FIRST_LAUNCH_DATE = "firstLaunchDate";
    private static final String VERSION_CODE = "appVersionCode";
    private static final String RATE_CLICK_DATE = "rateClickDate";
    private static final String REMINDER_CLICK_DATE = "reminderClickDate";
    private static final String DO_NOT_SHOW_AGAIN = "doNotShowAgain";

    public interface ShowRateDialogCondition {
        boolean isShowRateDialog(long appLaunchCount, long appThisVersionCodeLaunchCount, long firstLaunchDate,
                                 int appVersionCode, int previousAppVersionCode, Date rateClickDate,
                                 Date reminderClickDate, boolean doNotShowAgain);
    }

    public static class Options {
        private final String title;
        private final String message;
        private final String rateButton;
        private final String rateLaterButton;
        private final String rateCancelButton;

        public Options(String title, String message, String rateButton, String rateLaterButton, String rateCancelButton) {
            this.title = title;
            this.message = message;
            this.rateButton = rateButton;
            this.rateLaterButton = rateLaterButton;
            this.rateCancelButton = rateCancelButton;
        }
    }

    public static void appLaunched(final Context context, ShowRateDialogCondition condition, Options options) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed as a package: version 0
        }
        int previousVersionCode = prefs.getInt(VERSION_CODE, 0);
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long versionLaunchCount = versionCode == previousVersionCode ? prefs.getLong(VERSION_LAUNCH_COUNT, 0) + 1 : 1;
        long firstLaunchDate = prefs.getLong(FIRST_LAUNCH_DATE, System.currentTimeMillis());

        prefs.edit()
                .putLong(LAUNCH_COUNT, launchCount)
                .putLong(VERSION_LAUNCH_COUNT, versionLaunchCount)
                .putLong(FIRST_LAUNCH_DATE, firstLaunchDate)
                .putInt(VERSION_CODE, versionCode)
                .apply();

        if (!condition.isShowRateDialog(launchCount, versionLaunchCount, firstLaunchDate, versionCode,
                previousVersionCode, date(prefs, RATE_CLICK_DATE), date(prefs, REMINDER_CLICK_DATE),
                prefs.getBoolean(DO_NOT_SHOW_AGAIN, false))) {
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle(options.title)
                .setMessage(options.message)
                .setPositiveButton(options.rateButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(RATE_CLICK_DATE, System.currentTimeMillis()).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton(options.rateLaterButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(REMINDER_CLICK_DATE, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(options.rateCancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DO_NOT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }

    private static Date date(SharedPreferences prefs, String key) {
        return prefs.contains(key) ? new Date(prefs.getLong(key, 0)) : null;
    }
}
