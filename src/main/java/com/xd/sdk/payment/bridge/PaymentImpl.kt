/*
 * Turns bridge requests into XDGPayment calls: the params object's string fields (productId,
 * gameOrderId, roleId, serverId, ext, pendingPurchaseToken) become XDGPaymentParams, and each
 * result becomes a JSON string - the data under its own key, or {"error":{"code":..,"msg":..}}.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.payment.XDGPayment
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import org.json.JSONObject

/**
 * Each method forwards to XDGPayment and wraps the bridge's string callback so it receives JSON;
 * when the callback is null, the result is dropped.
 */
internal class PaymentImpl : Payment {

    override fun queryWithProductIds(productIds: Array<String>, callback: ((String) -> Unit)?) {
        // The success JSON has the form {"productInfos":[...]}.
        XDGPayment.queryWithProductIds(productIds.toList(), jsonCallback("productInfos", callback))
    }

    override fun payWithParams(activity: Activity, paramsJson: JSONObject, callback: ((String) -> Unit)?) {
        XDGPayment.payWithParams(activity, toPaymentParams(paramsJson), jsonCallback("orderInfo", callback))
    }

    override fun queryPendingPurchases(callback: ((String) -> Unit)?) {
        XDGPayment.queryPendingPurchase(jsonCallback("pendingPurchases", callback))
    }

    override fun handlePendingTransaction(activity: Activity, paramsJson: JSONObject, callback: ((String) -> Unit)?) {
        // Success data is wrapped under the key data, as in {"data":...}.
        XDGPayment.handlePendingPurchase(activity, toPaymentParams(paramsJson), jsonCallback("data", callback))
    }

    /**
     * opt returns the raw value, and as? String turns a missing key or any non-string into null;
     * gameOrderId given as the number 123 reaches the builder as null.
     */
    private fun toPaymentParams(json: JSONObject): XDGPaymentParams =
        XDGPaymentParams.newBuilder()
            .setProductId(json.opt("productId") as? String)
            .setGameOrderId(json.opt("gameOrderId") as? String)
            .setRoleId(json.opt("roleId") as? String)
            .setServerId(json.opt("serverId") as? String)
            .setExt(json.opt("ext") as? String)
            .setPendingPurchaseToken(json.opt("pendingPurchaseToken") as? String)
            .build()

    /**
     * The key names the JSON field that holds the success data: key orderInfo with an order gives
     * {"orderInfo":{...}}.
     */
    private fun <T : Any> jsonCallback(key: String, callback: ((String) -> Unit)?) = object : PaymentResultCallback<T> {
        override fun onSuccess(data: T) {
            callback?.invoke(GsonUtils.obj2Json(mapOf(key to data)))
        }

        override fun onError(xdgError: XDGError) {
            // Errors take the same {"error":{"code":..,"msg":..}} shape as EngineBridge's own
            // failures, with the code and message taken from the XDGError.
            callback?.invoke(GsonUtils.obj2Json(mapOf("error" to mapOf("code" to xdgError.code, "msg" to xdgError.message))))
        }
    }
}
