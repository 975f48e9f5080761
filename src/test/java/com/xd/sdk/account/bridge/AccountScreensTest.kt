/*
 * Checks the account screens and binding reached through XDGBridgeAccount: the user dashboard, the
 * pages opened in the web page screen, and bindByType. init maps the account and support hosts to
 * StandInServer and clears the token, so each test starts logged out. login signs in directly
 * through AccountApiManager.unionLogin. Bridge answers collect in results. startedUrl reads the
 * xd_web_url extra of the next started activity and consumes that intent.
 */
package com.xd.sdk.account.bridge

import android.app.Activity
import android.view.View
import com.taptap.sdk.TapLoginHelper
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.ui.userdashboard.UserDashboardActivity
import com.xd.intl.common.R
import com.xd.intl.common.utils.await
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.enginebridge.EngineBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = StandInServer.get().baseUrl()
    private val results = mutableListOf<String>()

    @Before
    fun init() {
        // The support host maps to a /support path, so support pages can be told apart from
        // account pages in the URL.
        val hosts = mapOf("account-global.xd-sdk.example" to server, "accounts.account-service.example" to server,
            "support.account-service.example" to "$server/support")
            .entries.joinToString(",") { "\"https://${it.key}\":\"${it.value}\"" }
        XDGCommon.initSDK(activity, InitParams(configJson = """{"clientId":"c","region":"GLOBAL","hostReplacement":{$hosts}}""")) { _, _ -> }
        GlobalUserStore.saveAccessToken(null)
    }

    @After
    fun logOut() {
        GlobalUserStore.saveXDUser(null)
        GlobalUserStore.saveAccessToken(null)
    }

    private fun login(player: String) {
        // blockingGet waits for the union login, so the user is set before the next step.
        AccountApiManager.unionLogin(TapUnionToken(1, player, "key", "public_profile")).blockingGet()
    }

    private fun bridge(method: String, args: String) {
        EngineBridge.call(activity, "XDGBridgeAccount", method, args) { results.add(it) }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call sees the
     * screen started since the last one, or null.
     */
    private fun startedUrl(): String? = shadowOf(activity).nextStartedActivity?.getStringExtra("xd_web_url")

    private fun openDashboard(): UserDashboardActivity {
        // The role fields in the args come out as query parameters on the dashboard page.
        bridge("openUserDashboard", """{"openUserDashboard":{"roleId":"r1","roleName":"Knight","serverId":"s1"}}""")
        val intent = shadowOf(activity).nextStartedActivity
        return Robolectric.buildActivity(UserDashboardActivity::class.java, intent).setup().get()
    }

    @Test
    fun dashboardLoadsItsPageWithTheRoleAndTheAuthCode() {
        login("alice")
        val dashboard = openDashboard()
        val web = dashboard.webView!!
        await { shadowOf(web).lastLoadedUrl != null }
        assertEquals("$server/personal-info?roleId=r1&roleName=Knight&serverId=s1", shadowOf(web).lastLoadedUrl)
        // Calling onPageStarted makes the client inject its env script. The regex expects clientId
        // c and an auth code of 36 hex digits and dashes.
        web.webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js, Regex("env.clientId = 'c';\\s+window._xd_jsbridge.env.authCode = '[0-9a-f-]{36}';").containsMatchIn(js))
    }

    @Test
    fun failedApplyCodeShowsTheErrorViewAndReloadRetries() {
        // Opened while logged out, the dashboard shows its error view. After login, a tap hides
        // the view and loads the page.
        val dashboard = openDashboard()
        await { dashboard.llErrorView!!.visibility == View.VISIBLE }
        login("alice")
        dashboard.findViewById<View>(R.id.ll_error_view).performClick()
        assertEquals(View.GONE, dashboard.llErrorView!!.visibility)
        await { shadowOf(dashboard.webView!!).lastLoadedUrl != null }
    }

    @Test
    fun accountPagesOpenInTheWebPageScreen() {
        bridge("openUserCenter", "{}")
        assertEquals("$server/user-center?lang=en", startedUrl())
        bridge("openAccountDeletion", "{}")
        assertEquals("$server/account-deletion?lang=en", startedUrl())
        // The role fields and the keys of the params JSON become query parameters after the
        // support path faq.
        bridge("openCustomerService", """{"roleInfo":{"roleId":"r1","serverId":"s1"},"path":"faq","params":"{\"topic\":\"pay\"}"}""")
        assertEquals("$server/support/faq?roleId=r1&serverId=s1&topic=pay", startedUrl())
    }

    @Test
    fun bindAuthorizesThenBindsOnTheAccountServer() {
        // The four binds answer in turn: 4099 while logged out, 4098 on cancel, success for bob,
        // and 40901 when carol tries bob, who is now bound to alice.
        bridge("bindByType", """{"loginType":"TAP_TAP"}""")
        login("alice")
        bridge("bindByType", """{"loginType":"TAP_TAP"}""")
        TapLoginHelper.cancel()
        bridge("bindByType", """{"loginType":"TAP_TAP"}""")
        TapLoginHelper.approve("bob")
        // await runs the looper and sleeps until the third answer arrives.
        await { results.size == 3 }
        login("carol")
        bridge("bindByType", """{"loginType":"TAP_TAP"}""")
        TapLoginHelper.approve("bob")
        await { results.size == 4 }
        assertEquals(
            listOf(
                """{"error":{"code":4099,"msg":"not logged in"}}""",
                """{"error":{"code":4098,"msg":"login cancelled"}}""",
                """{"success":true,"loginType":"TapTap"}""",
                """{"error":{"code":40901,"msg":"taptap:bob belongs to another account"}}""",
            ),
            results
        )
    }
}
