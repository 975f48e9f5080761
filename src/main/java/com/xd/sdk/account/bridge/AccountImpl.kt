/*
 * Turns bridge requests into the account calls: the login type by its name, the login through
 * LoginModel, logout and user status through UserManager, the tokens through
 * ThirdPartyTokenManager, the account screens (user center, dashboard, deletion, customer
 * service) as their pages, binding through the login's authorization. Each result is a JSON
 * string; an error is {"error":{"code":..,"msg":..}}.
 */
package com.xd.sdk.account.bridge

import android.app.Activity
import android.net.Uri
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.account.v2.domain.LoginTaskFactory
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.account.v2.entity.toQueryParameterMap
import com.xd.intl.account.v2.model.LoginModel
import com.xd.intl.account.v2.ui.AuthFragment
import com.xd.intl.account.v2.ui.userdashboard.UserDashboardActivity
import com.xd.sdk.account.utils.ThirdPartyTokenManager
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.tracker.aliyun.CloudLogHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject

/**
 * Holds no state of its own. Every result or error is serialized with GsonUtils before it reaches
 * the caller's callback.
 */
internal class AccountImpl : Account {

    override fun addUserStatusChangeCallback(callback: ((String) -> Unit)?) {
        // A null callback registers nothing. Otherwise each status change is forwarded as
        // {"code":..,"message":..}; for example, logout below arrives as
        // {"code":2,"message":"logout"}.
        callback ?: return
        UserManager.getInstance().addUserStatusChangeCallback { code, message ->
            callback(GsonUtils.obj2Json(mapOf("code" to code, "message" to message)))
        }
    }

    override fun loginByType(activity: Activity?, loginType: String?, callback: ((String) -> Unit)?) {
        // An unknown name ends the call here with error 4098. The elvis chain returns Unit whether
        // or not a callback was given.
        val type = LoginEntriesHelper.getLoginEntryTypeByName(loginType)
            ?: return callback?.invoke(errorJson(XDGError(4098, "unsupported LoginType: $loginType"))) ?: Unit
        // The type's name is stored on CloudLogHelper before the login starts.
        CloudLogHelper.tempLoginType = type.getName()
        LoginModel(object : Callback<XDGUser> {
            override fun onCallback(t: XDGUser?, xdgError: XDGError?) {
                // A user takes precedence over any error. With t set the reply is {"user":...};
                // otherwise it is the given error, or XDGError.unknownError() if none came.
                callback?.invoke(
                    if (t != null) GsonUtils.obj2Json(mapOf("user" to t))
                    else errorJson(xdgError ?: XDGError.unknownError())
                )
            }
        }).loginByType(activity, type)
    }

    override fun logout(activity: Activity?) {
        // Uses the fixed reason "logout", which the status callbacks then receive as their
        // message.
        UserManager.logout(activity, "logout")
    }

    override fun openUserCenter(activity: Activity?) = openAccountPage(activity, "user-center")

    override fun openUserDashboard(activity: Activity?, paramsJson: JSONObject?) {
        // Without an activity, nothing opens. When params are present, they are read as roleId,
        // roleName and serverId.
        activity ?: return
        UserDashboardActivity.launchActivity(activity, paramsJson?.let { roleInfo(it) })
    }

    override fun openAccountDeletion(activity: Activity?) = openAccountPage(activity, "account-deletion")

    /** Authorizes as the login does, then binds that account to the logged-in user. */
    override fun bindByType(activity: Activity?, loginTypeName: String?, callback: ((String) -> Unit)?) {
        val type = LoginEntriesHelper.getLoginEntryTypeByName(loginTypeName)
        // The type must be known, and LoginTaskFactory must build an auth task for it. An
        // exception from the factory is caught and reported as the same 4098 error as an unknown
        // name.
        val task = type?.let { runCatching { LoginTaskFactory.createAuthTask(it) }.getOrNull() }
            ?: return callback?.invoke(errorJson(XDGError(4098, "unsupported LoginType: $loginTypeName"))) ?: Unit
        // This is checked after the type, so an unsupported type with nobody logged in reports
        // 4098, not 4099.
        if (GlobalUserStore.currentAccessToken == null) return callback?.invoke(errorJson(XDGError(4099, "not logged in"))) ?: Unit
        // The authorization runs in an AuthFragment that is added and committed at once. With a
        // null activity, no fragment is added and no result is delivered.
        activity?.fragmentManager?.beginTransaction()?.add(AuthFragment.newInstance(task, object : AuthFragment.AuthCallback {
            override fun onAuthSuccess(unionToken: UnionToken) {
                // The bind result is observed on the main thread, so the callback runs there on
                // both success and failure.
                AccountApiManager.bind(unionToken).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetworkObserver<Map<String, Any>>() {
                    override fun onRequestSuccess(data: Map<String, Any>) {
                        // The reply is {"success":true,"loginType":name}. The server's data map is
                        // not passed on.
                        callback?.invoke(GsonUtils.obj2Json(mapOf("success" to true, "loginType" to type.getName())))
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        // Network failures keep the code that convert2XDGError gives them instead
                        // of 4098.
                        callback?.invoke(errorJson(convert2XDGError(networkError)))
                    }
                })
            }

            override fun onAuthError(exception: LoginException) {
                // Cancellations and third-party refusals both come back as 4098 with the
                // exception's message, for example "login cancelled".
                callback?.invoke(errorJson(XDGError(4098, exception.message)))
            }
        }), "AuthFragment")?.commitNowAllowingStateLoss()
    }

    /** The customer-service page at [path], with the role's fields and the params as its query. */
    override fun openCustomerService(activity: Activity?, roleInfoJson: JSONObject?, path: String?, paramsJsonStr: String?) {
        // Missing or blank params add nothing. A non-blank string that is not a JSON object makes
        // JSONObject throw out of this method.
        val params = paramsJsonStr?.takeIf { it.isNotBlank() }?.let { JSONObject(it) }
        // Leading slashes are trimmed so the join has exactly one: "/faq" and "faq" both give host
        // + "/faq", and a null path gives host + "/". The host replacement is applied before
        // parsing.
        val uri = Uri.parse(HostManager.getReplacedHost("$CUSTOMER_SERVICE_HOST/${path.orEmpty().trimStart('/')}")).buildUpon()
        // Role fields are appended before params, and appending never replaces. A param with a
        // role field's key therefore shows up as a second query parameter.
        roleInfoJson?.let { roleInfo(it).toQueryParameterMap().forEach { (k, v) -> uri.appendQueryParameter(k, v) } }
        // Each value is taken through optString, so numbers and nested objects are sent in their
        // text form.
        params?.keys()?.forEach { uri.appendQueryParameter(it, params.optString(it)) }
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(uri.build().toString()).build(), null)
    }

    /** A page of the account site, in the SDK's web page screen (whose bridge gives it the token). */
    private fun openAccountPage(activity: Activity?, path: String) {
        // The language from Res is added as the only query parameter, after the host replacement.
        val url = HostManager.getReplacedHost("$ACCOUNT_SITE_HOST/$path") + "?lang=" + Res.lang
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(url).build(), null)
    }

    /**
     * Missing keys become empty strings through optString, never null.
     */
    private fun roleInfo(json: JSONObject) =
        RoleInfo(json.optString("roleId"), json.optString("roleName"), json.optString("serverId"))

    override fun updateThirdPlatformTokenWithCallback(callback: ((String) -> Unit)?) {
        // A null error means the update succeeded, and it is reported as {"success":true}.
        ThirdPartyTokenManager.updateThirdPlatformTokenWithCallback { error ->
            callback?.invoke(if (error == null) GsonUtils.obj2Json(mapOf("success" to true)) else errorJson(error))
        }
    }

    override fun isTokenActiveWithType(loginTypeName: String?, callback: ((String) -> Unit)?) {
        val type = LoginEntriesHelper.getLoginEntryTypeByName(loginTypeName)
            ?: return callback?.invoke(errorJson(XDGError(60001, "unknown login type: $loginTypeName"))) ?: Unit
        // The answer is delivered at once as {"isTokenActive":true|false}.
        callback?.invoke(GsonUtils.obj2Json(mapOf("isTokenActive" to ThirdPartyTokenManager.isTokenActiveWithType(type))))
    }

    /**
     * Base hosts for the web pages. Both go through HostManager.getReplacedHost before use.
     */
    private companion object {
        const val ACCOUNT_SITE_HOST = "https://accounts.account-service.example"
        const val CUSTOMER_SERVICE_HOST = "https://support.account-service.example"
    }

    /**
     * The single error shape used by every method, for example
     * {"error":{"code":4098,"msg":"unsupported LoginType: x"}}.
     */
    private fun errorJson(error: XDGError) =
        GsonUtils.obj2Json(mapOf("error" to mapOf("code" to error.code, "msg" to error.message)))
}
