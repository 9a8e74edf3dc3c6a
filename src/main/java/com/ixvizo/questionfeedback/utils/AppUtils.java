/*
 * Gives the installed versionName, or "" when the package manager cannot find this package. It
 * also gives a numeric app type chosen by an exact package name match.
 */
package com.ixvizo.questionfeedback.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/*
 *Describe:应用版本和类型
 */
public class AppUtils {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app type the cloud knows the app by (1 and 2 as in the version check), 0 for another package. */
    public static int getAppType(Context context) {
        String packagename = context.getPackageName();
        // Any package other than the two named gives 0.
        return "com.sigboat.ixvizo".equals(packagename) ? 1 : "com.elight.ixvizo".equals(packagename) ? 2 : 0;
    }
}
