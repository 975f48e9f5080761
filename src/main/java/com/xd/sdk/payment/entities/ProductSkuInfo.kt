/*
 * One product as the payment server describes it: its id, shown name, sale price as a decimal
 * string in the currency's main unit (for example "6.00"), currency and description.
 */
package com.xd.sdk.payment.entities

import java.io.Serializable

data class ProductSkuInfo(
    val productId: String? = null,
    val productSkuName: String? = null,
    val salePrice: String? = null,
    val currency: String? = null,
    val description: String? = null
) : Serializable
