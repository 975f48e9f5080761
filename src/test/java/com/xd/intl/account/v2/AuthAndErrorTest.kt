/*
 * Checks the auth tasks under Robolectric. A task starts a sign-in screen whose URL carries a
 * state value. The test answers with a result code and params on the task's local broadcast
 * channel, then reads what the task's Single ended in. TapTapAuthImpl is answered through
 * TapLoginHelper's approve and fail instead. The last test feeds LoginModel server errors and
 * reads the codes it passes to the callback, one of them only after its dialog's button is
 * clicked.
 */
package com.xd.intl.account.v2

import android.app.Fragment
import android.net.Uri
import com.talrivel.GameActivity
import com.taptap.sdk.TapLoginHelper
import com.xd.intl.account.R
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.auth.AppleAuthImpl
import com.xd.intl.account.v2.domain.auth.SteamAuthImpl
import com.xd.intl.account.v2.domain.auth.TapTapAuthImpl
import com.xd.intl.account.v2.domain.model.AppleUnionToken
import com.xd.intl.account.v2.domain.model.SteamUnionToken
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.model.LoginModel
import com.xd.sdk.account.utils.TapOneKeySignInHelper
import com.xd.sdk.account.v2.domain.model.LoginException
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.utils.SimpleLocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The auth tasks' checks of what their sign-in reports, and LoginModel's mapping of server errors. */
@RunWith(RobolectricTestRunner::class)
class AuthAndErrorTest {
    private val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
    /**
     * The tasks start their screens from a fragment attached to an activity; the sign-in test
     * shows that a detached one fails.
     */
    private val fragment = Fragment().also { activity.fragmentManager.beginTransaction().add(it, "f").commitNow() }

    /** What the task ends in when its screen reports [code] with the params made from the task's state. */
    private fun outcome(task: AuthTask, channel: String, code: Int, params: (String?) -> Map<String, Any?>?): Any? {
        var result: Any? = null
        // Success or error both land in result, so callers cast it to the outcome they expect.
        task.authorize(fragment).subscribe({ result = it }, { result = it })
        // The started screen's URL holds the state the task generated; params receives it so a
        // test can echo it back or send another.
        val url = shadowOf(activity).nextStartedActivity.getStringExtra("extra_bundle_url")
        SimpleLocalBroadcastManager.getBroadCastManager(channel).sendBroadcast(code, params(Uri.parse(url).getQueryParameter("state")))
        // Runs the main looper so the broadcast reaches the task before result is read.
        ShadowLooper.idleMainLooper()
        return result
    }

    /**
     * The cast fails with ClassCastException for any other outcome, so an unexpected result errors
     * the test.
     */
    private fun message(result: Any?) = (result as LoginException.ThirdPartyAuthException).message

    @Test
    fun steamChecksStateAndToken() {
        val steam = { code: Int, params: (String?) -> Map<String, Any?>? -> outcome(SteamAuthImpl(), "broadcast_steam_auth", code, params) }
        // Code 0 succeeds only with params, a matching state and a non-empty token; each missing
        // piece gives its own message.
        assertEquals("Steam login params is empty.", message(steam(0) { null }))
        assertEquals("Steam login state is not match.", message(steam(0) { mapOf("state" to "other", "token" to "t") }))
        assertEquals("Steam login token is empty.", message(steam(0) { mapOf("state" to it, "token" to "") }))
        // token becomes tds_token and grantType becomes tds_code.
        val token = steam(0) { mapOf("state" to it, "token" to "t", "grantType" to "g") } as SteamUnionToken
        assertEquals(listOf("t", "g"), listOf(token.tds_token, token.tds_code))
        // Code 1 is a cancel; code 2 fails with the reason param, or with "invalid result" when
        // there is none.
        assertTrue(steam(1) { null } is LoginException.CancelException)
        assertEquals("denied", message(steam(2) { mapOf("reason" to "denied") }))
        assertEquals("invalid result", message(steam(2) { null }))
    }

    @Test
    fun appleTakesCodeAndTokenOrFails() {
        val apple = { code: Int, params: Map<String, Any?>? -> outcome(AppleAuthImpl(), "broadcast_apple_auth", code) { params } }
        // The code and token params map to tds_code and tds_token; code 3 is not a known outcome
        // and fails.
        val token = apple(0, mapOf("xdg_apple_code" to "c", "xdg_apple_token" to "t")) as AppleUnionToken
        assertEquals(listOf("c", "t"), listOf(token.tds_code, token.tds_token))
        assertTrue(apple(1, null) is LoginException.CancelException)
        assertEquals("invalid result", message(apple(3, null)))
    }

    @Test
    fun tapTapJoinsScopesOrReportsTheError() {
        var result: Any? = null
        TapTapAuthImpl().authorize(fragment).subscribe({ result = it }, { result = it })
        // Approving with kid "yan" completes the pending task, and its scope comes out as
        // public_profile.
        TapLoginHelper.approve("yan")
        assertEquals(listOf("yan", "public_profile"), (result as TapUnionToken).let { listOf(it.kid, it.scope) })
        TapTapAuthImpl().authorize(fragment).subscribe({ result = it }, { result = it })
        TapLoginHelper.fail("server down")
        // The error message carries the failure text.
        assertTrue(message(result), message(result)!!.contains("server down"))
        result = null
        // A fragment attached to no activity makes the task fail at once, before any sign-in.
        TapTapAuthImpl().authorize(Fragment()).subscribe({ result = it }, { result = it })
        assertTrue(result is LoginException.ThirdPartyAuthException)
        // The phone scope maps to a config whose label is this string.
        assertEquals("手机号", TapOneKeySignInHelper.getPermissionScopeConfigList(arrayOf("phone"))!![0].label)
    }

    @Test
    fun loginErrorsMapToCodes() {
        val errors = mutableListOf<Int>()
        val model = LoginModel(object : Callback<XDGUser> {
            override fun onCallback(t: XDGUser?, xdgError: XDGError?) {
                errors.add(xdgError!!.code)
            }
        })
        // 401 maps to 4101, 400 keeps its server code 40002, and 500 with server code 0 gives the
        // HTTP status, 500.
        model.handleLoginErrorResult(activity, NetworkError(401, 0, "unauthorized"))
        model.handleLoginErrorResult(activity, NetworkError(400, 40002, "the code is wrong"))
        model.handleLoginErrorResult(activity, NetworkError(500, 0, "boom"))
        // 403 with 40901 opens a dialog instead of calling back; its code arrives only after the
        // dialog's right button is clicked.
        model.handleLoginErrorResult(activity, NetworkError(403, 40901, "account banned"))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(4101, 40002, 500), errors)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_right_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(4101, 40002, 500, 40901), errors)
    }
}
