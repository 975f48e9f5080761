package com.xd.sdk.common.global

import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser

/**
 * The logged-in user and access token of this run; both null when nobody is logged in.
 */
object GlobalUserStore {
    var currentXDUser: XDGUser? = null
        private set

    var currentAccessToken: XDAccessToken? = null
        private set

    @JvmStatic
    fun saveXDUser(user: XDGUser?) {
        currentXDUser = user
    }

    @JvmStatic
    fun saveAccessToken(token: XDAccessToken?) {
        currentAccessToken = token
    }
}
