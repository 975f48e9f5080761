/*
 * Callback-based contract for account calls, with each result delivered as a JSON string.
 */
package com.xd.sdk.account.bridge

import android.app.Activity
import org.json.JSONObject

/**
 * Each callback receives its result as one JSON string. Activities and callbacks may be null
 * throughout. logout and the screen openers give nothing back to the caller.
 */
interface Account {
    fun addUserStatusChangeCallback(callback: ((String) -> Unit)?)

    fun loginByType(activity: Activity?, loginType: String?, callback: ((String) -> Unit)?)

    fun logout(activity: Activity?)

    fun openUserCenter(activity: Activity?)

    fun openUserDashboard(activity: Activity?, paramsJson: JSONObject?)

    fun openAccountDeletion(activity: Activity?)

    fun bindByType(activity: Activity?, loginTypeName: String?, callback: ((String) -> Unit)?)

    fun openCustomerService(activity: Activity?, roleInfoJson: JSONObject?, path: String?, paramsJsonStr: String?)

    fun updateThirdPlatformTokenWithCallback(callback: ((String) -> Unit)?)

    fun isTokenActiveWithType(loginTypeName: String?, callback: ((String) -> Unit)?)
}
