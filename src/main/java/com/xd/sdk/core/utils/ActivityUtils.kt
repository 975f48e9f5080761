/*
 * An activity counts as usable only when non-null, not finishing and not destroyed.
 */
package com.xd.sdk.core.utils

import android.app.Activity

object ActivityUtils {
    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed
}
