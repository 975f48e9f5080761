/*
 * Engine bridge service declaration named XDGBridgeAccount: login, logout, user status, the
 * account screens and the third-party tokens, under the names in their BridgeMethod annotations.
 */
package com.xd.sdk.account.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONObject

/**
 * Exposes the account calls to the engine under the service name XDGBridgeAccount. Each method and
 * parameter is named by the string in its annotation, not by its Kotlin name. Results go back
 * through IBridgeCallback instead of the plain function callbacks that Account uses.
 */
@BridgeService("XDGBridgeAccount")
interface BridgeAccount : IBridgeService {
    @BridgeMethod("addUserStatusChangeCallback")
    fun addUserStatusChangeCallback(callback: IBridgeCallback?)

    /**
     * The engine sends the login type under the key "loginType".
     */
    @BridgeMethod("loginByType")
    fun loginByType(activity: Activity?, @BridgeParam("loginType") loginType: String?, callback: IBridgeCallback?)

    @BridgeMethod("logout")
    fun logout(activity: Activity?)

    @BridgeMethod("openUserCenter")
    fun openUserCenter(activity: Activity?)

    /**
     * The JSON parameter's key is "openUserDashboard", the same as the method's own name.
     */
    @BridgeMethod("openUserDashboard")
    fun openUserDashboard(activity: Activity?, @BridgeParam("openUserDashboard") paramsJson: JSONObject?)

    @BridgeMethod("openAccountDeletion")
    fun openAccountDeletion(activity: Activity?)

    /**
     * Reads its type from the same "loginType" key as loginByType.
     */
    @BridgeMethod("bindByType")
    fun bindByType(activity: Activity?, @BridgeParam("loginType") loginTypeName: String?, callback: IBridgeCallback?)

    /**
     * roleInfo arrives as a JSON object, while params arrives as a JSON string that is parsed
     * later.
     */
    @BridgeMethod("openCustomerService")
    fun openCustomerService(
        activity: Activity?,
        @BridgeParam("roleInfo") roleInfoJson: JSONObject?,
        @BridgeParam("path") path: String?,
        @BridgeParam("params") paramsJsonStr: String?
    )

    @BridgeMethod("updateThirdPlatformTokenWithCallback")
    fun updateThirdPlatformTokenWithCallback(callback: IBridgeCallback?)

    /**
     * Only the type and a callback are needed; no activity is taken.
     */
    @BridgeMethod("isTokenActiveWithType")
    fun isTokenActiveWithType(@BridgeParam("loginType") loginTypeName: String?, callback: IBridgeCallback?)
}
