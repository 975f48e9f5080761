/*
 * The success flag of an order submission; it defaults to false when no value is given.
 */
package com.xd.sdk.payment.entities

data class SubmitOrderResult(val isSuccess: Boolean = false)
