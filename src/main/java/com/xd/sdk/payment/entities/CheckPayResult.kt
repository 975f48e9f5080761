/*
 * A created order: the trade number, the page a phone opens to pay a scan order, the seconds the
 * order stays open, and the pay app's order string for app pay.
 */
package com.xd.sdk.payment.entities

data class CheckPayResult(
    val tradeNo: String? = null,
    val payUrl: String? = null,
    val expireSeconds: Long = 0,
    val payInfo: Map<String, String>? = null
)
