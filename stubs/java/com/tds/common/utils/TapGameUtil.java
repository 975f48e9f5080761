// Stand-in for the maker's common utilities (not served): whether the maker's app is installed.
package com.tds.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class TapGameUtil {
    public static boolean isTapTapInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.taptap", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
