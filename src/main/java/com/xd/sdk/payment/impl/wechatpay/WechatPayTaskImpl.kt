/*
 * App pay through the WeChat app: the created order's pay request goes to the app through the
 * WeChat SDK; the app reports to the server, so the order's status there gives the result.
 */
package com.xd.sdk.payment.impl.wechatpay

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.payment.constant.Constants
import com.xd.intl.payment.constant.Constants.PaymentResponseCode
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.impl.CNNativePayTask
import com.xd.sdk.payment.impl.CNPaymentComponent
import com.xd.sdk.payment.impl.CNPaymentComponent.ScanOrderState
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import io.reactivex.Single

/**
 * Runs the WeChat step of a pay-app checkout: it sends a PayReq built from the order's payInfo,
 * then takes the result from the server's order status through
 * CNPaymentComponent.followOrderStatus rather than from the app's own reply.
 */
class WechatPayTaskImpl : CNNativePayTask() {

    override val channel = PayChannelTypeBean(Constants.PayChannelType.CHANNEL_TYPE_WECHAT, "WeChatPay", "")

    override fun pay(activity: Activity, order: CheckPayResult, trace: PaymentLogTrace?): Single<LegacyPaymentResult> =
        Single.create { emitter ->
            val info = order.payInfo.orEmpty()
            val api = WXAPIFactory.createWXAPI(activity, info["appid"], true)
            api.registerApp(info["appid"])
            // Each PayReq field is copied from its lowercase payInfo key, for example partnerId
            // from "partnerid"; a missing key leaves that field null.
            val req = PayReq().apply {
                appId = info["appid"]
                partnerId = info["partnerid"]
                prepayId = info["prepayid"]
                packageValue = info["package"]
                nonceStr = info["noncestr"]
                timeStamp = info["timestamp"]
                sign = info["sign"]
            }
            // If the request is not handed to WeChat, the result is ERROR at once, and no status
            // is followed.
            if (!api.sendReq(req)) {
                emitter.onSuccess(LegacyPaymentResult(PaymentResponseCode.ERROR, "WeChat pay request not sent"))
                return@create
            }
            // PAID gives OK; CLOSED or EXPIRED gives ERROR with "order closed" or "order expired".
            val stop = CNPaymentComponent.followOrderStatus(order) { state ->
                emitter.onSuccess(
                    if (state == ScanOrderState.PAID) LegacyPaymentResult(PaymentResponseCode.OK, "paid")
                    else LegacyPaymentResult(PaymentResponseCode.ERROR, "order ${state.name.lowercase()}")
                )
            }
            // Disposing the Single stops the polling, so no status request follows a dropped
            // checkout.
            emitter.setCancellable { stop() }
        }
}
