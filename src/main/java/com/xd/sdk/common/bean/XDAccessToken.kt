package com.xd.sdk.common.bean

/** The user's access token for the SDK's servers. */
class XDAccessToken(
    val kid: String? = null,
    val macKey: String? = null,
    val tokenType: String? = null,
    val macAlgorithm: String? = null,
)
