/*
 * What a third-party authorization hands the account server's union login: the kind of login
 * and the token (and secret or code) the third party gave.
 */
package com.xd.intl.account.v2.domain.model

import com.xd.sdk.common.entities.LoginEntryType

sealed class UnionToken(val type: Int) {
    /** The union login's request body. */
    abstract fun toParams(): Map<String, Any?>
}

class TapUnionToken(type: Int, val kid: String?, val macKey: String?, val scope: String) : UnionToken(type) {
    override fun toParams() = mapOf("type" to type, "token" to kid, "secret" to macKey, "scope" to scope)
}

class SteamUnionToken(val tds_token: String?, val tds_code: String?) : UnionToken(LoginEntryType.STEAM.type) {
    override fun toParams() = mapOf("type" to type, "token" to tds_token, "code" to tds_code)
}

class AppleUnionToken(val tds_code: String?, val tds_token: String?) : UnionToken(LoginEntryType.APPLE.type) {
    override fun toParams() = mapOf("type" to type, "token" to tds_token, "code" to tds_code)
}
