/*
 * Tells which parts of the maker's SDK (com.taptap.sdk) the app carries.
 */
package com.xd.sdk.common.utils

object TapSDKHelper {
    /** Whether its sign-in part, which holds the signed-in user, is in the app. */
    @JvmStatic
    fun hasTDSUserClz(): Boolean = runCatching { Class.forName("com.taptap.sdk.TapLoginHelper") }.isSuccess
}
