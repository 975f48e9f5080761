package com.xd.sdk.common.bean

/** The logged-in user, as the account server describes it. */
class XDGUser(
    val id: String? = null,
    val name: String? = null,
    var loginTypeEntryName: String? = null,
    /** The LoginEntryType.type of the entry the user logged in with. */
    var loginType: Int? = null,
    var accessToken: XDAccessToken? = null,
)
