/*
 * Converts dp to pixels and reads the screen width, both from the system display metrics.
 */
package com.xd.intl.common.utils

import android.content.res.Resources

object UIUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
