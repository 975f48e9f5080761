/*
 * A purchase still waiting to be handled; for the platform payment it is an order the player has
 * to pay again (a repay order), and purchaseToken is that order's id.
 */
package com.xd.sdk.payment.entities

data class XDGPendingPurchase(
    val productId: String,
    val purchaseToken: String,
    val quantity: Int
)
