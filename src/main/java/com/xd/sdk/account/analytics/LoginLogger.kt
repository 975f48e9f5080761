/*
 * Records the steps of a login (authorization, compliance, result) as events in the log, each
 * with the login session it belongs to.
 */
package com.xd.sdk.account.analytics

import com.xd.sdk.core.log.XDLogger
import java.util.UUID

/**
 * One shared instance that tags every event it logs with the current login session id.
 */
class LoginLogger private constructor() {

    /**
     * A random UUID from creation. Only login2Authorize replaces it, so all events up to the next
     * authorization share the same id.
     */
    private var session: String = UUID.randomUUID().toString()

    fun login2Authorize() {
        session = UUID.randomUUID().toString()
        log("login_authorize")
    }

    fun login2AuthorizeSuccess() = log("login_authorize_success")

    fun login2AuthorizeFailed(reason: String?) = log("login_authorize_failed", "reason" to reason)

    fun loginAntiAddictionStartup() = log("login_anti_addiction_startup")

    fun loginAntiAddictionResult(code: Int, message: String, extras: String?) =
        log("login_anti_addiction_result", "code" to code, "message" to message, "extras" to extras)

    fun continueTapTapWebLoginPage(method: String, extras: String?) =
        log("login_continue_taptap_web", "method" to method, "extras" to extras)

    fun loginSuccess() = log("login_success")

    fun loginFailed(reason: String?) = log("login_failed", "reason" to reason)

    /**
     * The properties print as a map. For example, loginFailed("timeout") logs "LoginLogger
     * login_failed session=<id> {reason=timeout}". With no properties the map prints as {}, and
     * null values print as null.
     */
    private fun log(event: String, vararg properties: Pair<String, Any?>) {
        XDLogger.i("LoginLogger $event session=$session ${properties.toMap()}")
    }

    companion object {
        private val instance = LoginLogger()

        @JvmStatic
        fun getInstance(): LoginLogger = instance
    }
}
