/*
 * Runs TapTap sign-in as an RxJava Single. authorize stores the emitter, prepares the environment,
 * registers a result callback and starts the TapTap login. That callback later completes the
 * Single with a TapUnionToken, a cancel or an error. In the CN region, when the XDThirdLoginCN
 * service reports it is available, a client login callback is also registered; it fetches an Ali
 * one-key token and hands the outcome back to the TapTap phone login through continueWebLogin.
 * Each TapTap result, including one that arrives after disposal, ends in releaseTapLogin, which
 * undoes these registrations.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.LoginManager
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.TapPhoneLoginManager
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager
import com.tds.common.utils.TapGameUtil
import com.xd.intl.account.callback.IGetOneKeySignInTokenCallback
import com.xd.intl.account.callback.SwitchType
import com.xd.sdk.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.log.XDLogger as TDSLogger
import com.xd.sdk.common.utils.XDConfigManager
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * TapTap 授权认证实现
 */
class TapTapAuthImpl : AuthTask {

    /**
     * Overwritten on each subscription to authorize and never cleared, so a result callback always
     * completes the most recent subscriber's emitter.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    /**
     * 启动授权流程
     *
     * @param fragment Fragment视图
     * @return Single<UnionToken> 异步返回授权结果
     */
    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // The body runs at subscription time, not when authorize is called, so each subscribe
        // registers the callbacks again and starts a new login.
        return Single.create { emitter ->
            resultEmitter = emitter
            // Pre-approval is cleared here and again in releaseTapLogin, so each attempt starts
            // from the same state whether or not the previous one finished.
            LoginManager.getInstance().setPreApproved(false)
            // A detached fragment has no activity; the Single then fails at once and no callbacks
            // are registered.
            val context = fragment.activity
            if (context != null) {
                // 注册阿里一键登录回退回调
                registerAliAuthFallbackLoginCallback(context)
                // 清除TapTap网页授权Cookie
                clearTapWebAuthCookie(context)
                // 注册TapTap登录结果回调
                TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
                // 发起TapTap登录
                val permissions: Array<out String?> = TapOneKeySignInHelper.getXDConfigTapPermissionList()
                // Both callbacks are registered before this call so that any outcome of the login
                // started here reaches the emitter.
                TapLoginHelper.startTapLogin(
                    context,
                    *permissions
                )
            } else {
                emitter.onError(LoginException.ThirdPartyAuthException("activity is null, cannot start TapTap login"))
            }
        }
    }

    /**
     * 处理 Activity 结果，此实现为空
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data Intent 数据
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * 清理TapTap网页授权Cookie
     * 仅在国内环境且未安装TapTap时执行
     */
    private fun clearTapWebAuthCookie(context: Context) {
        // Both conditions must hold; outside CN, or with the TapTap app installed, the cookie is
        // left alone.
        if (XDConfigManager.getInstance().isRegionTypeCN && !TapGameUtil.isTapTapInstalled(context)) {
            TapOneKeySignInHelper.clearTapWebAuthCookie()
        }
    }

    /**
     * 注册阿里一键登录回退回调
     * 仅在国内环境且阿里认证可用时执行
     */
    private fun registerAliAuthFallbackLoginCallback(activity: Activity) {
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            return
        }

        // Defaults to false, so a failed service lookup or call is logged and the fallback is
        // simply not registered.
        var isAliPhoneAvailable = false
        try {
            isAliPhoneAvailable =
                IscServiceManager.getService("XDThirdLoginCN").getMethod("isEnvAvailable").call() as Boolean
        } catch (e: IscException) {
            TDSLogger.w("get ali phone auth current process available error: $e")
        }

        if (isAliPhoneAvailable) {
            // The callback receives the permissions requested by the phone login and forwards them
            // unchanged.
            TapPhoneLoginManager.getInstance().registerClientLoginCallback2 { permissions ->
                // 获取阿里认证一键登录token
                startAliAuthFallbackLogin(activity, permissions)
            }
        }
    }

    /**
     * 生成TapTap登录结果回调
     */
    private fun generateTapLoginResultCallback(): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(tapToken: AccessToken?) {
                // A result that arrives after the subscriber has disposed is logged and dropped, and
                // the callbacks are released all the same.
                if (resultEmitter?.isDisposed == true) {
                    TDSLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                // When tapToken is null, kid and mac_key are passed as null and the scope string
                // is empty.
                resultEmitter?.onSuccess(
                    TapUnionToken(
                        LoginEntryType.TAP_TAP.type,
                        tapToken?.kid,
                        tapToken?.mac_key,
                        convertTapAccessToken(tapToken)
                    )
                )
                // 登录成功后释放TapLogin相关资源
                releaseTapLogin()
            }

            override fun onLoginCancel() {
                if (resultEmitter?.isDisposed == true) {
                    TDSLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                // Cancellation gets its own exception type so subscribers can tell it apart from
                // failures.
                resultEmitter?.onError(LoginException.CancelException())
                releaseTapLogin()
            }

            override fun onLoginError(error: AccountGlobalError?) {
                if (resultEmitter?.isDisposed == true) {
                    TDSLogger.w("OtpLogin emitter is disposed")
                    releaseTapLogin()
                    return
                }
                // A null error still fails the Single, with the message "unknown error".
                resultEmitter?.onError(
                    LoginException.ThirdPartyAuthException(
                        error?.toJsonString() ?: "unknown error",
                    )
                )
                releaseTapLogin()
            }
        }
    }

    /**
     * 释放TapTap登录相关资源
     */
    private fun releaseTapLogin() {
        // Removes the result callback and the phone client callback registered in authorize, so a
        // later authorize starts without stale handlers.
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().setPreApproved(false)
    }

    /**
     * 转换TapTap Access Token
     *
     * @param accessToken AccessToken对象
     * @return 逗号分隔的权限范围字符串
     */
    private fun convertTapAccessToken(accessToken: AccessToken?): String {
        // Joins the scopes with commas and no trailing comma, e.g. a set of "a" and "b" gives
        // "a,b"; a null token or an empty set gives "".
        val sb = StringBuilder()
        if (accessToken != null) {
            val scopeSet = accessToken.scopeSet
            if (!scopeSet.isNullOrEmpty()) {
                // 遍历集合并获取索引
                scopeSet.forEachIndexed { index, item ->
                    // 将当前项添加到 StringBuilder
                    sb.append(item)
                    // 判断是否为最后一项，如果不是，则添加逗号
                    if (index != accessToken.scopeSet.size - 1) {
                        sb.append(",")
                    }
                }
            }
        }
        return sb.toString()
    }

    /**
     * 发起阿里一键登录回退
     */
    private fun startAliAuthFallbackLogin(activity: Activity, permissions: Array<String?>) {
        try {
            // The service method is resolved by name at runtime; an IscException from lookup or
            // call is routed to continueWebLogin with no token and the error text as extras, which
            // logs it as sso_fail.
            IscServiceManager.getService("XDThirdLoginCN").getMethod("startAliOneKeySignIn")
                .call(
                    activity,
                    permissions,
                    object : IGetOneKeySignInTokenCallback {
                        override fun onTokenResult(
                            partnerAccessToken: String?,
                            extras: String?,
                            permissionsArray: Array<String?>?
                        ) {
                            // Passes the token, extras and the permissions captured from the phone
                            // login request, with no switch type.
                            continueWebLogin(
                                partnerAccessToken,
                                null,
                                extras,
                                permissions
                            )
                        }

                        override fun onLoginCancel() {
                            // Cancellation is reported to the TapTap phone login callback, not to
                            // this class's emitter.
                            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.cancelLogin()
                        }

                        override fun onLoginSwitch(switchType: SwitchType) {
                            // A switch carries no token, extras or permissions, so
                            // continueWebLogin takes its non-token branch and logs sso_phone or
                            // sso_email.
                            continueWebLogin(null, switchType, null, null)
                        }
                    }
                )
        } catch (e: IscException) {
            val errorMsg = "get ali phone auth token error: $e"
            TDSLogger.w(errorMsg)
            continueWebLogin(null, null, errorMsg, null)
        }
    }

    /**
     * 阿里一键登录切换到原有网页登录流程
     */
    private fun continueWebLogin(
        partnerAccessToken: String?, switchType: SwitchType?, extras: String?, permissions: Array<String?>?
    ) {
        // The token is masked as *** whenever it is non-empty, so only a null or empty token is
        // printed as is.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.i(
                "onTokenResult: ${
                    if (partnerAccessToken.isNullOrEmpty()) partnerAccessToken else "***"
                }, onLoginSwitch: $switchType, extras: $extras, permissions: ${
                    permissions?.contentToString()
                }"
            )
        }

        // With a non-empty token the outcome is logged as sso_success and the token is handed on;
        // if phoneLoginCallback2 is null, neither branch logs or forwards anything.
        if (!partnerAccessToken.isNullOrEmpty()) {
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let {
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
                // Permissions are cloned so the callee gets its own array; null permissions become
                // an empty vararg list.
                it.continueWebLogin(
                    partnerAccessToken,
                    switchType?.type,
                    *(permissions?.clone() ?: emptyArray())
                )
            }
        } else {
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let {
                // Switch2Phone gives sso_phone and Switch2Email gives sso_email; a null switch
                // type, as after a service error or an empty token, gives sso_fail.
                val method = when (switchType) {
                    is SwitchType.Switch2Phone -> "sso_phone"
                    is SwitchType.Switch2Email -> "sso_email"
                    else -> "sso_fail"
                }
                LoginLogger.getInstance().continueTapTapWebLoginPage(method, extras)
                it.continueWebLogin(
                    null,
                    switchType?.type,
                    *(permissions?.clone() ?: emptyArray())
                )
            }
        }
    }
}
