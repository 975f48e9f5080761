/*
 * A purchase as the attribution service takes it: order, product name and id, quantity, pay
 * channel, currency, whether it succeeded, revenue as a whole number and as a decimal, and the
 * amount in the currency's smallest unit.
 */
package com.xd.sdk.common.entities

data class ADsPurchaseBean(
    val orderId: String,
    val contentName: String?,
    val contentId: String?,
    val quantity: Int,
    val paymentChannel: String?,
    val currency: String?,
    val success: Boolean,
    val revenueInt: Int,
    val revenue: Double,
    val amount: Double
)
