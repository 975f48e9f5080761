/*
 * Implements Google Play payments by adapting the SDK's callback types to BillingPaymentManager,
 * which performs the queries and purchases. Product queries map each GoogleProductDetails to an
 * XDGProductInfo. Purchases validate the params, log a Google trace, show loading and report an
 * order built from the request. Pending-purchase queries and handling forward to the manager's
 * promotion-purchase calls. The callbacks wrapping purchases and pending-purchase handling dismiss
 * the loading indicator before passing their result on.
 */
package com.xd.sdk.payment.global

import android.app.Activity

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.IPaymentFeatures
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.GoogleProductDetails
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo
import com.xd.sdk.payment.global.internal.BillingOrderContext
import com.xd.sdk.payment.impl.BasePayment

/**
 * Google 支付功能实现类
 * 实现商品查询、应用内支付和待处理订单功能
 */
class GooglePaymentFeatures : BasePayment(), IPaymentFeatures {

    /**
     * 通过商品ID查询商品信息
     * @param productIds 商品ID列表
     * @param callback 结果回调
     */
    override fun queryWithProductIds(productIds: List<String>, callback: PaymentResultCallback<List<XDGProductInfo>>) {
        // 将 Google 商品详情转换为 XDGProductInfo
        val mappedCallback = object : PaymentResultCallback<List<GoogleProductDetails>> {
            override fun onSuccess(data: List<GoogleProductDetails>) {
                // Output keeps the input order; the price is taken from the first one-time
                // purchase offer, and a product without such an offer gets an empty price string.
                val productInfos = data.map { productDetails ->
                    XDGProductInfo(
                        productDetails.productId,
                        productDetails.oneTimePurchaseOfferDetailsList.firstOrNull()?.formattedPrice ?: "",
                        productDetails.name,
                        productDetails.description
                    )
                }
                callback.onSuccess(productInfos)
            }
            
            // Errors pass through unchanged; no loading indicator is shown on this path, so none
            // is dismissed.
            override fun onError(xdgError: XDGError) {
                callback.onError(xdgError)
            }
        }
        BillingPaymentManager.queryWithProductIds(productIds, mappedCallback)
    }

    /**
     * 应用内支付
     * @param activity 触发支付的activity
     * @param paymentParams 订单参数
     * @param callback 结果回调
     */
    override fun payWithParams(activity: Activity, paymentParams: XDGPaymentParams, callback: PaymentResultCallback<XDGOrderInfo>) {
        // 1. 参数校验（必须最先执行）
        when (val paymentResult = validatePayment(activity, paymentParams)) {
            is XDResult.Failure -> {
                // 2. 参数校验失败直接返回
                callback.onError(paymentResult.error)
            }

            is XDResult.Success -> {
                // 3. 参数校验通过，继续执行支付流程
                
                // 4. 发起应用内支付
                val logTrace = PaymentLogTrace.google(paymentParams.productId).also {
                    // The request is logged as soon as the trace is created, before loading is
                    // shown, and the trace is then passed to startPaymentProcess; unlike the web
                    // flow it is not set as an active trace.
                    trace -> PaymentLogger.logPaymentRequest(trace)
                }
                showLoading(activity)
                val resultOrderInfo = XDGOrderInfo(
                    paymentParams.gameOrderId,
                    paymentParams.productId,
                    paymentParams.serverId,
                    paymentParams.roleId,
                    paymentParams.ext
                )
                // The manager's success payload is discarded: the caller always receives the order
                // assembled from the request fields, and loading is dismissed first on either
                // outcome.
                val mappedCallback = object : PaymentResultCallback<Any> {
                    override fun onSuccess(data: Any) {
                        LoadingManager.dismissLoading()
                        callback.onSuccess(resultOrderInfo)
                    }
                    
                    override fun onError(xdgError: XDGError) {
                        LoadingManager.dismissLoading()
                        callback.onError(xdgError)
                    }
                }
                // The order context is built from the same params that just passed validation.
                BillingPaymentManager.startPaymentProcess(activity, BillingOrderContext.fromPaymentParams(paymentParams), logTrace, mappedCallback)
            }
        }
    }

    /**
     * 查询待处理订单
     * @param callback 结果回调
     */
    override fun queryPendingPurchases(callback: PaymentResultCallback<List<XDGPendingPurchase>>) {
        // The callback is handed straight through, so the pending list or error reaches the caller
        // unchanged and no loading indicator is involved.
        BillingPaymentManager.queryPromotionPurchases(callback = callback)
    }

    /**
     * 处理待处理订单
     * @param activity 触发支付的activity
     * @param paymentParams 订单参数
     * @param callback 结果回调
     */
    override fun handlePendingPurchase(activity: Activity, paymentParams: XDGPaymentParams, callback: PaymentResultCallback<Any>) {
        // No validation or showLoading happens in this method; the restore trace goes to the
        // manager, and both callback paths dismiss loading before forwarding the manager's data or
        // error unchanged.
        val logTrace = PaymentLogTrace.googleRestore(paymentParams.productId)
        val mappedCallback = object : PaymentResultCallback<Any> {
            override fun onSuccess(data: Any) {
                LoadingManager.dismissLoading()
                callback.onSuccess(data)
            }
            
            override fun onError(xdgError: XDGError) {
                LoadingManager.dismissLoading()
                callback.onError(xdgError)
            }
        }
        BillingPaymentManager.handlePromotionPurchases(activity, paymentParams, logTrace, mappedCallback)
    }
}
