/*
 * Declares the payment operations that the game engine can call through the engine bridge,
 * registered under the service name XDGBridgePayment. Each method is bound by its @BridgeMethod
 * name, and its named arguments are mapped through @BridgeParam. Results are returned as strings
 * through an optional IBridgeCallback.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONObject

@BridgeService("XDGBridgePayment")
interface BridgePayment : IBridgeService {

    /**
     * The engine passes the product ids under the key "productIds".
     */
    @BridgeMethod("queryWithProductIds")
    fun queryWithProductIds(
        @BridgeParam("productIds") productIds: Array<String>,
        callback: IBridgeCallback?
    )

    /**
     * 支付参数以JSONObject类型传入
     */
    @BridgeMethod("payWithParams")
    fun payWithParams(
        activity: Activity,
        @BridgeParam("payWithParams") paramsJson: JSONObject,
        callback: IBridgeCallback?
    )

    @BridgeMethod("queryPendingPurchases")
    fun queryPendingPurchases(callback: IBridgeCallback?)

    /**
     * The bridge name handlePendingPurchase maps to this Kotlin method handlePendingTransaction.
     * Its JSON parameters arrive under that same key.
     */
    @BridgeMethod("handlePendingPurchase")
    fun handlePendingTransaction(
        activity: Activity,
        @BridgeParam("handlePendingPurchase") paramsJson: JSONObject,
        callback: IBridgeCallback?
    )
}
