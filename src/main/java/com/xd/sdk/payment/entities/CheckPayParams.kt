/*
 * The body of an order creation for a pay app: who pays what, through which channel. The scan
 * order (ScanQRCodeCheckPayParams) adds the sub-channel whose QR page the server makes.
 */
package com.xd.sdk.payment.entities

open class CheckPayParams(
    val appId: String,
    val userId: String,
    val gameOrderId: String,
    val productId: String,
    val roleId: String,
    val serverId: String,
    val ext: String,
    val price: String,
    val channelType: Int,
    val platform: Int
)
