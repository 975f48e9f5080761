/*
 * Callback-based contract for payment calls that arrive from the engine bridge, with each result
 * delivered as a JSON string.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import org.json.JSONObject

interface Payment {

    fun queryWithProductIds(productIds: Array<String>, callback: ((String) -> Unit)?)

    fun payWithParams(activity: Activity, paramsJson: JSONObject, callback: ((String) -> Unit)?)

    fun queryPendingPurchases(callback: ((String) -> Unit)?)

    fun handlePendingTransaction(activity: Activity, paramsJson: JSONObject, callback: ((String) -> Unit)?)
}
