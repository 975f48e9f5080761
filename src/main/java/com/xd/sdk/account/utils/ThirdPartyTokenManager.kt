/*
 * Keeps third-party login tokens fresh and answers whether a platform's token is still valid.
 * updateThirdPlatformToken throttles refreshes to one per 24 hours using a timestamp in
 * LocalCacheManager, and it delegates to updateFacebookToken, which is the only platform actually
 * refreshed. Validity checks favor "active": any platform that cannot be checked, and any
 * exception, yields true.
 */
package com.xd.sdk.account.utils

import android.text.format.DateUtils
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.wrapper.TapSDKWrapper

object ThirdPartyTokenManager {

    /**
     * 根据条件校验并尝试更新三方Token
     */
    fun updateThirdPlatformToken() {
        // Without a logged-in user nothing is refreshed and the timestamp is untouched.
        GlobalUserStore.currentXDUser ?: return
        val lastUpdateTokenTime = LocalCacheManager.getLastUpdateTokenTime()
        val now = System.currentTimeMillis()
        // A stored time of 0 means no record. The clock starts now, and no refresh happens until
        // 24 hours have passed.
        if (lastUpdateTokenTime == 0L) { // 首次更新
            LocalCacheManager.setUpdateTokenTime(now)
            // NO NEED UPDATE
            return
        }
        // 距离上次更新已经超过24h
        if (now - lastUpdateTokenTime > DateUtils.DAY_IN_MILLIS) {
            updateThirdPlatformTokenWithCallback { error ->
                if (error == null) {
                    // Stores the time taken before the asynchronous refresh began, not the time it
                    // completed.
                    LocalCacheManager.setUpdateTokenTime(now)
                }
            }
        }
    }

    /**
     * 检查第三方平台Token是否有效
     * @param loginEntryType 第三方平台标识
     * @return true 表示有效（或无法检查，默认有效），false 表示失效
     */
    fun isTokenActiveWithType(loginEntryType: LoginEntryType): Boolean {
        return when (loginEntryType) {
            LoginEntryType.TAP_TAP -> {
                TapSDKWrapper.isTokenActive()
            }

            LoginEntryType.FACEBOOK -> {
                runCatching {
                    AccessToken.isCurrentAccessTokenActive()
                }.onFailure { e ->
                    XDLogger.e("check Facebook token active error: ${e.message}")
                }.getOrElse {
                    true
                }
            }

            LoginEntryType.TWITTER -> {
                runCatching {
                    // Looks up the Twitter check by service and method name through
                    // IscServiceManager. A missing service or method, or a non-Boolean result,
                    // throws and falls back to true.
                    IscServiceManager.getService("XDThirdLogin")
                        .getMethod("isTwitterTokenActive")
                        .call() as Boolean
                }.onFailure { e ->
                    XDLogger.e("check Twitter token active error: ${e.message}")
                }.getOrElse {
                    true
                }
            }

            else -> {
                XDLogger.w("${loginEntryType.getName()} type is unsupported to check currently on Native SDK, default is true")
                true
            }
        }
    }

    /**
     * 更新第三方Token
     */
    fun updateThirdPlatformTokenWithCallback(callback: ((XDGError?) -> Unit)? = null) {
        // Only Facebook is refreshed, so the callback reports Facebook's outcome alone.
        updateFacebookToken(callback)
    }

    fun getFBTokenValueMap():Map<String, String>? {
        return runCatching {
            // Returns null when no Facebook token is current or when the SDK throws.
            AccessToken.getCurrentAccessToken()?.let { mapOf("access_token" to it.token, "userID" to it.userId) }
        }.onFailure { e ->
            XDLogger.w(("getFBToken error: ${e.message}"))
        }.getOrDefault(null)
    }

    private fun updateFacebookToken(callback: ((XDGError?) -> Unit)?) {
        runCatching {
            // Only an active token is refreshed. The outcome arrives asynchronously through the
            // refresh callback, with null on success and code 60001 on failure.
            if (AccessToken.isCurrentAccessTokenActive()) {
                AccessToken.refreshCurrentAccessTokenAsync(object :
                    AccessToken.AccessTokenRefreshCallback {
                    override fun OnTokenRefreshed(accessToken: AccessToken?) {
                        XDLogger.i("refresh FB token OnTokenRefreshed")
                        callback?.invoke(null)
                    }

                    override fun OnTokenRefreshFailed(exception: FacebookException?) {
                        XDLogger.e("refresh FB token OnTokenRefreshFailed: ${exception?.message}")
                        callback?.invoke(
                            XDGError(
                                60001,
                                exception?.message ?: "refresh facebook token failed, unknown error",
                            )
                        )
                    }
                })
            } else {
                XDLogger.w("Facebook token is not active")
                // An inactive token is reported immediately with code 60003, and no refresh is
                // attempted.
                callback?.invoke(
                    XDGError(
                        60003,
                        "Facebook token is not active",
                    )
                )
            }
        }.onFailure { e ->
            XDLogger.w("updateFacebookToken error: ${e.message}")
            // Any exception thrown in the block, including from the SDK calls, is reported to the
            // callback with code 60001.
            callback?.invoke(
                XDGError(
                    60001,
                    e.message ?: "update facebook token failed, unknown error",
                )
            )
        }
    }
}
