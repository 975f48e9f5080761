/*
 * The address a web page sends the browser to when it is done, so that the app takes the result
 * back: the app's own scheme (its package name) with the path /cct/callback.
 */
package com.xd.sdk.common.cct

import com.xd.sdk.core.utils.LifeUtil

object CustomTabUtils {

    @JvmStatic
    fun getCCTRedirectUrl(): String = "${LifeUtil.getApp().packageName}://cct/callback"
}
