/*
 * Turns bridge requests into the account calls: the login type by its name, the login through
 * LoginModel, logout and user status through UserManager, the tokens through
 * ThirdPartyTokenManager. Each result is a JSON string; an error is
 * {"error":{"code":..,"msg":..}}. The account screens (user center, dashboard, deletion, binding,
 * customer service) are not part of this build: they answer that with an error.
 */
package com.xd.sdk.account.bridge

import android.app.Activity
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.v2.model.LoginModel
import com.xd.sdk.account.utils.ThirdPartyTokenManager
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.tracker.aliyun.CloudLogHelper
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import org.json.JSONObject

internal class AccountImpl : Account {

    override fun addUserStatusChangeCallback(callback: ((String) -> Unit)?) {
        callback ?: return
        UserManager.getInstance().addUserStatusChangeCallback { code, message ->
            callback(GsonUtils.obj2Json(mapOf("code" to code, "message" to message)))
        }
    }

    override fun loginByType(activity: Activity?, loginType: String?, callback: ((String) -> Unit)?) {
        val type = LoginEntriesHelper.getLoginEntryTypeByName(loginType)
            ?: return callback?.invoke(errorJson(XDGError(4098, "unsupported LoginType: $loginType"))) ?: Unit
        CloudLogHelper.tempLoginType = type.getName()
        LoginModel(object : Callback<XDGUser> {
            override fun onCallback(t: XDGUser?, xdgError: XDGError?) {
                callback?.invoke(
                    if (t != null) GsonUtils.obj2Json(mapOf("user" to t))
                    else errorJson(xdgError ?: XDGError.unknownError())
                )
            }
        }).loginByType(activity, type)
    }

    override fun logout(activity: Activity?) {
        UserManager.logout(activity, "logout")
    }

    override fun openUserCenter(activity: Activity?) = notBuilt("openUserCenter", null)

    override fun openUserDashboard(activity: Activity?, paramsJson: JSONObject?) = notBuilt("openUserDashboard", null)

    override fun openAccountDeletion(activity: Activity?) = notBuilt("openAccountDeletion", null)

    override fun bindByType(activity: Activity?, loginTypeName: String?, callback: ((String) -> Unit)?) =
        notBuilt("bindByType", callback)

    override fun openCustomerService(activity: Activity?, roleInfoJson: JSONObject?, path: String?, paramsJsonStr: String?) =
        notBuilt("openCustomerService", null)

    override fun updateThirdPlatformTokenWithCallback(callback: ((String) -> Unit)?) {
        ThirdPartyTokenManager.updateThirdPlatformTokenWithCallback { error ->
            callback?.invoke(if (error == null) GsonUtils.obj2Json(mapOf("success" to true)) else errorJson(error))
        }
    }

    override fun isTokenActiveWithType(loginTypeName: String?, callback: ((String) -> Unit)?) {
        val type = LoginEntriesHelper.getLoginEntryTypeByName(loginTypeName)
            ?: return callback?.invoke(errorJson(XDGError(60001, "unknown login type: $loginTypeName"))) ?: Unit
        callback?.invoke(GsonUtils.obj2Json(mapOf("isTokenActive" to ThirdPartyTokenManager.isTokenActiveWithType(type))))
    }

    private fun notBuilt(call: String, callback: ((String) -> Unit)?) {
        XDLogger.w("$call is not part of this build")
        callback?.invoke(errorJson(XDGError(60001, "$call is not part of this build")))
    }

    private fun errorJson(error: XDGError) =
        GsonUtils.obj2Json(mapOf("error" to mapOf("code" to error.code, "msg" to error.message)))
}
