/*
 * Request body with the product id and the game's order id, both non-null.
 */
package com.xd.sdk.payment.data.dto.request

data class CheckGoogleThirdPartyParams(
    val productId: String,
    val gameOrderId: String
)
