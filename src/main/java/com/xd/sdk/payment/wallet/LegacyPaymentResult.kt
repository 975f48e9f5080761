/*
 * A checkout result: its code (60000 paid, 60010 cancelled, 63002 processing, 60040 network,
 * 60001 failed once mapped by LegacyPaymentCallback) and a message for developers.
 */
package com.xd.sdk.payment.wallet

data class LegacyPaymentResult(val code: Int, val debugMessage: String?)
