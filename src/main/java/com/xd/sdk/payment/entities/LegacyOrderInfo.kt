/*
 * The order fields the checkout flow carries: trade number, the game's request fields, price in
 * fen, pay channel type, the game's order id and whether it repays an earlier order.
 */
package com.xd.sdk.payment.entities

data class LegacyOrderInfo(
    val tradeNo: String,
    val productId: String,
    val roleId: String,
    val serverId: String,
    val ext: String,
    val priceFen: Int,
    val channelType: Int,
    val gameOrderId: String,
    val isRepay: Boolean
)
