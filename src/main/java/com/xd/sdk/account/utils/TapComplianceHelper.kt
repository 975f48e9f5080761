/*
 * Runs the anti-addiction compliance flow through TapSDKWrapper, and only for region-CN builds;
 * every public entry point returns early or reports success otherwise. registerCallback must run
 * once at init so that SDK result codes reach handleComplianceResult. startup stores the login's
 * callback in loginProcessComplianceResult, and the first result sent through
 * sendLoginProcessComplianceResult consumes and clears it. When no login is pending, exit and
 * account-switch codes log the user out from the top activity instead. checkPaymentEnable is a
 * separate path that gates purchases on the anti-addiction config.
 */
package com.xd.sdk.account.utils

import android.app.Activity
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.taptap.wrapper.AntiAddictionCode
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import io.reactivex.Single

object TapComplianceHelper {

    /**
     * Callback of the login currently waiting for a compliance verdict. It is non-null only
     * between startup and the first sendLoginProcessComplianceResult, and its null state is how
     * the handler tells an in-login event from an in-game one.
     */
    private var loginProcessComplianceResult: ((Result<Boolean>) -> Unit)? = null

    // 初始化阶段注册回调
    fun registerCallback() {
        // 若不为中国包，则不需要走合规流程
        if (!XDConfigManager.getInstance().isRegionTypeCN) return
        TapSDKWrapper.registerAntiAddictionCallback { code, extra ->
            handleComplianceResult(code, extra)
        }
    }

    // 登录过程中触发返回合规结果
    fun startup(activity: Activity, userId: String, complianceResult: ((Result<Boolean>) -> Unit)) {
        if (!XDConfigManager.getInstance().isRegionTypeCN) {
            complianceResult.invoke(Result.success(true))
            return
        }
        LoginLogger.getInstance().loginAntiAddictionStartup()
        loginProcessComplianceResult = complianceResult
        // The same callback goes both to the wrapper and into the stored field, so results can
        // arrive through either path.
        TapSDKWrapper.startAntiAddiction(activity, userId, complianceResult)
    }

    fun exit() {
        if (!XDConfigManager.getInstance().isRegionTypeCN) return
        TapSDKWrapper.exitAntiAddiction()
    }

    fun checkPaymentEnable(activity: Activity, amount: Int): Single<Boolean> {
        // Payment is allowed without asking the SDK unless the region is CN and both
        // antiConfig.enable and antiConfig.purchaseCheck are true.
        if (!XDConfigManager.getInstance().isRegionTypeCN || !XDConfigManager.getInstance().antiConfig.enable || !XDConfigManager.getInstance().antiConfig.purchaseCheck) {
            return Single.just(true)
        }
        XDLogger.i("check payment enable, amount: $amount")
        return TapSDKWrapper.checkPaymentLimit(activity, amount)
    }

    /**
     * Maps each SDK code to a login result or a logout. PeriodRestrict, DurationLimit and Unknown
     * are only logged.
     */
    private fun handleComplianceResult(code: AntiAddictionCode, extras: Map<String, Any?>?) {
        XDLogger.i("onComplianceResult code: $code, extra: $extras")
        when (code) {
            is AntiAddictionCode.Exited -> {
                // With a pending login, exiting fails that login. With none, the user is already
                // in the game and is logged out.
                if (loginProcessComplianceResult != null) {
                    sendLoginProcessComplianceResult(Result.failure(LoginException.ThirdPartyAuthException("exited")),  code.code, extras)
                } else {
                    val activity = LifeUtil.getTopActivity()
                    activity?.let {
                        UserManager.logout(it, "COMPLIANCE_EXIT", true)
                    }
                }
            }
            is AntiAddictionCode.LoginSuccess -> sendLoginProcessComplianceResult(Result.success(true), code.code, extras)
            is AntiAddictionCode.PeriodRestrict -> {}
            is AntiAddictionCode.DurationLimit -> {}
            is AntiAddictionCode.InvalidClientOrNetworkError -> sendLoginProcessComplianceResult(Result.failure(LoginException.ThirdPartyAuthException("invalid_client_or_network_error")), code.code, extras)
            is AntiAddictionCode.SwitchAccount -> {
                if (loginProcessComplianceResult != null) {
                    sendLoginProcessComplianceResult(Result.failure(LoginException.ThirdPartyAuthException("switch_account")), code.code, extras)
                } else {
                    val activity = LifeUtil.getTopActivity()
                    if (activity != null) {
                        UserManager.logout(activity, "SWITCH_ACCOUNT", true)
                    }
                }
            }
            is AntiAddictionCode.AgeLimit -> {
                val antiConfig = XDConfigManager.getInstance().antiConfig
                // With no top activity or fragment manager the branch returns without a dialog,
                // and any pending login callback stays set.
                val activity = LifeUtil.getTopActivity() ?: return
                val fm = activity.fragmentManager ?: return
                // Each empty config string falls back to the built-in Chinese text. The right
                // button and dismissal both fail the login with "age_limit" and log out, and the
                // callback fires at most once because sending clears it.
                XDCommonDialog.newInstance(
                    title = antiConfig.ageLimitTitle.takeIf { it.isNotEmpty() } ?: "游戏健康提醒",
                    content = antiConfig.ageLimitContent.takeIf { it.isNotEmpty() } ?: "您当前年龄<font color=\"#FF8156\"><b>未达到游戏适龄标准</b></font>。根据中国《未成年人网络保护条例》及相关法律法规，未达到游戏适龄标准的未成年人无法访问或体验对应游戏。",
                    isLeftBtn = true,
                    rightBtnContent = antiConfig.ageLimitConfirm.takeIf { it.isNotEmpty() } ?: "返回登录界面",
                    rightBtnAction = {
                        sendLoginProcessComplianceResult(Result.failure(LoginException.ThirdPartyAuthException("age_limit")), code.code, extras)
                        LifeUtil.getTopActivity()?.let { UserManager.logout(it, "COMPLIANCE_AGE_LIMIT", true) }
                    },
                    dismissCallback = {
                        sendLoginProcessComplianceResult(Result.failure(LoginException.ThirdPartyAuthException("age_limit")), code.code, extras)
                        LifeUtil.getTopActivity()?.let { UserManager.logout(it, "COMPLIANCE_AGE_LIMIT", true) }
                    }
                ).show(fm, "XDCommonDialog")
            }
            is AntiAddictionCode.RealNameStop -> {
                sendLoginProcessComplianceResult(Result.failure(LoginException.ThirdPartyAuthException("real_name_stop")), code.code, extras)
            }
            is AntiAddictionCode.Unknown -> {}
        }
    }

    /**
     * Invokes and clears the pending callback, then logs the code. Success logs empty message and
     * extras; failure logs the exception message, or "Unknown error", with extras serialized to
     * JSON, or null when extras is null.
     */
    private fun sendLoginProcessComplianceResult(result: Result<Boolean>, code: Int, extras: Map<String, Any?>?) {
        loginProcessComplianceResult?.invoke(result)
        // Clearing afterwards makes later results in the same session go only to the logger. For
        // example, the second of the age-limit dialog's two actions does not reach a finished
        // login.
        loginProcessComplianceResult = null
        result.getOrNull()?.let {
            LoginLogger.getInstance().loginAntiAddictionResult(code, "", "")
        }
        result.exceptionOrNull()?.let {
            LoginLogger.getInstance().loginAntiAddictionResult(code, it.message ?: "Unknown error", extras?.let { map -> GsonUtils.obj2Json(map) })
        }
    }
}
