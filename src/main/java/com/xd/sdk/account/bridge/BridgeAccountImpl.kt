package com.xd.sdk.account.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import org.json.JSONObject

/**
 * Adapts the engine-facing BridgeAccount calls onto a single Account, turning each IBridgeCallback
 * into a Kotlin function that forwards the result string to onResult.
 */
class BridgeAccountImpl : BridgeAccount {
    /**
     * Created once per bridge object, so every call on one bridge reaches the same Account and
     * whatever state it keeps.
     */
    private val _impl: Account = AccountImpl()

    override fun addUserStatusChangeCallback(callback: IBridgeCallback?) {
        // A null callback stays null and does not become a no-op lambda, so the Account receives
        // null when the engine passes none.
        _impl.addUserStatusChangeCallback(callback?.let { cb ->
            { result: String -> cb.onResult(result) }
        })
    }

    override fun loginByType(activity: Activity?, loginType: String?, callback: IBridgeCallback?) {
        _impl.loginByType(activity, loginType, callback?.let { cb ->
            { result: String -> cb.onResult(result) }
        })
    }

    /**
     * Calls with no result are forwarded with their arguments unchanged, null included.
     */
    override fun logout(activity: Activity?) {
        _impl.logout(activity)
    }

    override fun openUserCenter(activity: Activity?) {
        _impl.openUserCenter(activity)
    }

    override fun openUserDashboard(activity: Activity?, paramsJson: JSONObject?) {
        _impl.openUserDashboard(activity, paramsJson)
    }

    override fun openAccountDeletion(activity: Activity?) {
        _impl.openAccountDeletion(activity)
    }

    override fun bindByType(activity: Activity?, loginTypeName: String?, callback: IBridgeCallback?) {
        _impl.bindByType(activity, loginTypeName, callback?.let { cb ->
            { result: String -> cb.onResult(result) }
        })
    }

    /**
     * The JSONObject and the raw JSON string are both passed on as given, with no parsing or
     * checking here.
     */
    override fun openCustomerService(activity: Activity?, roleInfoJson: JSONObject?, path: String?, paramsJsonStr: String?) {
        _impl.openCustomerService(activity, roleInfoJson, path, paramsJsonStr)
    }

    override fun updateThirdPlatformTokenWithCallback(callback: IBridgeCallback?) {
        _impl.updateThirdPlatformTokenWithCallback(callback?.let { cb ->
            { result: String -> cb.onResult(result) }
        })
    }

    /**
     * The result string reaches cb.onResult unchanged.
     */
    override fun isTokenActiveWithType(loginTypeName: String?, callback: IBridgeCallback?) {
        _impl.isTokenActiveWithType(loginTypeName, callback?.let { cb ->
            { result: String -> cb.onResult(result) }
        })
    }
}
