/*
 * Starts Apple sign-in in a web page and turns its outcome into a Single of UnionToken. authorize
 * first registers a one-shot receiver on the "broadcast_apple_auth" channel. It then builds the
 * Apple authorization URL from the region host and the configured service id, and opens
 * AppleAuthActivity with that URL. The outcome comes back as a broadcast, not as an activity
 * result, so handleActivityResult does nothing. The receiver completes whichever emitter the
 * returned Single stored when it was subscribed.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.AppleUnionToken
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.ui.AppleAuthActivity
import com.xd.sdk.common.base.RegionType
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.common.utils.SimpleLocalBroadcastManager
import com.xd.sdk.core.log.XDLogger as TDSLogger
import com.xd.sdk.common.utils.XDConfigManager

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class AppleAuthImpl : AuthTask {

    companion object {
        private const val CN_REDIRECT_URI_HOST = "https://redirect-cn.example"
        private const val GLOBAL_REDIRECT_URI_HOST = "https://redirect-global.example"
    }

    /**
     * Set only when the Single returned by authorize is subscribed; a broadcast handled while this
     * is still null completes nothing.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // Registered before the activity starts, so a listener is in place when AppleAuthActivity
        // broadcasts.
        listenAuthResult()
        val authUrl = getAppleAuthUrl()
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("Apple authorization url: $authUrl")
        }
        // The activity is opened at call time, not on subscription; if the fragment has no
        // activity, nothing is opened, and a null authUrl is passed on as is.
        fragment.activity?.apply {
            with(Intent(this, AppleAuthActivity::class.java)) {
                putExtra("extra_bundle_url", authUrl)
                startActivity(this)
            }
        }
        return Single.create { emitter ->
            resultEmitter = emitter
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    private fun listenAuthResult() {
        val manager = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_apple_auth")
        // Clears any receiver left from an earlier call before registering the new one.
        manager.unRegisterReceiver()
        manager.registerReceiver { code: Int, params: Map<String, Any?>? ->
            when (code) {
                // success
                0 -> {
                    // Either value may be null; both are passed to AppleUnionToken unchecked.
                    val authCode = params?.get("xdg_apple_code") as? String
                    val authToken = params ?.get("xdg_apple_token") as? String
                    resultEmitter?.onSuccess(
                        AppleUnionToken(
                            tds_code = authCode,
                            tds_token = authToken
                        )
                    )
                }
                // cancelled
                1 -> {
                    resultEmitter?.onError(LoginException.CancelException())
                }
                else -> {
                    // A missing or non-string "reason" falls back to "invalid result".
                    resultEmitter?.onError(LoginException.ThirdPartyAuthException(params?.get("reason") as? String
                        ?: "invalid result"))
                }
            }
            // 取消订阅
            manager.unRegisterReceiver()
        }
    }

    private fun getAppleAuthUrl(): String? {
        val xdConfig = XDConfigManager.getInstance().getXdConfig()
        var hostUrl = ""
        var appleId = ""
        xdConfig?.apply {
            hostUrl = getHost(this.getRegionType())
            if (appleConfig != null) {
                appleId = appleConfig.serviceId
            }
        }
        try {
            val redirectUri =
                URLEncoder.encode("$hostUrl/api/login/v1/apple/web/callback", "utf-8")
            // URLEncoder applies form encoding, so spaces become '+': "code id_token" is sent as
            // "code+id_token" and "name email" as "name+email".
            val responseType = URLEncoder.encode("code id_token", "utf-8")
            val scope = URLEncoder.encode("name email", "utf-8")
            val clientId = URLEncoder.encode(appleId, "utf-8")
            // response_mode=form_post makes Apple post the result to the redirect URI on the
            // region host; with no config loaded, the host and client_id stay empty strings.
            return "https://appleid.apple.com/auth/authorize?" +
                    "client_id=$clientId&" +
                    "redirect_uri=$redirectUri&" +
                    "response_type=$responseType&" +
                    "response_mode=form_post&" +
                    "scope=$scope"
        } catch (e: UnsupportedEncodingException) {
            TDSLogger.e("getAppleAuthUrl error, $e")
        }
        // Reached only when UTF-8 encoding is reported unsupported.
        return null
    }

    private fun getHost(regionType: RegionType): String {
        if (regionType == RegionType.CN) {
            return HostManager.getReplacedHost(CN_REDIRECT_URI_HOST)
        }
        return HostManager.getReplacedHost(GLOBAL_REDIRECT_URI_HOST)
    }
}
