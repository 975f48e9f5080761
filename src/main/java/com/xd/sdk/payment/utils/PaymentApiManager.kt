/*
 * Sits in front of the PaymentApi service and adds payment analytics to each call. Order creation,
 * channel pre-check, certificate upload and the third-party check each log a start event through
 * PaymentLogger. They then log success or failure in their doOnNext/doOnSuccess and doOnError
 * hooks and put the trade number on the optional trace when one arrives. The query methods pass
 * requests straight through and add only the app id, the user id or the joined product ids. One
 * lazily built service instance is shared by every call.
 */
package com.xd.sdk.payment.utils

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.data.dto.response.RepayOrdersResponse
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.OrderStatusData
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.entities.SubmitOrderResult
import com.xd.sdk.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.service.PaymentApi
import io.reactivex.Observable
import io.reactivex.Single
import kotlin.LazyThreadSafetyMode
import retrofit2.Response

object PaymentApiManager {

    /**
     * The synchronized lazy delegate makes the first caller, on any thread, build the service
     * through createPaymentApi; every later call reuses that instance.
     */
    private val paymentApi: PaymentApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        createPaymentApi()
    }

    @JvmStatic
    fun createOrder(params: ScanQRCodeCheckPayParams, trace: PaymentLogTrace?): Observable<Response<CheckPayResult>> {
        // This start event is logged when the method is called, not on subscription, while the
        // hooks below fire once per subscription.
        PaymentLogger.createOrder(trace)
        return paymentApi.createScanQRCodeOrder(params).toObservable()
            .doOnNext {
                val checkPayResult = it.body()
                // A successful HTTP response still counts as a failure, logged with code -1, when
                // the body is null or its payUrl is null or empty.
                if (!it.isSuccessful || checkPayResult?.payUrl.isNullOrEmpty()) {
                    PaymentLogger.orderCreateFailed(trace, "-1", "error create internal order, payUrl is null or empty")
                } else {
                    // The trade number goes onto the trace before the success event is logged, so
                    // the trace already holds it when orderCreateSuccess receives it.
                    trace?.tradeNo = checkPayResult?.tradeNo ?: ""
                    PaymentLogger.orderCreateSuccess(trace)
                }
            }.doOnError {
                XDLogger.e("createOrder error: $it")
                val errorCode: String
                val errorMsg: String?
                if (it is XDGError) {
                    errorCode = it.code.toString()
                    errorMsg = it.detailDebugMsg
                } else {
                    errorCode = "-1"
                    errorMsg = it.message
                }
                PaymentLogger.orderCreateFailed(trace, errorCode, errorMsg)
            }
    }

    @JvmStatic
    fun queryOrderStatus(tradeNo: String): Observable<OrderStatusData> {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        // A missing config gives an empty appId, and the request is still sent.
        val appId = xdConfig?.appId.orEmpty()
        return paymentApi.queryScanQRCodeOrderStatus(appId, tradeNo).toObservable()
    }

    /**
     * 查询sku信息
     */
    @JvmStatic
    fun queryGameProductSkuInfo(productIds: List<String>?, region: String?): Observable<List<ProductSkuInfo>> =
        paymentApi.queryGameProductSkuInfo(productIds.toQueryString(), region).toObservable()

    @JvmStatic
    fun queryRepayOrders(): Single<RepayOrdersResponse> {
        val userId = GlobalUserStore.currentXDUser?.id
        // With no logged-in user id, no request is made and the Single fails at once with XDGError
        // 60001.
        return if (!userId.isNullOrEmpty()) {
            paymentApi.fetchRepayOrders(userId)
        } else {
            Single.error(XDGError(60001, "please login first"))
        }
    }

    /**
     * 查询sku信息
     */
    @JvmStatic
    fun queryGameProductSkuInfoV2(productIds: List<String>?): Single<List<ProductSkuInfo>> =
        paymentApi.queryGameProductSkuInfoV2(productIds.toQueryString())

    @JvmStatic
    fun channelPreCheck(params: ChannelPreCheckParams, trace: PaymentLogTrace?): Single<ChannelPreCheckConfig> {
        PaymentLogger.channelPreCheck(trace)
        // A config with no url is logged as a failed pre-check but is still passed on to the
        // subscriber; only a non-empty url logs the web page opening.
        return paymentApi.channelPreCheck(params).doOnSuccess {
            if (it.url.isNullOrEmpty()) {
                PaymentLogger.channelPreCheckFailed(trace, "url is null or empty.")
            } else {
                PaymentLogger.openChannelPreCheckWeb(trace)
            }
        }.doOnError { e: Throwable ->
            PaymentLogger.channelPreCheckFailed(trace, e.message)
        }
    }

    @JvmStatic
    fun createInternalOrder(params: CheckPayParams, trace: PaymentLogTrace?): Single<CheckPayResult> {
        PaymentLogger.createOrder(trace)
        return paymentApi.createInternalOrder(params).doOnSuccess { checkPayResult: CheckPayResult? ->
            checkPayResult?.let {
                // The tradeNo is recorded whenever a result exists, even when the order is then
                // judged a failure.
                trace?.tradeNo = it.tradeNo.orEmpty()
            }
            if (isInternalOrderSuccess(checkPayResult)) {
                PaymentLogger.orderCreateSuccess(trace)
            } else {
                PaymentLogger.orderCreateFailed(trace, "-1", getInternalOrderFailureReason(checkPayResult))
            }
        }.doOnError {
            XDLogger.e("createInternalOrder error: $it")
            val errorCode: String
            val errorMsg: String?
            if (it is XDGError) {
                errorCode = it.code.toString()
                errorMsg = it.detailDebugMsg
            } else {
                errorCode = "-1"
                errorMsg = it.message
            }
            PaymentLogger.orderCreateFailed(trace, errorCode, errorMsg)
        }
    }

    @JvmStatic
    fun uploadPayCertificate(params: UploadCertificateParams, trace: PaymentLogTrace?): Single<SubmitOrderResult> {
        PaymentLogger.uploadPurchaseToken(trace, params.productId, params.tradeNo, params.bankTradeNo)
        return paymentApi.uploadPayCertificate(params).doOnSuccess {
            // When isSuccess is false, a failure with code -1 is logged, but the result still
            // reaches the subscriber unchanged.
            if (it.isSuccess) {
                PaymentLogger.uploadPurchaseTokenSuccess(trace, params.productId, params.tradeNo, params.bankTradeNo)
            } else {
                PaymentLogger.uploadPurchaseTokenFailed(trace, params.productId, params.tradeNo, params.bankTradeNo, "-1", "submitOrderResult isSuccess false")
            }

        }.doOnError {
            XDLogger.e("uploadPayCertificate error: $it")
            val errorCode: String
            val errorMsg: String
            if (it is XDGError) {
                errorCode = it.code.toString()
                errorMsg = it.detailDebugMsg
            } else {
                errorCode = "-1"
                // Unlike the other error hooks, errorMsg is never null here and falls back to
                // "unknown error".
                errorMsg = it.message ?: "unknown error"
            }
            PaymentLogger.uploadPurchaseTokenFailed(trace, params.productId, params.tradeNo, params.bankTradeNo, errorCode, errorMsg)
        }
    }

    @JvmStatic
    fun checkGoogleThirdPartyStatus(params: CheckGoogleThirdPartyParams, trace: PaymentLogTrace?): Single<GoogleThirdPartyConfig> {
        PaymentLogger.checkThird(trace)
        // As in channelPreCheck, a response with no url is logged as a failure but is still
        // emitted.
        return paymentApi.checkGoogleThirdPartyStatus(params).doOnSuccess {
            if (it.url.isNullOrEmpty()) {
                PaymentLogger.checkThirdFailed(trace, "url is null or empty.")
            } else {
                PaymentLogger.openWeb(trace)
            }
        }.doOnError { e: Throwable ->
            PaymentLogger.checkThirdFailed(trace, e.message)
        }
    }

    /**
     * Null and empty lists both become an empty string; a list of a and b becomes "a,b".
     */
    private fun List<String>?.toQueryString(): String =
        if (!this.isNullOrEmpty()) joinToString(",") else ""

    /**
     * In the CN region an order needs a non-empty payUrl, elsewhere a non-empty tradeNo; a null
     * result is always a failure.
     */
    private fun isInternalOrderSuccess(checkPayResult: CheckPayResult?): Boolean =
        if (checkPayResult != null) {
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                !checkPayResult.payUrl.isNullOrEmpty()
            } else {
                !checkPayResult.tradeNo.isNullOrEmpty()
            }
        } else {
            false
        }

    /**
     * The reason text follows the same region branch as isInternalOrderSuccess, so the two
     * functions must change together.
     */
    private fun getInternalOrderFailureReason(checkPayResult: CheckPayResult?): String =
        if (checkPayResult == null) {
            "create internal order, checkPayResult is null"
        } else {
            if (XDConfigManager.getInstance().isRegionTypeCN) {
                "create internal order, payUrl is null or empty"
            } else {
                "create internal order, tradeNo is null or empty"
            }
        }

}
