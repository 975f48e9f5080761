/*
 * Opens a payment web page and turns the way the page ends into one of three results. process
 * returns a Single, and the result is decided by the intent map the web callback delivers. A map
 * asking to continue yields continuing with Play billing, carrying the given product details. A
 * success state yields web payment success, and anything else counts as a cancel. Apart from
 * failures thrown while building or opening the page, this code only emits success.
 */
package com.xd.sdk.payment.global.domain.processor

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.Single

/**
 * 第三方支付流程处理器
 *
 * 负责打开支付网页，并根据网页返回结果决定后续动作。
 *
 * 流程：
 * 1. 打开支付网页
 * 2. 监听网页关闭/切换事件
 * 3. 解析继续支付或支付页状态
 * 4. 返回对应后续动作
 */
class ThirdPartyPaymentProcessor {

    /**
     * 处理第三方支付流程
     *
     * @param activity Activity上下文
     * @param url 支付页面URL
     * @param productDetails 商品详情（用于返回给调用方继续 Google Play 购买）
     * @return Single<ThirdPartyResult> 处理结果
     */
    fun process(
        activity: Activity,
        url: String,
        productDetails: ProductDetails
    ): Single<ThirdPartyResult> {
        // Nothing runs until subscription, and each subscriber opens its own page.
        return Single.create { emitter ->
            XDLogger.i("ThirdPartyPayment: open web url=$url")

            val webParams = WebParams.newBuilder()
                .activity(activity)
                .url(url)
                .build()

            // If the subscriber disposed before the page returned, the result is dropped instead
            // of emitted.
            WebRequest.openWebPage(webParams) { _, intentMap ->
                if (emitter.isDisposed) return@openWebPage

                val result = when {
                    // continuePay is checked first, so a map holding both continuePay true and
                    // state "success" yields ContinueWithBilling. Only a Boolean true matches; a
                    // string "true" does not.
                    intentMap?.get("continuePay") == true -> {
                        XDLogger.i("ThirdPartyPayment: user continue with Google Pay")
                        ThirdPartyResult.ContinueWithBilling(productDetails)
                    }
                    // A null map, a missing key or any other state value falls through to
                    // UserCanceled.
                    intentMap?.get("state") == "success" -> {
                        XDLogger.i("ThirdPartyPayment: pay success in web")
                        ThirdPartyResult.PaymentSuccess
                    }
                    else -> {
                        XDLogger.i("ThirdPartyPayment: user cancel or close")
                        ThirdPartyResult.UserCanceled
                    }
                }
                // A Single emits once, so any later callback from the page is ignored by the
                // emitter.
                emitter.onSuccess(result)
            }
        }
    }
}
