/*
 * Runs a web checkout: once validatePayment succeeds, it resolves the web-pay URL, adds the
 * payment fields and a custom-tab redirect address as query parameters, and opens the page in a
 * WebPaymentFragment. A trace is set as the active web trace and logged before the page opens.
 * Whichever fragment callback fires dismisses the loading indicator, closes the trace and calls
 * the caller's callback once.
 */
package com.xd.sdk.payment.global

import android.app.Activity
import android.net.Uri

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.cct.CustomTabUtils
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.HttpUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.impl.XDPlatformPayment
import com.xd.sdk.payment.ui.WebPaymentFragment

/**
 * 海外 Web 支付实现（Chrome Custom Tab）
 */
class ChromeCustomTabPaymentFeatures : XDPlatformPayment() {

    /**
     * Web 支付
     */
    override fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<XDGOrderInfo>
    ) {
        // 1. 参数校验（必须最先执行）
        when (val paymentResult = validatePayment(activity, paymentParams)) {
            is XDResult.Failure -> {
                // 2. 参数校验失败直接返回
                callback.onError(paymentResult.error)
            }

            is XDResult.Success -> {
                // 3. 参数校验通过，继续执行支付流程

                // 4. 动态解析 Web 支付链接
                val uriResult = runCatching {
                    // Plain let rather than ?.let, so it is null when the config or its webPayUrl
                    // is missing; isNullOrEmpty covers null and empty alike, both falling back to
                    // the regional WEB_PAY endpoint.
                    val urlToUse = XDConfigManager.getInstance().xdConfig?.webPayUrl.let {
                        if (it.isNullOrEmpty()) {
                            ApiEndpoint.getByRegionType(ApiEndpoint.WEB_PAY)
                        } else {
                            it
                        }
                    }
                    // Anything thrown while resolving or parsing is caught, reported once through
                    // onError, and leaves getOrNull null, so none of the payment steps below run.
                    Uri.parse(urlToUse)
                }.onFailure { throwable ->
                    callback.onError(
                        XDGError(
                            60001,
                            "parse webPayUrl error: ${throwable.message}"
                        )
                    )
                }

                // 5. 进行Web支付路径拼接并获取支付结果
                uriResult.getOrNull()?.let {
                    val logTrace = PaymentLogTrace.web(paymentParams.productId).also {
                        // Registered as the active web trace before the request is logged; this
                        // same trace object is passed to the completion or failure log in the
                        // callbacks below.
                        trace -> PaymentLogger.setActiveWebTrace(trace)
                    }
                    PaymentLogger.logPaymentRequest(logTrace)
                    showLoading(activity)
                    val params = generateWebPaymentParams(activity, paymentParams)
                    val callbackUri = CustomTabUtils.getCCTRedirectUrl()
                    // Set after the generated parameters, so it replaces any redirect_uri entry
                    // they already contain.
                    params["redirect_uri"] = callbackUri
                    val uri: Uri = HttpUtils.buildUri(it, params)

                    // The full URL with every query parameter is logged only in debuggable log
                    // mode.
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("WebPayment url: $uri")
                    }

                    // 6. 显示 Web 支付页面
                    val resultOrderInfo = XDGOrderInfo(
                        paymentParams.gameOrderId,
                        paymentParams.productId,
                        paymentParams.serverId,
                        paymentParams.roleId,
                        paymentParams.ext
                    )
                    // The success result is built from the request fields, not from anything the
                    // page returns.
                    WebPaymentFragment.newInstance(uri.toString(), object : WebPaymentFragment.WebPayCallback {
                        override fun payCompleted() {
                            LoadingManager.dismissLoading()
                            PaymentLogger.paymentComplete(logTrace)
                            callback.onSuccess(resultOrderInfo)
                        }

                        // Cancellation is logged with "-1" and reaches the caller as error 60010
                        // through onError.
                        override fun payCancel() {
                            LoadingManager.dismissLoading()
                            PaymentLogger.paymentFailed(logTrace, "-1", "user cancel")
                            callback.onError(XDGError(60010, "payment cancelled"))
                        }

                        // A null errorMsg goes to the logger as is but becomes "unknown error" in
                        // the caller's XDGError.
                        override fun payError(errorMsg: String?) {
                            LoadingManager.dismissLoading()
                            PaymentLogger.paymentFailed(logTrace, "-1", errorMsg)
                            callback.onError(
                                XDGError(
                                    60001,
                                    errorMsg ?: "unknown error"
                                )
                            )
                        }
                    }).show(activity.fragmentManager, "WebPaymentFragment")
                }
            }
        }
    }
}
