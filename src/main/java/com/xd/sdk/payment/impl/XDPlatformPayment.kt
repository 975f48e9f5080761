/*
 * The payment of the SDK's own platform (CN native checkout and web pay). Products are looked up
 * on the payment server; pending purchases are the player's repay orders there, and handling one
 * pays it again through this implementation's own payWithParams.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.ioToMain
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.payment.IPaymentFeatures
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo
import com.xd.sdk.payment.utils.PaymentApiManager
import io.reactivex.observers.DisposableSingleObserver
import java.io.IOException

/**
 * Serves product lookup, pending purchases and repay from the SDK's payment server. Each query
 * maps the server's rows into the public entities, with missing strings made empty, and reports
 * the list or a mapped XDGError through resultObserver. handlePendingPurchase chains two steps: it
 * reads the pending list, picks the entry that matches the request's token, and builds new params
 * for payWithParams.
 */
abstract class XDPlatformPayment : BasePayment(), IPaymentFeatures {

    /**
     * Uses the v2 SKU query, which takes no region; each SKU becomes id, sale price, name and
     * description, with nulls turned into empty strings.
     */
    override fun queryWithProductIds(productIds: List<String>, callback: PaymentResultCallback<List<XDGProductInfo>>) {
        PaymentApiManager.queryGameProductSkuInfoV2(productIds)
            .map { list ->
                list.map { XDGProductInfo(it.productId.orEmpty(), it.salePrice.orEmpty(), it.productSkuName.orEmpty(), it.description.orEmpty()) }
            }
            .ioToMain()
            .subscribe(resultObserver(callback))
    }

    /**
     * A response with no list gives an empty list to onSuccess, not an error; each repay order's
     * goods id, order id and quantity fill one pending purchase.
     */
    override fun queryPendingPurchases(callback: PaymentResultCallback<List<XDGPendingPurchase>>) {
        PaymentApiManager.queryRepayOrders()
            .map { response ->
                response.list.orEmpty().map { XDGPendingPurchase(it.xdGoodsId.orEmpty(), it.xdOrderId.orEmpty(), it.quantity) }
            }
            .ioToMain()
            .subscribe(resultObserver(callback))
    }

    override fun handlePendingPurchase(activity: Activity, paymentParams: XDGPaymentParams, callback: PaymentResultCallback<Any>) {
        queryPendingPurchases(object : PaymentResultCallback<List<XDGPendingPurchase>> {
            override fun onSuccess(data: List<XDGPendingPurchase>) {
                // The first pending purchase whose token equals the request's pendingPurchaseToken
                // is used; later duplicates are ignored.
                val pending = data.firstOrNull { it.purchaseToken == paymentParams.pendingPurchaseToken }
                // A token missing from the server's list ends with code 60001, and no pay is
                // started.
                if (pending == null) {
                    callback.onError(XDGError(60001, "no pending purchase for token: ${paymentParams.pendingPurchaseToken}"))
                    return
                }
                // The pending token serves as both the game order id and the pending token, and
                // the product comes from the server's record; role, server and ext come from the
                // caller.
                val repayParams = XDGPaymentParams.newBuilder()
                    .setGameOrderId(pending.purchaseToken)
                    .setProductId(pending.productId)
                    .setRoleId(paymentParams.roleId)
                    .setServerId(paymentParams.serverId)
                    .setExt(paymentParams.ext)
                    .setPendingPurchaseToken(pending.purchaseToken)
                    .build()
                // The XDGOrderInfo is passed on as Any, so the caller's callback receives the
                // order info on success.
                payWithParams(activity, repayParams, object : PaymentResultCallback<XDGOrderInfo> {
                    override fun onSuccess(data: XDGOrderInfo) = callback.onSuccess(data)

                    override fun onError(xdgError: XDGError) = callback.onError(xdgError)
                })
            }

            // A failed pending query reaches the caller unchanged.
            override fun onError(xdgError: XDGError) = callback.onError(xdgError)
        })
    }

    /**
     * The query parameters of the web pay page: who pays which product for which order.
     */
    fun generateWebPaymentParams(activity: Activity, paymentParams: XDGPaymentParams): MutableMap<String, String> =
        mutableMapOf(
            "appId" to XDConfigManager.getInstance().xdConfig?.appId.orEmpty(),
            "userId" to GlobalUserStore.currentXDUser?.id.orEmpty(),
            "productId" to paymentParams.productId,
            "gameOrderId" to paymentParams.gameOrderId,
            "roleId" to paymentParams.roleId,
            "serverId" to paymentParams.serverId,
            "ext" to paymentParams.ext,
            "region" to EnvHelper.getTargetCountryOrRegion().orEmpty(),
            "lang" to Res.getLang(),
            "platform" to "Android"
        )

    /**
     * Adapts a Single's result to a PaymentResultCallback, so both queries above report the same
     * way.
     */
    private fun <T : Any> resultObserver(callback: PaymentResultCallback<T>) = object : DisposableSingleObserver<T>() {
        override fun onSuccess(data: T) = callback.onSuccess(data)

        // An error that is already an XDGError passes through; an IOException becomes code 60040;
        // anything else gets UNKNOWN_CODE; each keeps the throwable's message.
        override fun onError(e: Throwable) = callback.onError(
            when (e) {
                is XDGError -> e
                is IOException -> XDGError(60040, e.message)
                else -> XDGError(XDGError.UNKNOWN_CODE, e.message)
            }
        )
    }
}
