/*
 * Starts Steam sign-in in a web page and returns the outcome as a Single of UnionToken. All work
 * runs inside Single.create, so nothing happens until subscription. On subscription, the region
 * host is parsed and a random state is generated and handed to a one-shot receiver on
 * "broadcast_steam_auth". The state and config ids are then appended as query parameters, and
 * SteamAuthActivity is opened with the resulting URL. The receiver accepts a success only if the
 * state it gets back equals the one sent, and it completes the emitter stored for the latest
 * subscription.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import android.net.Uri

import com.xd.intl.account.v2.base.AuthTask
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.SteamUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.ui.SteamAuthActivity
import com.xd.sdk.common.entities.LoginEntryType
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.common.utils.SimpleLocalBroadcastManager
import com.xd.sdk.core.log.XDLogger as TDSLogger
import com.xd.sdk.common.utils.XDConfigManager

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.util.Locale
import java.util.UUID

class SteamAuthImpl : AuthTask {

    companion object {
        private const val CN_STEAM_AUTH_HOST = "https://steam-login-cn.example"
        private const val GLOBAL_STEAM_AUTH_HOST = "https://steam-login-global.example"
    }

    /**
     * Replaced on each subscription; the receiver reports to the emitter stored last.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null
    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create { emitter ->
            resultEmitter = emitter
            val authUrl = getSteamAuthUrl()
            val uri: Uri? = try {
                Uri.parse(authUrl)
            } catch (e: Exception) {
                // On a parse failure, the error is emitted and return@create leaves before a
                // receiver is registered or an activity is opened.
                emitter.onError(
                    LoginException.ThirdPartyAuthException(
                        "parse steam authorization url error, please check."
                    )
                )
                return@create
            }
            // A fresh value for each attempt, sent as "state" and compared in listenAuthResult, so
            // a result carrying another attempt's state is rejected.
            val authState = UUID.randomUUID().toString()
            // Registered before the activity opens, so a listener exists when the result is
            // broadcast.
            listenAuthResult(authState)
            val builder: Uri.Builder = uri!!.buildUpon()
            // With no config loaded, client_id and app_id are left out of the URL entirely.
            XDConfigManager.getInstance().getXdConfig()?.apply {
                builder.appendQueryParameter("client_id", clientId)
                builder.appendQueryParameter("app_id", appId)
            }
            // Locale.US keeps the lowercased name independent of the device locale; under a
            // Turkish locale, for example, 'I' would otherwise lowercase to a dotless 'ı'.
            builder.appendQueryParameter(
                "auth_type", LoginEntryType.STEAM.getName().lowercase(Locale.US)
            )
            builder.appendQueryParameter("state", authState)
            builder.appendQueryParameter("callback_url", "https://api.example/v1/auth/steam/callback")
            val targetUrl = builder.build().toString()
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("Steam authorization url: $targetUrl")
            }
            // If the fragment has no activity, the URL is built and the receiver registered, but
            // no page is opened.
            fragment.activity?.apply {
                with(Intent(this, SteamAuthActivity::class.java)) {
                    putExtra("extra_bundle_url", targetUrl)
                    startActivity(this)
                }
            }
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    private fun listenAuthResult(randomStateSignature: String) {
        val manager: SimpleLocalBroadcastManager =
            SimpleLocalBroadcastManager.getBroadCastManager("broadcast_steam_auth")
        // Clears any receiver left from an earlier attempt before registering the new one.
        manager.unRegisterReceiver()
        manager.registerReceiver { code: Int, params: Map<String, Any?>? ->
            manager.unRegisterReceiver()
            when (code) {
                // success
                0 -> {
                    if (params == null) {
                        resultEmitter?.onError(
                            LoginException.ThirdPartyAuthException(
                                "Steam login params is empty."
                            )
                        )
                        return@registerReceiver
                    }
                    // runCatching is inline, so return@registerReceiver inside it leaves the
                    // receiver lambda. Any exception thrown while reading params is reported as a
                    // ThirdPartyAuthException that carries its message.
                    runCatching {
                        val tokenState = params["state"] as? String
                        if (randomStateSignature != tokenState) {
                            resultEmitter?.onError(
                                LoginException.ThirdPartyAuthException(
                                    "Steam login state is not match."
                                )
                            )
                            return@registerReceiver
                        }
                        val token = params["token"] as? String
                        // A null token and an empty string are both rejected.
                        if (token.isNullOrEmpty()) {
                            resultEmitter?.onError(
                                LoginException.ThirdPartyAuthException(
                                    "Steam login token is empty."
                                )
                            )
                            return@registerReceiver
                        }
                        resultEmitter?.onSuccess(
                            SteamUnionToken(
                                tds_token = token, tds_code = params["grantType"] as? String
                            )
                        )
                    }.onFailure {
                        resultEmitter?.onError(
                            LoginException.ThirdPartyAuthException(
                                "Steam login on receive error: ${it.message}"
                            )
                        )
                    }
                }

                // cancelled
                1 -> {
                    resultEmitter?.onError(LoginException.CancelException())
                }

                else -> {
                    resultEmitter?.onError(
                        LoginException.ThirdPartyAuthException(
                            params?.get("reason") as? String ?: "invalid result"
                        )
                    )
                }
            }
        }
    }

    private fun getSteamAuthUrl(): String {
        // The CN host is chosen only when the config reports the CN region; every other region
        // uses the global host, and HostManager may replace either one.
        return if (XDConfigManager.getInstance().isRegionTypeCN()) {
            HostManager.getReplacedHost(CN_STEAM_AUTH_HOST)
        } else {
            HostManager.getReplacedHost(GLOBAL_STEAM_AUTH_HOST)
        }
    }
}
