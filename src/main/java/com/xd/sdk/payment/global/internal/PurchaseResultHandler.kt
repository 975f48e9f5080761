/*
 * Turns a Google Play purchase into a certificate upload and reports the outcome. A purchase that
 * matches the current payment session takes the active path: its order id goes on the session
 * trace, a loading view is shown, and the upload result becomes a callback, a toast, a failure log
 * and a session reset. Any other purchase takes the background path, which uploads with a null
 * session and only logs. Both paths share processUploadCertificate.
 */
package com.xd.sdk.payment.global.internal

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.global.domain.processor.CertificateUploadResult
import com.xd.sdk.payment.global.domain.processor.PurchaseCertificateProcessor

/**
 * resetSession comes from the owner and is invoked by both notify methods unless
 * shouldResetSession is false; this class keeps no session state of its own.
 */
class PurchaseResultHandler(
    private val purchaseCertificateProcessor: PurchaseCertificateProcessor,
    private val resetSession: () -> Unit,
) {

    /**
     * 处理会话内购买。
     *
     * 主要职责：
     * 1. 校验回调产品与当前会话订单一致性；
     * 2. 驱动凭证上送并广播成功/失败/处理中；
     * 3. 成功后触发埋点与状态重置。
     *
     * @param purchase Google Play 返回的最新购买记录。
     * @param session 当前支付会话快照。
     */
    fun handleActivePurchase(purchase: Purchase, session: PaymentSession) {
        // A mismatch, including a session with an empty productId, goes to the background path, so
        // the session callback, loading view and reset are not touched.
        if (!isSessionProductMatched(purchase, session)) {
            val sessionProductId = session.productId
            val purchaseProductId = purchase.products.firstOrNull()
            XDLogger.w(
                "handleActivePurchase: productId not match (session=$sessionProductId, purchase=$purchaseProductId), fallback to background"
            )
            // 当前产品不一致时降级为后台处理，仍尝试完成上报。
            val unexpectedTrace = PaymentLogTrace.googleUnexpected(purchase.products.firstOrNull() ?: "")
            handleBackgroundPurchase(purchase, unexpectedTrace)
            return
        }

        // 1. 记录真实支付单号，后面日志和请求都照这个走。
        session.logTrace.bankTradeNo = purchase.orderId ?: ""

        // 2. 有 Activity 时展示 Loading。
        session.activity?.let { activity ->
            LoadingManager.showLoading(activity)
        }

        // The session's own trace is passed, so the bankTradeNo set above goes with the upload and
        // any later failure log.
        processUploadCertificate(
            purchase = purchase,
            session = session,
            trace = session.logTrace,
            onResult = { actualState ->
                when (actualState) {
                    // Tracking runs only after SUCCESS. A missing price is sent as "0.0" and a
                    // missing currency as "USD", so price 4.99 with no currency and quantity 1
                    // gives "4.99", "USD", "1".
                    CertificateUploadResult.SUCCESS -> {
                        // 3. 真正处理完凭证后，再补埋点。
                        EventTrackerManager.trackPurchaseEvent(
                            session.orderContext.gameOrderId,
                            session.orderContext.productId,
                            (session.priceInfo?.price ?: 0.0).toString(),
                            session.priceInfo?.currency ?: "USD",
                            purchase.quantity.toString(),
                        )

                        notifyPaymentSuccess(session)
                    }

                    // PROCESSING reaches the caller through onError with code 63002, shown as
                    // tds_purchase_processing, and still resets the session.
                    CertificateUploadResult.PROCESSING -> {
                        notifyPaymentError(session, 63002, "订单处理中")
                    }

                    // A FAILED result and a network error both end with code 60001; only the
                    // message differs.
                    CertificateUploadResult.FAILED -> {
                        notifyPaymentError(session, 60001, "上传凭证失败")
                    }

                    else -> {}
                }
            },
            onError = { error ->
                XDLogger.e("handleActivePurchase failed: ${error.detailMsg}")
                notifyPaymentError(
                    session,
                    60001,
                    "上传凭证失败:${error.detailMsg}",
                )
            },
        )
    }

    /**
     * 处理会话外的购买（无用户会话）。
     *
     * 主要职责：
     * 1. 上送凭证并等待履约确认；
     * 2. 对上送结果记录日志，不做回调；
     * 3. 不重置会话，也不触发购买成功埋点。
     *
     * @param purchase Google Play 返回的最新购买记录。
     * @param trace 支付日志追踪上下文。
     */
    fun handleBackgroundPurchase(purchase: Purchase, trace: PaymentLogTrace) {
        trace.tradeNo = purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
        trace.bankTradeNo = purchase.orderId ?: ""
        // Each result here only produces a log line; there is no callback, toast or reset.
        processUploadCertificate(
            purchase = purchase,
            session = null,
            trace = trace,
            onResult = { actualState ->
                when (actualState) {
                    CertificateUploadResult.SUCCESS -> {
                        XDLogger.i("upload purchase certificate success outside the payment process.")
                    }

                    CertificateUploadResult.PROCESSING -> {
                        XDLogger.i("upload purchase certificate is processing outside the payment process.")
                    }

                    CertificateUploadResult.FAILED -> {
                        XDLogger.w("delayed purchase fulfillment failed, for productId: ${purchase.products.firstOrNull()}")
                    }

                    else -> {}
                }
            },
            onError = { error ->
                XDLogger.e("handleBackgroundPurchase failed: ${error.detailMsg}")
            },
        )
    }

    /**
     * 统一执行凭证上送处理链路。
     *
     * 主要职责：
     * 1. 确保 onResult 与 onError 在主线程执行，避免 UI/SDK 回调线程安全问题；
     * 2. 屏蔽“主动支付/后台支付”在请求组装细节上的差异，收敛为统一订阅入口。
     *
     * 网络细节：
     * 1. 网络请求发生在 IO 线程池，通过 ioToMain 切回主线程后再消费结果；
     * 2. onError 只表达错误归类，具体日志口径由外层分支决定，保持行为可控。
     *
     * @param purchase Google Play 返回的最新购买记录。
     * @param session 当前支付会话快照；为空表示后台处理。
     * @param trace 支付日志追踪上下文。
     * @param onResult 凭证上送结果回调，线程模型已切主线程。
     * @param onError 凭证上送异常回调，线程模型已切主线程。
     */
    private fun processUploadCertificate(
        purchase: Purchase,
        session: PaymentSession?,
        trace: PaymentLogTrace,
        onResult: (CertificateUploadResult) -> Unit,
        onError: (NetworkError) -> Unit,
    ) {
        // ioToMain makes both lambdas, and the notify methods they call, run on the main thread.
        purchaseCertificateProcessor.process(
            purchase,
            session,
            trace,
        ).ioToMain().subscribe(object : NetworkObserver<CertificateUploadResult>() {
            override fun onRequestSuccess(data: CertificateUploadResult) {
                onResult(data)
            }

            override fun onRequestFailure(error: NetworkError) {
                onError(error)
            }
        })
    }

    /**
     * True only when the session's non-empty productId appears among the purchase's products. For
     * example, session "a" with products ["b","a"] is true, and an empty session id is always
     * false.
     */
    private fun isSessionProductMatched(purchase: Purchase, session: PaymentSession): Boolean {
        val sessionProductId = session.productId
        return sessionProductId.isNotEmpty() && purchase.products.any { purchaseProductId ->
            purchaseProductId == sessionProductId
        }
    }

    /**
     * Steps run in this order: dismiss loading, callback, reset, then toast. The reset runs even
     * when session is null, and the toast is skipped when there is no activity or it is not alive.
     */
    fun notifyPaymentSuccess(session: PaymentSession?, shouldResetSession: Boolean = true) {
        LoadingManager.dismissLoading()
        session?.paymentCallback?.onSuccess(Unit)
        if (shouldResetSession) {
            resetSession.invoke()
        }
        session?.activity?.takeIf {
            ActivityUtils.isActivityAlive(it)
        }?.let {
            ToastUtils.showShort(it, Res.getStringValue(it, "tds_pay_success"))
        }
    }

    /**
     * Uses the same order as notifyPaymentSuccess, with the failure logged last under the
     * session's trace or null.
     */
    fun notifyPaymentError(session: PaymentSession?, code: Int, message: String, shouldResetSession: Boolean = true) {
        LoadingManager.dismissLoading()
        session?.paymentCallback?.onError(XDGError(code, message))
        if (shouldResetSession) {
            resetSession.invoke()
        }
        session?.activity?.takeIf {
            ActivityUtils.isActivityAlive(it)
        }?.let {
            // The toast text is chosen by code, not by message, so the detailed message reaches
            // only the callback and the log.
            val msg = resolveErrorMessage(it, code)
            ToastUtils.showShort(it, msg)
        }
        PaymentLogger.paymentFailed(session?.logTrace, code.toString(), message)
    }

    /**
     * 按错误码映射用户友好的错误提示文案
     */
    private fun resolveErrorMessage(activity: Activity, errorCode: Int): String {
        // 60001 and any unmapped code share tds_pay_fail. For example, 60040 gives
        // tds_pay_net_fail and 12345 gives tds_pay_fail.
        return when (errorCode) {
            60010 -> {
                Res.getStringValue(activity, "tds_pay_cancel")
            }

            60040 -> {
                Res.getStringValue(activity, "tds_pay_net_fail")
            }

            60001 -> {
                Res.getStringValue(activity, "tds_pay_fail")
            }

            63002 -> {
                Res.getStringValue(activity, "tds_purchase_processing")
            }

            // 其他错误码
            else -> Res.getStringValue(activity, "tds_pay_fail")
        }
    }
}
