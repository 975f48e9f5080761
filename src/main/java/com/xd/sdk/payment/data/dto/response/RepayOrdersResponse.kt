/*
 * The orders the player has to pay again (refunded after delivery).
 */
package com.xd.sdk.payment.data.dto.response

data class RepayOrdersResponse(val list: List<RepayOrder>? = null)

data class RepayOrder(
    val xdOrderId: String? = null,
    val xdGoodsId: String? = null,
    val quantity: Int = 1
)
