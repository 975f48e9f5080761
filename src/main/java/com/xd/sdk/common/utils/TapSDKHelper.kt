/*
 * Tells which TapTap SDK parts the app carries.
 */
package com.xd.sdk.common.utils

object TapSDKHelper {
    /** Whether the TapTap sign-in SDK, which holds the TapTap user, is in the app. */
    @JvmStatic
    fun hasTDSUserClz(): Boolean = runCatching { Class.forName("com.taptap.sdk.TapLoginHelper") }.isSuccess
}
