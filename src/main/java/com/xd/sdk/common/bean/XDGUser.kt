package com.xd.sdk.common.bean

/** The logged-in user, as the account server describes it. */
class XDGUser(
    val id: String? = null,
    val name: String? = null,
    val loginTypeEntryName: String? = null,
    var accessToken: XDAccessToken? = null,
)
