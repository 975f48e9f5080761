/*
 * The Apple sign-in page. Its redirect carries the authorization code and the identity token.
 */
package com.xd.intl.account.v2.ui

import android.net.Uri

class AppleAuthActivity : WebAuthActivity() {
    override val channel = "broadcast_apple_auth"
    override val redirectParam = "redirect_uri"

    override fun resultParams(redirect: Uri): Map<String, Any?> = mapOf(
        "xdg_apple_code" to redirect.getQueryParameter("code"),
        "xdg_apple_token" to redirect.getQueryParameter("id_token")
    )
}
