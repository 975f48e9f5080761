/*
 * What the cloud log keeps about the login under way: the entry the player chose, set when the
 * login starts and read when its user is saved.
 */
package com.xd.sdk.common.tracker.aliyun

object CloudLogHelper {
    @JvmStatic
    var tempLoginType: String? = null
}
