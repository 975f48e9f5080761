/*
 * A pay app's proof of payment for one order, sent to the server to verify.
 */
package com.xd.sdk.payment.entities

data class UploadCertificateParams(
    val appId: String,
    val productId: String,
    val tradeNo: String,
    val bankTradeNo: String,
    val certificate: String
)
