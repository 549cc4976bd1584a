/*
 * Reads the installed app's own version code and version name from the package manager, each
 * falling back to a default when the package lookup fails.
 */
package com.prinolin.ddbaobiao.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {

    public static int getVersionCode(Context context) {
        // Stays 0 when NameNotFoundException is caught, so 0 means the code could not be read.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        // Returned as is only if the lookup throws; a package declaring no versionName can still
        // yield null.
        String versionName = "未知版本号";
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

}
