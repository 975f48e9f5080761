/*
 * A pay channel: its type code (Constants.PayChannelType), name and the server's sub-channel code.
 */
package com.xd.sdk.payment.entities

data class PayChannelTypeBean(
    val channelType: Int,
    val channelName: String,
    val subChannelCode: String
)
