/*
 * The channel pre-check's body: the check type, the order's product, role and server, the fields
 * a pre-check page needs in its url, and the order's product and price in fen.
 */
package com.xd.sdk.payment.data.dto.request

data class ChannelPreCheckParams(
    val type: Int,
    val productId: String,
    val roleId: String,
    val serverId: String,
    val urlParams: ChannelPreCheckUrlParams,
    val extra: ChannelPreCheckExtraParams
)

data class ChannelPreCheckUrlParams(
    val gameOrderId: String,
    val ext: String,
    val region: String?,
    val appId: String,
    val lang: String?,
    val eventSessionId: String,
    val sdkVersion: String,
    val platform: String,
    val weChatInstalled: String,
    val channel: String,
    val scene: String
)

data class ChannelPreCheckExtraParams(
    val productId: String,
    val amount: Long
)
