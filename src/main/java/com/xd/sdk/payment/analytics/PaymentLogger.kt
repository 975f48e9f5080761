/*
 * Logs each step of a payment attempt against its PaymentLogTrace: the event name, the trace's
 * session, product, platform, type, channel and trade numbers, and the step's own fields. The web
 * flow's trace is kept as the active web trace while its page is open.
 */
package com.xd.sdk.payment.analytics

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils

/**
 * Keeps no state besides the active web trace; each event is written straight away at info level
 * through XDLogger.
 */
object PaymentLogger {

    /**
     * Volatile, so a trace set on one thread is visible to a thread that later compares it in
     * paymentComplete or paymentFailed.
     */
    @Volatile
    private var activeWebTrace: PaymentLogTrace? = null

    @JvmStatic
    fun setActiveWebTrace(trace: PaymentLogTrace?) {
        // Replaces any earlier trace without logging anything; passing null clears it.
        activeWebTrace = trace
    }

    @JvmStatic
    fun logPaymentRequest(trace: PaymentLogTrace?) = log("payment_request", trace)

    @JvmStatic
    fun fallbackToWebPay(trace: PaymentLogTrace?) {
        // The trace itself is changed, so every later event logged with this trace also reports
        // the web_fallback type.
        trace?.paymentType = "web_fallback"
        log("fallback_to_web_pay", trace)
    }

    @JvmStatic
    fun setPaymentProcessChooseChannel(trace: PaymentLogTrace?, channel: String) {
        // The channel is stored on the trace so later events carry it; changePayChannel, in
        // contrast, only logs the new channel as an extra field and leaves the trace as it is.
        trace?.paymentChannel = channel
        log("choose_channel", trace)
    }

    @JvmStatic
    fun changePayChannel(trace: PaymentLogTrace?, channel: String) = log("change_channel", trace, "channel" to channel)

    @JvmStatic
    fun createOrder(trace: PaymentLogTrace?) = log("create_order", trace)

    @JvmStatic
    fun orderCreateSuccess(trace: PaymentLogTrace?) = log("create_order_success", trace)

    @JvmStatic
    fun orderCreateFailed(trace: PaymentLogTrace?, code: String, msg: String?) =
        log("create_order_failed", trace, "code" to code, "msg" to msg)

    @JvmStatic
    fun channelPreCheck(trace: PaymentLogTrace?) = log("channel_pre_check", trace)

    @JvmStatic
    fun channelPreCheckFailed(trace: PaymentLogTrace?, msg: String?) = log("channel_pre_check_failed", trace, "msg" to msg)

    @JvmStatic
    fun openChannelPreCheckWeb(trace: PaymentLogTrace?) = log("open_channel_pre_check_web", trace)

    @JvmStatic
    fun checkThird(trace: PaymentLogTrace?) = log("check_third", trace)

    @JvmStatic
    fun checkThirdFailed(trace: PaymentLogTrace?, msg: String?) = log("check_third_failed", trace, "msg" to msg)

    @JvmStatic
    fun openWeb(trace: PaymentLogTrace?) = log("open_web", trace)

    @JvmStatic
    fun uploadPurchaseToken(trace: PaymentLogTrace?, productId: String, tradeNo: String, bankTradeNo: String) =
        log("upload_purchase_token", trace, "productId" to productId, "tradeNo" to tradeNo, "bankTradeNo" to bankTradeNo)

    @JvmStatic
    fun uploadPurchaseTokenSuccess(trace: PaymentLogTrace?, productId: String, tradeNo: String, bankTradeNo: String) =
        log("upload_purchase_token_success", trace, "productId" to productId, "tradeNo" to tradeNo, "bankTradeNo" to bankTradeNo)

    @JvmStatic
    fun uploadPurchaseTokenFailed(trace: PaymentLogTrace?, productId: String, tradeNo: String, bankTradeNo: String, code: String, msg: String?) =
        log("upload_purchase_token_failed", trace, "productId" to productId, "tradeNo" to tradeNo, "bankTradeNo" to bankTradeNo, "code" to code, "msg" to msg)

    @JvmStatic
    fun paymentComplete(trace: PaymentLogTrace?) {
        log("payment_complete", trace)
        // The active web trace is cleared only when it is this very trace object, so finishing
        // another payment leaves an open web flow's trace in place.
        if (trace != null && trace === activeWebTrace) activeWebTrace = null
    }

    @JvmStatic
    fun paymentFailed(trace: PaymentLogTrace?, code: String, msg: String?) {
        log("payment_failed", trace, "code" to code, "msg" to msg)
        // The same identity check as in paymentComplete applies here.
        if (trace != null && trace === activeWebTrace) activeWebTrace = null
    }

    private fun log(event: String, trace: PaymentLogTrace?, vararg extra: Pair<String, String?>) {
        // A linked map keeps insertion order, so the trace fields come first in the JSON and the
        // extras follow.
        val fields = linkedMapOf<String, String?>()
        // With a null trace only the extras are logged; orderCreateFailed(null, "1", "x") gives
        // just code and msg.
        trace?.let {
            fields["eventSessionId"] = it.eventSessionId
            fields["productId"] = it.productId
            fields["paymentPlatform"] = it.paymentPlatform
            fields["paymentType"] = it.paymentType
            fields["paymentChannel"] = it.paymentChannel
            fields["tradeNo"] = it.tradeNo
            fields["bankTradeNo"] = it.bankTradeNo
        }
        // An extra whose key is already present overwrites that value but keeps the key's
        // position.
        fields.putAll(extra)
        // With Gson's default settings, null map values are left out, so an unset trace field or a
        // null msg does not appear at all.
        XDLogger.i("payment event $event ${GsonUtils.obj2Json(fields)}")
    }
}
