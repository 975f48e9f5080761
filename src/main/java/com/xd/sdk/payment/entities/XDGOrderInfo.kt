/*
 * The order a finished payment reports to the game, built from the game's own request fields.
 */
package com.xd.sdk.payment.entities

data class XDGOrderInfo(
    val gameOrderId: String,
    val productId: String,
    val serverId: String,
    val roleId: String,
    val ext: String
)
