/*
 * The platform payment's shared steps: the SKU lookup, the pay-app route of the CN checkout
 * (create the order, hand it to the pay app's task, report its response code) and the result
 * screen shown when a checkout ends.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.intl.payment.constant.Constants
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.ActivityUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.api.PayDetailsParams
import com.xd.sdk.payment.callback.LegacyPaymentCallback
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.ui.PaymentResultDialog
import com.xd.sdk.payment.utils.PaymentApiManager
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Holds the platform payment's shared steps behind one lazily built instance, plus a static
 * builder for the server's order request that the scan route in CNPaymentComponent reuses. In a
 * pay-app checkout, the order the server creates goes straight into the CNNativePayTask's pay, and
 * what that yields reaches the LegacyPaymentCallback on the main thread. showPurchaseResult stands
 * apart: it turns a final result code into a result dialog.
 */
class TDSGlobalPaymentComponent private constructor() {

    companion object {
        /**
         * Built on the first getInstance call and kept after that; with the private constructor,
         * this is the only instance.
         */
        private val component by lazy { TDSGlobalPaymentComponent() }

        @JvmStatic
        fun getInstance() = component

        /**
         * The order the server is asked to create for a checkout through one channel.
         */
        @JvmStatic
        fun buildCheckPayParams(params: PayDetailsParams?, skuInfo: ProductSkuInfo?, channel: PayChannelTypeBean) = CheckPayParams(
            XDConfigManager.getInstance().xdConfig?.appId.orEmpty(),
            GlobalUserStore.currentXDUser?.id.orEmpty(),
            params?.gameOrderId.orEmpty(),
            params?.productId.orEmpty(),
            params?.roleId.orEmpty(),
            params?.serverId.orEmpty(),
            params?.ext.orEmpty(),
            skuInfo?.salePrice.orEmpty(),
            channel.channelType,
            Constants.PLATFORM.ANDROID
        )
    }

    /**
     * Passes the ids and region straight to the API manager, with no caching or filtering here.
     */
    fun queryGameProductSkuInfo(productIds: List<String>, region: String?): Observable<List<ProductSkuInfo>> =
        PaymentApiManager.queryGameProductSkuInfo(productIds, region)

    fun startCNNativePayProcess(
        activity: Activity?,
        task: CNNativePayTask,
        params: PayDetailsParams?,
        skuInfo: ProductSkuInfo?,
        trace: PaymentLogTrace?,
        callback: LegacyPaymentCallback<Any>?
    ) {
        // Without an activity nothing happens, and the callback is never called.
        activity ?: return
        // The channel is saved as the last one chosen before any request, so even a checkout that
        // fails updates it.
        LocalCacheManager.setLastUserSelectedPayType(task.channel.channelName)
        activity.showLoading()
        // The order request and the task's pay form one chain: the created CheckPayResult goes
        // straight into task.pay, and a failure in either step lands in onError below.
        PaymentApiManager.createInternalOrder(buildCheckPayParams(params, skuInfo, task.channel), trace)
            .flatMap { task.pay(activity, it, trace) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<LegacyPaymentResult>() {
                override fun onSuccess(result: LegacyPaymentResult) {
                    LoadingManager.dismissLoading()
                    // Only an OK result carries the task's purchase event; a cancel or a
                    // processing result reports null data.
                    val data = if (result.code == Constants.PaymentResponseCode.OK) task.purchaseEventParametersBean else null
                    callback?.onPaymentCallbackReal(result, data)
                }

                // Any throwable, whether from creating the order or from the task (such as a
                // failed certificate upload request), becomes ORDER_ERROR with the throwable's
                // message.
                override fun onError(e: Throwable) {
                    LoadingManager.dismissLoading()
                    XDLogger.e("native pay failed: $e")
                    callback?.onPaymentCallbackReal(LegacyPaymentResult(Constants.PaymentResponseCode.ORDER_ERROR, e.message), null)
                }
            })
    }

    /**
     * The result screen for a mapped checkout result code.
     */
    fun showPurchaseResult(activity: Activity, result: LegacyPaymentResult, data: Any?, trace: PaymentLogTrace?) {
        // The log comes before the alive check, so a result for a closed screen still leaves a log
        // line.
        XDLogger.i("purchase result ${result.code} ${result.debugMessage} for ${trace?.productId}")
        if (!ActivityUtils.isActivityAlive(activity)) return
        // Codes map to string resource names, for example 63002 to tds_purchase_processing; any
        // code not listed falls to tds_pay_fail.
        val name = when (result.code) {
            60000 -> "tds_pay_success"
            60010 -> "tds_pay_cancel"
            60040 -> "tds_pay_net_fail"
            63002 -> "tds_purchase_processing"
            else -> "tds_pay_fail"
        }
        // The debug message is the detail line, or an empty string when it is null.
        PaymentResultDialog.newInstance(Res.getStringValue(activity, name), result.debugMessage.orEmpty())
            .show(activity.fragmentManager, PaymentResultDialog.TAG)
    }
}
