/*
 * Drives a login from the chosen entry type to either a stored, reported user or a failure
 * callback. Email and phone go through an OTP task, while TapTap, Steam and Apple go through an
 * AuthFragment whose UnionToken feeds unionLogin. Both paths then fetch user info on an io thread
 * and return to the main thread. handleLoginSuccessResult stores the user and runs the compliance
 * and refund checks, then onLoginSuccess performs payment, push, ads and token-refresh work before
 * calling loginCallback. Request errors are mapped by handleLoginErrorResult and reported through
 * onLoginFailed.
 */
package com.xd.intl.account.v2.model

import android.app.Activity
import android.os.Build
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.intl.account.R
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.utils.ErrorHandler
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.account.utils.UserManager
import com.xd.intl.account.v2.base.OtpTask
import com.xd.intl.account.v2.domain.LoginTaskFactory
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl
import com.xd.intl.account.v2.ui.AuthFragment
import com.xd.intl.account.v2.ui.otp.EmailOtpType
import com.xd.intl.account.v2.ui.otp.PhoneOtpType
import com.xd.intl.common.XDGSDK
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.tracker.aliyun.CloudLogHelper
import com.xd.sdk.account.analytics.LoginLogger
import com.xd.intl.common.utils.AgreementManager
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.core.log.XDLogger as TDSLogger
import com.xd.sdk.common.utils.TapSDKHelper
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.TDSToastManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * loginCallback receives either the user with a null error or null with an XDGError; when it is
 * null, the login still runs all its side effects but reports to no one.
 */
class LoginModel(private val loginCallback: Callback<XDGUser>? = null) {

    /**
     * Every branch returns Unit, so the result of this expression carries no data. Outcomes arrive
     * only through loginCallback.
     */
    fun loginByType(activity: Activity?, loginType: LoginEntryType) = when (loginType) {
        LoginEntryType.EMAIL, LoginEntryType.PHONE -> {
            // phone OTP login is not available in the CN region
            if ((loginType == LoginEntryType.PHONE && XDConfigManager.getInstance()
                    .isRegionTypeCN)) {
                // The CN phone rejection happens before any OTP task is created, so no request is
                // sent.
                TDSLogger.w("unsupported LoginType: ${loginType.getName()}")
                onLoginFailed(
                    activity,
                    XDGError(4098, "unsupported LoginType: ${loginType.getName()}")
                )
            } else {
                processOtpLogin(activity, loginType)
            }
        }
        // Each of these three types needs an external authorization, which the AuthFragment hosts
        // before the server-side union login.
        LoginEntryType.TAP_TAP, LoginEntryType.STEAM, LoginEntryType.APPLE -> {
            processAuthLogin(activity, loginType)
        }
        else -> {
            TDSLogger.w("unsupported LoginType: ${loginType.getName()}")
            onLoginFailed(
                activity,
                XDGError(4098, "unsupported LoginType: ${loginType.getName()}")
            )
        }
    }

    /**
     * runCatching turns a throwing LoginTaskFactory into a 4098 failure instead of a crash.
     * getOrNull and exceptionOrNull are mutually exclusive, so exactly one of the two blocks below
     * acts.
     */
    private fun processAuthLogin(activity: Activity?, loginType: LoginEntryType) {
        runCatching { LoginTaskFactory.createAuthTask(loginType) }.let {
            it.getOrNull()?.let { authTask ->
                activity?.fragmentManager?.beginTransaction()
                    ?.add(
                        AuthFragment.newInstance(
                            authTask,
                            object : AuthFragment.AuthCallback {
                                override fun onAuthSuccess(unionToken: UnionToken) {
                                    TDSLogger.i("${loginType.getName()} Login Success")
                                    LoginLogger.getInstance().login2AuthorizeSuccess()
                                    // A successful authorization hands the UnionToken to the same
                                    // union-login path that unionLogin exposes to other callers.
                                    unionLogin(activity, unionToken)
                                }

                                override fun onAuthError(exception: LoginException) {
                                    TDSLogger.i("${loginType.getName()} Login Failed: ${exception.message}")
                                    LoginLogger.getInstance().login2AuthorizeFailed(exception.message)
                                    onLoginFailed(
                                        activity,
                                        XDGError(4098, exception.message)
                                    )
                                }
                            }
                        ),
                        "AuthFragment"
                    )
                    ?.run {
                        // commitNowAllowingStateLoss exists only from API 24 (N) and attaches the
                        // fragment synchronously. Older versions fall back to the asynchronous
                        // commit. Allowing state loss keeps the commit from throwing after the
                        // activity has saved its state.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            commitNowAllowingStateLoss()
                        } else {
                            commitAllowingStateLoss()
                        }
                        // Logged only when the transaction object existed, i.e. the activity and
                        // its fragmentManager were both non-null.
                        LoginLogger.getInstance().login2Authorize()
                    }
            }
            // Reached only when createAuthTask threw; the exception message becomes the 4098 error
            // text.
            it.exceptionOrNull()?.let { exp ->
                onLoginFailed(activity, XDGError(4098, exp.message))
            }
        }
    }

    private fun processOtpLogin(aty: Activity?, loginType: LoginEntryType) {
        aty?.let {
            // The token emitted by the OTP task is discarded; flatMap only uses its success to
            // start fetchUser. subscribeOn(io) moves the whole upstream chain off the main thread.
            getOtpLoginTask(loginType).process(it).flatMap {
                fetchUser(aty)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<XDGUser>() {
                    override fun onRequestSuccess(data: XDGUser) {
                        handleLoginSuccessResult(aty, data)
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        handleLoginErrorResult(aty, networkError)
                    }
                })
        }
    }

    /**
     * loginByType only calls this for PHONE or EMAIL, so the else branch is not reached from
     * there.
     */
    private fun getOtpLoginTask(loginType: LoginEntryType): OtpTask<XDAccessToken> {
        return when (loginType) {
            LoginEntryType.PHONE -> OtpLoginImpl(PhoneOtpType.Login)
            LoginEntryType.EMAIL -> OtpLoginImpl(EmailOtpType.Login)
            else -> throw IllegalArgumentException("unsupported login type: ${loginType.getName()}")
        }
    }

    /**
     * doOnSubscribe shows the sign-in toast as the request starts. That toast stays until
     * onLoginSuccess or handleLoginErrorResult dismisses it.
     */
    internal fun unionLogin(activity: Activity?, unionToken: UnionToken) {
        AccountApiManager.unionLogin(unionToken)
            .doOnSubscribe {
                activity?.let { aty ->
                    TDSToastManager.instance()
                        .show(aty.resources.getString(R.string.td_siginin_msg))
                }
            }
            .flatMap {
                // The union-login response value is ignored; only its success triggers the
                // user-info request.
                fetchUser(activity)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<XDGUser>() {
                override fun onRequestSuccess(data: XDGUser) {
                    handleLoginSuccessResult(activity, data)
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    handleLoginErrorResult(activity, networkError)
                }
            })
    }

    /**
     * Shared by both login paths and by the cooling-off retry in handleLoginErrorResult. Callers
     * add their own schedulers and observer.
     */
    private fun fetchUser(activity: Activity?): Single<XDGUser> {
        return AccountApiManager.getUserInfo()
            .doOnSubscribe {
                activity?.let { aty ->
                    TDSToastManager.instance()
                        .show(aty.resources.getString(R.string.td_get_user_info))
                }
            }
            .flatMap<XDGUser> {
                // A response without an id becomes an error, so subscribers see it in
                // onRequestFailure rather than receiving a user they could not save under an id.
                if (it.id == null) {
                    Single.error(
                        IllegalStateException(
                            "can't get user info."
                        )
                    )
                } else {
                    Single.just(it)
                }
            }
    }

    /**
     * Runs after the login has already been reported, so its outcome never changes what
     * loginCallback received.
     */
    private fun refreshTokenInBackground() {
        AccountApiManager.refreshToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<RefreshToken>() {
                override fun onRequestSuccess(data: RefreshToken) {
                    TDSLogger.i("refreshToken success")
                    (if (data.isUpdated) data.token else null)?.let {
                        GlobalUserStore.saveAccessToken(it)
                        GlobalUserStore.currentXDUser?.let { user ->
                            user.accessToken = it
                            GlobalUserStore.saveXDUser(user)
                        }
                    }
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    // A failed refresh is only logged; the existing token stays in place.
                    TDSLogger.e("refreshToken failed: ${networkError.message}")
                }
            })
    }

    /**
     * The payment service is looked up by name at runtime. Whatever the refund check returns, and
     * even when the lookup throws IscException, the login continues to onLoginSuccess.
     */
    private fun checkRefundStatusBeforeLoginSuccess(activity: Activity?, xdgUser: XDGUser) {
        try {
            IscServiceManager.getService("XDPayment")
                .getMethod("checkRefundStatusWithUI").call(object : Callback<Boolean> {
                    override fun onCallback(t: Boolean?, xdgError: XDGError?) {
                        onLoginSuccess(activity, xdgUser)
                    }
                })
        } catch (e: IscException) {
            TDSLogger.e("checkRefundStatusBeforeLoginSuccess failed: ${e.message}")
            onLoginSuccess(activity, xdgUser)
        }
    }

    private fun checkIncompleteTransaction4Upload() {
        // In the CN region the upload is skipped entirely.
        if (XDConfigManager.getInstance().isRegionTypeCN) {
            return
        }
        try {
            // The call is fire-and-forget; only an IscException from the lookup or call is caught
            // and logged.
            IscServiceManager.getService("XDPayment")
                .getMethod("checkIncompleteTransaction4Upload").call()
            TDSLogger.i("checkIncompleteTransaction4Upload call success")
        } catch (e: IscException) {
            TDSLogger.e("checkIncompleteTransaction4Upload call failed: ${e.message}")
        }
    }

    internal fun handleLoginSuccessResult(activity: Activity?, user: XDGUser) {
        // Overwrites whatever token the user-info response carried with the one currently held in
        // GlobalUserStore.
        user.accessToken = GlobalUserStore.currentAccessToken
        // loginType is set only when the temporary name maps to a known entry, while
        // loginTypeEntryName is copied as-is, even if null.
        LoginEntriesHelper.getLoginEntryTypeByName(CloudLogHelper.tempLoginType)?.let {
            user.loginType = it.type
        }
        user.loginTypeEntryName = CloudLogHelper.tempLoginType
        // The user is saved before the compliance and refund checks, so the store already holds it
        // if one of them later fails the login.
        GlobalUserStore.saveXDUser(user)
        // The compliance check (CN region only) passes before the login goes on; its refusal
        // fails the login.
        val aty = activity ?: return checkRefundStatusBeforeLoginSuccess(activity, user)
        // A null user id is passed as an empty string. A compliance failure ends the login with a
        // 4098 error, while success continues to the refund check.
        TapComplianceHelper.startup(aty, user.id ?: "") { result ->
            result.onSuccess { checkRefundStatusBeforeLoginSuccess(activity, user) }
                .onFailure { onLoginFailed(activity, XDGError(4098, it.message)) }
        }
    }

    private fun onLoginSuccess(activity: Activity?, xdgUser: XDGUser) {
        // Dismisses the sign-in or user-info toast left by the doOnSubscribe hooks.
        TDSToastManager.instance().dismiss()
        checkIncompleteTransaction4Upload()
        // The three push flags are copied from locally cached agreement choices into the SDK for
        // the newly logged-in user.
        XDGSDK.setCurrentUserPushServiceEnable(LocalCacheManager.isCurrentAgreementPushServiceEnable())
        XDGSDK.setCurrentUserDayPushServiceEnable(LocalCacheManager.isCurrentKRDayPushServiceEnable())
        XDGSDK.setCurrentUserNightPushServiceEnable(LocalCacheManager.isCurrentKRNightPushServiceEnable())
        ADsSdkHelper.logRegisterLoginEventWithUniqueID(
            xdgUser.id,
            xdgUser.loginTypeEntryName
        )
        // Agreement confirmation is uploaded only when the user has an id.
        xdgUser.id?.let { AgreementManager.instance.uploadAgreementConfirm(it) }
        ADsSdkHelper.checkNeedReportEvents()

        if (TapSDKHelper.hasTDSUserClz()) {
            LoginLogger.getInstance().loginSuccess()
        }

        refreshTokenInBackground()
        // The login flag is set and the token refresh started before the callback fires, so the
        // caller sees a user already marked as logged in.
        UserManager.getInstance().userLogin = true

        loginCallback?.onCallback(xdgUser, null)
    }

    /**
     * Maps a request failure to a dialog or an XDGError after dismissing the progress toast.
     */
    internal fun handleLoginErrorResult(activity: Activity?, error: NetworkError) {
        TDSToastManager.instance().dismiss()
        when (error.bizCode) {
            // account is in its cancellation cooling-off period
            40311 -> {
                // Choosing OK re-fetches the user and re-enters the success or error handler. If
                // the retry fails with the same code, the same dialog appears again.
                ErrorHandler.handleCancellationCoolingOffPeriodError(
                    activity,
                    error,
                    actionCancel = {
                        onLoginFailed(activity, convert2XDGError(error))
                    },
                    actionOK = {
                        fetchUser(activity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetworkObserver<XDGUser>() {
                                override fun onRequestSuccess(data: XDGUser) {
                                    handleLoginSuccessResult(activity, data)
                                }

                                override fun onRequestFailure(networkError: NetworkError) {
                                    handleLoginErrorResult(activity, networkError)
                                }
                            })
                    }
                )
            }
            // These account errors pass an empty first action, so only the cancel choice reports a
            // failure.
            40021, 40901, 40902 -> {
                ErrorHandler.handleAccountError(
                    activity,
                    error,
                    {},
                    actionCancel = {
                        onLoginFailed(activity, convert2XDGError(error))
                    }
                )
            }
            else -> {
                // An HTTP 401 without one of the handled business codes becomes 4101, which
                // onLoginFailed treats as an expired token.
                if (401 == error.httpCode) {
                    onLoginFailed(
                        activity,
                        XDGError(4101, "XD_TOKEN_EXPIRED")
                    )
                } else {
                    onLoginFailed(activity, convert2XDGError(error))
                }
            }
        }
    }

    internal fun onLoginFailed(activity: Activity?, error: XDGError) {
        // token expired: log the user out
        if (error.code == 4101) {
            UserManager.logout(activity, error.message ?: "unknown error")
        }
        if(TapSDKHelper.hasTDSUserClz()) {
            // The detailed debug message is preferred when it is non-empty; otherwise the plain
            // message is logged.
            LoginLogger.getInstance().loginFailed(error.detailDebugMsg.takeIf { it.isNotEmpty() } ?: error.message)
        }
        loginCallback?.onCallback(null, error)
    }
}
