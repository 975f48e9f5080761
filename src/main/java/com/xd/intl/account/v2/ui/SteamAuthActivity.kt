/*
 * The Steam sign-in page. Its redirect carries the token, the state the task sent and the grant
 * type.
 */
package com.xd.intl.account.v2.ui

import android.net.Uri

class SteamAuthActivity : WebAuthActivity() {
    override val channel = "broadcast_steam_auth"
    override val redirectParam = "callback_url"

    override fun resultParams(redirect: Uri): Map<String, Any?> = mapOf(
        "token" to redirect.getQueryParameter("token"),
        "state" to redirect.getQueryParameter("state"),
        "grantType" to redirect.getQueryParameter("grantType")
    )
}
