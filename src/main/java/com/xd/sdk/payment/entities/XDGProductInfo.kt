/*
 * A product as the game sees it: id, price as the store shows it, name and description.
 */
package com.xd.sdk.payment.entities

data class XDGProductInfo(
    val productId: String,
    val price: String,
    val name: String,
    val description: String
)
