/*
 * The login state of the SDK's user: whether a user is logged in, the logout (with its reason),
 * and the user-status callbacks that hear of each login and logout.
 */
package com.xd.sdk.account.utils

import android.app.Activity
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

class UserManager private constructor() {

    /** Set by a finished login; each change to true tells the status callbacks. */
    var userLogin: Boolean = false
        set(value) {
            field = value
            if (value) notifyStatus(STATUS_LOGIN, "login")
        }

    private val statusCallbacks = mutableListOf<(Int, String) -> Unit>()

    fun addUserStatusChangeCallback(callback: (code: Int, message: String) -> Unit) {
        statusCallbacks.add(callback)
    }

    private fun notifyStatus(code: Int, message: String) {
        statusCallbacks.toList().forEach { it(code, message) }
    }

    companion object {
        const val STATUS_LOGIN = 1
        const val STATUS_LOGOUT = 2

        private val instance = UserManager()

        @JvmStatic
        fun getInstance(): UserManager = instance

        /**
         * Forgets the user and its token, signs out of the maker's sign-in, ends the compliance session unless
         * the compliance flow itself asked for this logout, and tells the status callbacks why.
         */
        @JvmStatic
        @JvmOverloads
        fun logout(activity: Activity?, reason: String, fromCompliance: Boolean = false) {
            XDLogger.i("logout: $reason")
            GlobalUserStore.saveXDUser(null)
            GlobalUserStore.saveAccessToken(null)
            TapSDKWrapper.logout()
            if (!fromCompliance) TapComplianceHelper.exit()
            instance.userLogin = false
            instance.notifyStatus(STATUS_LOGOUT, reason)
        }
    }
}
