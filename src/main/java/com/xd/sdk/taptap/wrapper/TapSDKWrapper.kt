/*
 * The SDK's one door to the maker's SDKs it uses: the compliance flow, the sign-in token and the
 * runtime it runs in.
 */
package com.xd.sdk.taptap.wrapper

import android.app.Activity
import com.taptap.sdk.AccessToken
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.TapTapRuntime
import com.taptap.sdk.compliance.TapTapCompliance
import io.reactivex.Single

object TapSDKWrapper {

    fun registerAntiAddictionCallback(callback: (AntiAddictionCode, Map<String, Any?>?) -> Unit) {
        TapTapCompliance.registerComplianceCallback { code, extras ->
            callback(AntiAddictionCode.of(code), extras)
        }
    }

    /**
     * The verdict comes back as a code through the callback registered at init, which
     * TapComplianceHelper turns into the login's result.
     */
    @Suppress("UNUSED_PARAMETER")
    fun startAntiAddiction(activity: Activity, userId: String, complianceResult: (Result<Boolean>) -> Unit) {
        TapTapCompliance.startup(activity, userId)
    }

    fun exitAntiAddiction() {
        TapTapCompliance.exit()
    }

    fun checkPaymentLimit(activity: Activity, amount: Int): Single<Boolean> = Single.create { emitter ->
        TapTapCompliance.checkPaymentLimit(activity, amount.toLong()) { allowed, _ ->
            emitter.onSuccess(allowed)
        }
    }

    /** Signs out of the maker's sign-in: its token is no longer current. */
    fun logout() = TapLoginHelper.logout()

    fun isTokenActive(): Boolean = AccessToken.getCurrentAccessToken()?.isExpired == false

    fun isRunInSandbox(): Boolean = TapTapRuntime.isRunInSandbox()

    fun isRunInCloud(): Boolean = TapTapRuntime.isRunInCloud()
}
