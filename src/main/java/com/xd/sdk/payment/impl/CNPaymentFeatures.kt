/*
 * Runs the native payment flow as a chain of asynchronous steps, each handing its arguments to the
 * next. The steps are: validate the request, fetch the product SKU, check the player's spending
 * limit against the price in fen, and run a channel pre-check. The flow then ends in one of three
 * places: a pre-check web page, web payment in sandbox or cloud runs, or the native checkout
 * dialog. Requests run on the IO scheduler and are observed on the main thread, where loading is
 * shown before a request and dismissed in both outcomes. One PaymentLogTrace created after
 * validation travels through every step, so each outcome is logged against it.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.entities.ADsPurchaseBean
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.WeChatUtils
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.analytics.PaymentLogger
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckExtraParams
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams
import com.xd.sdk.payment.data.dto.request.ChannelPreCheckUrlParams
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.LegacyOrderInfo
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.global.ChromeCustomTabPaymentFeatures as CNWebPaymentFeatures
import com.xd.intl.payment.ui.DialogCNNativeChoosePay as CheckoutDialog
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

/**
 * Holds no state of its own, so every call carries its activity, params, trace and callback down
 * the whole chain, and concurrent payments never share data here.
 */
class CNPaymentFeatures : XDPlatformPayment() {

    override fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        val validation = validatePayment(activity, paymentParams)

        // A failed validation goes straight to the caller's error callback, with no trace created
        // and no request logged.
        if (validation is XDResult.Failure) {
            callback.onError(validation.error)
        }

        // A trace is created and the request logged only after validation succeeds, so failed
        // validations never appear in payment logs.
        if (validation is XDResult.Success) {
            val trace = PaymentLogTrace.nativePay(productId = paymentParams.productId)
            PaymentLogger.logPaymentRequest(trace)
            startPaymentFlow(activity, paymentParams, trace, callback)
        }
    }

    // ─── 支付流程入口：查询 SKU → 校验限额 → 渠道预校验 → 展示收银台 ───

    private fun startPaymentFlow(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        // Every payment starts with the SKU lookup; the later steps are reached only through its
        // success path.
        fetchProductSkuInfo(activity, paymentParams, trace, callback)
    }

    private fun fetchProductSkuInfo(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        activity.showLoading()
        TDSGlobalPaymentComponent.getInstance()
            .queryGameProductSkuInfo(
                listOf(paymentParams.productId),
                EnvHelper.getTargetCountryOrRegion()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NetRespObserver(object : OnNetReqResultListener<List<ProductSkuInfo>> {
                    override fun onSuccess(productSkuInfoList: List<ProductSkuInfo>) {
                        LoadingManager.dismissLoading()
                        // Only the first entry is used because exactly one productId was queried;
                        // an empty list is reported as error 60001.
                        val productSkuInfo = productSkuInfoList.firstOrNull()
                        if (null == productSkuInfo) {
                            val failedResult =
                                XDGError(
                                    60001,
                                    "query product sku info result is null or empty."
                                )
                            notifyPaymentResult(callback, trace, error = failedResult)
                        } else {
                            checkPaymentLimit(activity, paymentParams, productSkuInfo, trace, callback)
                        }
                    }

                    // Loading is dismissed before reporting, so a network failure never leaves the
                    // spinner on screen.
                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        LoadingManager.dismissLoading()
                        notifyPaymentResult(callback, trace, error = xdgError)
                    }
                })
            )
    }

    // ─── 金额校验（TapSDK 玩家支付限额） ────────────────────

    private fun checkPaymentLimit(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        val priceFen = resolvePriceFen(productSkuInfo.salePrice)
        // A price that resolves to zero or less skips the compliance check and goes straight to
        // the pre-check. This includes a missing or unparsable salePrice, which resolvePriceFen
        // turns into 0.
        if (priceFen <= 0) {
            continueToChannelPreCheck(activity, paymentParams, productSkuInfo, trace, callback)
            return
        }

        // The flow proceeds only on an explicit true. A false result is reported as 63003, and an
        // error inside the check itself is reported as 60001 with the same message.
        TapComplianceHelper.checkPaymentEnable(activity, priceFen)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : DisposableSingleObserver<Boolean>() {
                    override fun onSuccess(result: Boolean) {
                        if (result) {
                            XDLogger.i("check payment enable: allowed")
                            continueToChannelPreCheck(activity, paymentParams, productSkuInfo, trace, callback)
                        } else {
                            XDLogger.i("unexpected result false, checkPaymentLimit failed")
                            val failedResult =
                                XDGError(63003, "Payment failed: price exceed")
                            notifyPaymentResult(callback, trace, error = failedResult)
                        }
                    }

                    override fun onError(e: Throwable) {
                        XDLogger.e("checkPaymentLimit failed: ${e.message}")
                        val failedResult =
                            XDGError(60001, "Payment failed: price exceed")
                        notifyPaymentResult(callback, trace, error = failedResult)
                    }
                }
            )
    }

    // ─── 渠道预校验 ─────────────────────────────────────────

    private fun continueToChannelPreCheck(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        // Loading is shown here and dismissed in both observer branches before any next step opens
        // its own UI.
        activity.showLoading()
        PaymentApiManager.channelPreCheck(
            createChannelPreCheckParams(activity, paymentParams, productSkuInfo, trace),
            trace
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<ChannelPreCheckConfig>() {
                override fun onSuccess(data: ChannelPreCheckConfig) {
                    LoadingManager.dismissLoading()
                    val url = data.url
                    // A non-empty url means the channel wants the player to complete a web page
                    // first; a null or empty url continues to payment directly.
                    if (!url.isNullOrEmpty()) {
                        openChannelPreCheckWeb(activity, url, paymentParams, productSkuInfo, trace, callback)
                    } else {
                        continuePayment(activity, paymentParams, productSkuInfo, trace, callback)
                    }
                }

                override fun onError(e: Throwable) {
                    // Dismissing first matters because continuePayment may open a dialog or web
                    // payment that should not sit under the spinner.
                    LoadingManager.dismissLoading()
                    // 预校验失败不阻断支付，降级到继续支付
                    continuePayment(activity, paymentParams, productSkuInfo, trace, callback)
                }
            })
    }

    // ─── 支付信息收集 → 展示收银台 ──────────────────────────

    private fun openChannelPreCheckWeb(
        activity: Activity,
        url: String,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        val webParams = WebParams.newBuilder()
            .activity(activity)
            .url(url)
            .build()
        // The order info reported on web success is built from the caller's own params, not from
        // anything the page returns.
        val resultOrderInfo = buildResultOrderInfo(paymentParams)
        WebRequest.openWebPage(webParams) { resultCode, bundle ->
            val continuePay = bundle?.get("continuePay") == true
            if (continuePay) {
                continuePayment(activity, paymentParams, productSkuInfo, trace, callback)
                return@openWebPage
            }

            val state = bundle?.get("state") as? String
            // Any state other than the string success, including a null bundle, is reported as a
            // cancellation with code 60010.
            val success = state == "success"
            if (success) {
                XDLogger.i("on channel pre-check pay success")
                notifyPaymentResult(callback, trace, resultOrderInfo)
            } else {
                XDLogger.i("on channel pre-check pay cancel.")
                val cancelResult = XDGError(60010, "用户取消")
                notifyPaymentResult(callback, trace, error = cancelResult)
            }
        }
    }

    private fun continuePayment(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        // Sandbox / Cloud 环境下走 Web 支付，正式环境走原生收银台
        if (isRunInSandboxOrCloud()) {
            // The trace is marked as a web fallback and registered as the active web trace before
            // the handoff. The web path receives the caller's own callback, so its result reaches
            // the caller directly.
            PaymentLogger.fallbackToWebPay(trace)
            PaymentLogger.setActiveWebTrace(trace)
            val webPaymentFeatures = CNWebPaymentFeatures()
            webPaymentFeatures.payWithParams(activity, paymentParams, callback)
            return
        }

        // Outside sandbox and cloud runs, the native checkout dialog is always the last step.
        showCheckoutDialog(activity, paymentParams, productSkuInfo, trace, callback)
    }

    private fun showCheckoutDialog(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
    ) {
        // The order info and legacy callback are built before the dialog because the dialog
        // reports its outcome only through that callback.
        val resultOrderInfo = buildResultOrderInfo(paymentParams)
        val legacyCallback = buildLegacyCallback(activity, paymentParams, trace, callback, resultOrderInfo)
        val dialog = CheckoutDialog.newInstance(
            buildPayDetailsParams(paymentParams),
            productSkuInfo,
            trace,
            legacyCallback
        )
        // The dialog is shown through the activity's platform fragmentManager under the tag
        // CheckoutDialog.
        dialog.show(activity.fragmentManager, "CheckoutDialog")
    }

    // ─── 结果回调 ────────────────────────────────────────────

    private fun buildLegacyCallback(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        trace: PaymentLogTrace,
        callback: PaymentResultCallback<in XDGOrderInfo>,
        resultOrderInfo: XDGOrderInfo,
    ): LegacyPaymentCallback<Any> {
        val legacyCallback = object : LegacyPaymentCallback<Any>() {
            // Code 60000 counts as success. In that case the caller gets the order info directly,
            // without notifyPaymentResult, since completion is logged in the inner callback. A
            // null result becomes an unknown error, and any other code is passed on with its debug
            // message.
            override fun onPaymentCallback(result: LegacyPaymentResult?, data: Any?) {
                if (result == null) {
                    notifyPaymentResult(callback, trace, error = XDGError.unknownError())
                } else if (result.code == 60000) {
                    callback.onSuccess(resultOrderInfo)
                } else {
                    notifyPaymentResult(callback, trace, error = XDGError(result.code, result.debugMessage))
                }
            }
        }

        // The legacy order info is filled from the request fields so the checkout path has the
        // game order identifiers.
        legacyCallback.fillOrderInfo(buildLegacyOrderInfo(paymentParams))
        // Runs for every result code: only 60000 logs completion and the ad purchase event, while
        // the purchase result screen is shown for all codes.
        legacyCallback.setInnerCallBack { result, data ->
            if (result.code == 60000) {
                PaymentLogger.paymentComplete(trace)
                logAdsPurchase(data)
            }
            TDSGlobalPaymentComponent.getInstance().showPurchaseResult(activity, result, data, trace)
        }

        return legacyCallback
    }

    // ─── 辅助方法 ────────────────────────────────────────────

    private fun createChannelPreCheckParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        productSkuInfo: ProductSkuInfo,
        trace: PaymentLogTrace,
    ): ChannelPreCheckParams {
        // The config may be null, in which case an empty appId is sent.
        val xdConfig = XDConfigManager.getInstance().xdConfig

        // Arguments are positional, so their order must match the constructor. An empty country or
        // region is sent as null rather than as an empty string, and the WeChat flag is "1" when
        // the app is installed, "0" otherwise.
        val urlParams = ChannelPreCheckUrlParams(
            paymentParams.gameOrderId,
            paymentParams.ext,
            EnvHelper.getTargetCountryOrRegion()?.ifEmpty { null },
            xdConfig?.appId ?: "",
            Res.getLang(),
            trace.eventSessionId,
            "7.7.0",
            "Android",
            if (WeChatUtils.isWeChatAppInstalled(activity)) "1" else "0",
            "",
            "pt_sandbox_pay"
        )

        // The price is sent in fen as a Long, using the same conversion as the limit check, so a
        // salePrice of "6.00" sends 600.
        val extraParams = ChannelPreCheckExtraParams(
            paymentParams.productId,
            resolvePriceFen(productSkuInfo.salePrice).toLong()
        )

        // The positional order here must match the ChannelPreCheckParams constructor.
        return ChannelPreCheckParams(
            25,
            paymentParams.productId,
            paymentParams.roleId,
            paymentParams.serverId,
            urlParams,
            extraParams
        )
    }

    /**
     * Converts a decimal price to integer fen by multiplying by 100 and truncating the fraction.
     * For example, "12.34" gives 1234 and "0.005" gives 0. A null price becomes "0", and an
     * unparsable string throws inside runCatching and yields 0.
     */
    private fun resolvePriceFen(price: String?): Int {
        return runCatching {
            BigDecimal(price ?: "0")
                .multiply(BigDecimal.valueOf(100))
                .toInt()
        }.getOrDefault(0)
    }

    /**
     * A non-null orderInfo takes precedence and reports success; otherwise the given error, or an
     * unknown error when none is passed, is reported. The logger is always called before the
     * caller's callback, so the log reflects the outcome even if the callback throws.
     */
    private fun notifyPaymentResult(
        callback: PaymentResultCallback<in XDGOrderInfo>,
        trace: PaymentLogTrace,
        orderInfo: XDGOrderInfo? = null,
        error: XDGError? = null,
    ) {
        if (orderInfo != null) {
            PaymentLogger.paymentComplete(trace)
            callback.onSuccess(orderInfo)
        } else {
            val result = error ?: XDGError.unknownError()
            PaymentLogger.paymentFailed(trace, result.code.toString(), result.message)
            callback.onError(result)
        }
    }

    /**
     * Copies the five request fields the checkout dialog needs to describe the order.
     */
    private fun buildPayDetailsParams(paymentParams: XDGPaymentParams): PayDetailsParams {
        return PayDetailsParams.newBuilder()
            .setGameOrderId(paymentParams.gameOrderId)
            .setProductId(paymentParams.productId)
            .setRoleId(paymentParams.roleId)
            .setServerId(paymentParams.serverId)
            .setExt(paymentParams.ext)
            .build()
    }

    /**
     * Rebuilt from the request on every call; the caller receives the same identifiers it sent in.
     */
    private fun buildResultOrderInfo(paymentParams: XDGPaymentParams): XDGOrderInfo {
        return XDGOrderInfo(
            paymentParams.gameOrderId,
            paymentParams.productId,
            paymentParams.serverId,
            paymentParams.roleId,
            paymentParams.ext
        )
    }

    /**
     * Only the request fields are filled; the first string is left empty, the two numeric fields
     * are 0, and the final flag is false.
     */
    private fun buildLegacyOrderInfo(paymentParams: XDGPaymentParams): LegacyOrderInfo {
        return LegacyOrderInfo(
            "",
            paymentParams.productId,
            paymentParams.roleId,
            paymentParams.serverId,
            paymentParams.ext,
            0,
            0,
            paymentParams.gameOrderId,
            false
        )
    }

    private fun logAdsPurchase(data: Any?) {
        // Any other data type is ignored, so results without ad event data log nothing.
        if (data is ADPurchaseEventParamsBean) {
            try {
                val revenue = data.revenue
                // The amount is revenue shifted two decimal places. For example, revenue 12.5
                // gives amount 1250.0 and an integer revenue of 12.
                val amount = BigDecimal.valueOf(revenue).movePointRight(2).toDouble()
                ADsSdkHelper.logPurchaseEvent(
                    ADsPurchaseBean(
                        "",
                        data.productName,
                        data.productID,
                        data.quantity?.toInt() ?: 0,
                        data.paymentChannel,
                        data.currency,
                        true,
                        revenue.toInt(),
                        revenue,
                        amount
                    )
                )
            } catch (throwable: Throwable) {
                // Any failure while building or sending the ad event is only logged, so ad
                // tracking can never stop the purchase result from being shown.
                XDLogger.w("ADsSdkHelper logPurchaseEvent error: ${throwable.message}")
            }
        }
    }

    /**
     * Either condition alone is enough to route payment to the web flow in continuePayment.
     */
    private fun isRunInSandboxOrCloud(): Boolean {
        return TapSDKWrapper.isRunInSandbox() || TapSDKWrapper.isRunInCloud()
    }

}
