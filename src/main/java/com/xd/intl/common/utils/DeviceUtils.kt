/*
 * Reads the app's own version name from the package manager, or empty when there is none.
 */
package com.xd.intl.common.utils

import android.content.Context

object DeviceUtils {
    /** The app's version name. */
    @JvmStatic
    fun getPackageVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
