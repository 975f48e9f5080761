/*
 * What a finished purchase reports to ad tracking: order, product, revenue, currency, quantity,
 * product name and the pay channel.
 */
package com.xd.sdk.payment.entities

data class ADPurchaseEventParamsBean(
    val orderId: String?,
    val productID: String?,
    val revenue: Double,
    val currency: String?,
    val quantity: String?,
    val productName: String = "",
    val paymentChannel: String = ""
)
