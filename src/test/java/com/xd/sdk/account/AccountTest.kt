/*
 * Tests login, logout and token checks through the XDGBridgeAccount methods of EngineBridge.call.
 * Every JSON answer is collected in results in arrival order, so assertions read last() or a
 * slice. setUp puts RxJava io work on the trampoline, builds a GameActivity, inits for GLOBAL and
 * registers the user status callback, whose messages land in the same list. The outside sign-ins
 * are played from the test: TapLoginHelper.approve or cancel for TapTap, signInOnPage for web
 * pages, and enterCode for the email code dialog.
 */
package com.xd.sdk.account

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.talrivel.GameActivity
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.compliance.TapTapCompliance
import com.xd.intl.account.R
import com.xd.sdk.account.utils.UserManager
import com.xd.sdk.account.webkit.GetAccessTokenFunction
import com.xd.sdk.common.XDCommonCore
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.enginebridge.EngineBridge
import com.xd.sdk.web.bridge.IBridgeWebView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.AccountArea
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/** The account jobs through XDGBridgeAccount, against the servers' stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var activity: Activity
    /**
     * Holds status callbacks as well as call answers, so a successful login adds the code 1 status
     * message and then the user JSON.
     */
    private val results = mutableListOf<String>()
    private val server = StandInServer.get().baseUrl()

    @Before
    fun setUp() {
        // The trampoline runs io work on the calling thread, so a request finishes within the
        // bridge call and the looper idle after it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        init("GLOBAL")
        // Registered before every test so that status changes, such as code 1 for login and code 2
        // for logout, show up in results.
        bridge("addUserStatusChangeCallback")
    }

    @After
    fun tearDown() {
        // Logs out so the next test starts with no user; RxJavaPlugins.reset undoes the scheduler
        // change.
        UserManager.logout(activity, "test over")
        RxJavaPlugins.reset()
    }

    /**
     * Maps the account hosts of both regions and the Steam, Apple and redirect hosts onto paths of
     * StandInServer; the callback is null because tests read bridge answers.
     */
    private fun init(region: String) = XDCommonCore.instance.initSDK(activity, InitParams(configJson = """{"clientId":"c",
        "appId":"1","region":"$region","hostReplacement":{"https://account-global.xd-sdk.example":"$server",
        "https://account-cn.xd-sdk.example":"$server","https://steam-login-global.example":"$server/steam",
        "https://appleid.apple.com":"$server/apple","https://redirect-global.example":"$server"}}"""), null)

    private fun bridge(method: String, args: String = "{}") {
        EngineBridge.call(activity, "XDGBridgeAccount", method, args) { results.add(it) }
        ShadowLooper.idleMainLooper()
    }

    private fun login(type: String) = bridge("loginByType", """{"loginType":"$type"}""")

    private fun last() = results.last()

    /** The player's part on the started web sign-in page: its redirect goes to the screen. */
    private fun signInOnPage() {
        // The login started a web sign-in screen, which is built here from that intent by its
        // class name.
        val intent = shadowOf(activity.application).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val web = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        // Requests the page without following redirects so that the Location header, the player's
        // redirect, can be read.
        val page = URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val redirect = page.getHeaderField("Location")
        // Gives that redirect to the screen's WebViewClient as a main-frame redirect, as a WebView
        // would when the page navigates.
        web.webViewClient.shouldOverrideUrlLoading(web, object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(redirect)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        ShadowLooper.idleMainLooper()
    }

    /**
     * Only supplies the activity to GetAccessTokenFunction; closePage does nothing.
     */
    private val webView = object : IBridgeWebView {
        override fun getActivity() = activity
        override fun closePage(resultCode: Int, data: Map<String, Any?>?) {}
    }

    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)!!

    /**
     * Enters the address and sends the code, and if asked first submits "wrong". It then submits
     * AccountArea.lastCode(address). It returns the tips text read before the right code, e.g.
     * "the code is wrong".
     */
    private fun enterCode(address: String, wrongFirst: Boolean = false): String? {
        dialogView(R.id.et_otp_address).text = address
        dialogView(R.id.tv_send_code).performClick()
        ShadowLooper.idleMainLooper()
        if (wrongFirst) {
            dialogView(R.id.et_otp_code).setText("wrong")
            dialogView(R.id.tv_verify).performClick()
            ShadowLooper.idleMainLooper()
        }
        val tips = dialogView(R.id.tv_otp_tips).text.toString()
        dialogView(R.id.et_otp_code).setText(AccountArea.lastCode(address))
        dialogView(R.id.tv_verify).performClick()
        ShadowLooper.idleMainLooper()
        return tips
    }

    @Test
    fun tapTapLoginTellsStatusAndLogoutEndsTheToken() {
        login("TAP_TAP")
        // A cancel answers 4098 "login cancelled".
        TapLoginHelper.cancel()
        ShadowLooper.idleMainLooper()
        assertEquals("""{"error":{"code":4098,"msg":"login cancelled"}}""", last())
        // The name TapTap is accepted as well as TAP_TAP.
        login("TapTap")
        TapLoginHelper.approve("tina")
        ShadowLooper.idleMainLooper()
        assertEquals("""{"code":1,"message":"login"}""", results[results.size - 2])
        assertTrue(last(), last().contains(""""name":"tina","loginTypeEntryName":"TapTap","loginType":1"""))
        bridge("isTokenActiveWithType", """{"loginType":"TAP_TAP"}""")
        assertEquals("""{"isTokenActive":true}""", last())
        var page: String? = null
        // Once logged in, the web bridge function answers success with data that starts with a
        // kid.
        GetAccessTokenFunction().handler(webView, "{}") { page = it.toJson() }
        assertTrue(page!!, page!!.startsWith("""{"success":true,"data":{"kid":""""))
        // Logout sends status code 2, and the token then reports inactive.
        bridge("logout")
        assertEquals("""{"code":2,"message":"logout"}""", last())
        bridge("isTokenActiveWithType", """{"loginType":"TAP_TAP"}""")
        assertEquals("""{"isTokenActive":false}""", last())
    }

    @Test
    fun steamAndAppleLogInThroughTheirPages() {
        AccountArea.signInAs("steam", "sam")
        login("STEAM")
        signInOnPage()
        assertTrue(last(), last().contains(""""name":"sam","loginTypeEntryName":"Steam""""))
        login("APPLE")
        signInOnPage()
        assertTrue(last(), last().contains(""""loginTypeEntryName":"Apple""""))
    }

    @Test
    fun emailCodeLoginShowsAWrongCode() {
        login("EMAIL")
        assertEquals("the code is wrong", enterCode("una@example.com", wrongFirst = true))
        assertTrue(last(), last().contains(""""name":"una@example.com""""))
    }

    @Test
    fun coolingOffAccountAsksThePlayer() {
        AccountArea.startDeletion("email:vic@example.com")
        login("EMAIL")
        enterCode("vic@example.com")
        // On the deletion prompt the left button ends the login with 40311; the right button, on
        // the second try, finishes it.
        dialogView(R.id.tv_left_button).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(last(), last().startsWith("""{"error":{"code":40311,"msg":"This account is to be deleted on"""))
        login("EMAIL")
        enterCode("vic@example.com")
        dialogView(R.id.tv_right_button).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(last(), last().contains(""""name":"vic@example.com""""))
    }

    @Test
    fun expiredTokenFailsWith4101AndLogsOut() {
        // An expired token gives status 2 XD_TOKEN_EXPIRED and then error 4101.
        AccountArea.expireTokens("taptap:wes")
        login("TAP_TAP")
        TapLoginHelper.approve("wes")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("""{"code":2,"message":"XD_TOKEN_EXPIRED"}""", """{"error":{"code":4101,"msg":"XD_TOKEN_EXPIRED"}}"""), results.takeLast(2))
    }

    @Test
    fun unsupportedTypesFailWith4098() {
        // Unsupported types answer 4098 with the type's display name: GOOGLE becomes Google, and
        // PHONE becomes Phone once init has switched to CN. Nope stays as given.
        login("GOOGLE")
        login("Nope")
        init("CN")
        login("PHONE")
        assertEquals(listOf("Google", "Nope", "Phone").map { """{"error":{"code":4098,"msg":"unsupported LoginType: $it"}}""" }, results)
    }

    @Test
    fun complianceRunsInTheLoginInCN() {
        // In CN the compliance step stops the first login with real_name_stop. After
        // setPlayerAge(30) for that user, the next login finishes.
        init("CN")
        login("TAP_TAP")
        TapLoginHelper.approve("xia")
        ShadowLooper.idleMainLooper()
        assertEquals("""{"error":{"code":4098,"msg":"real_name_stop"}}""", last())
        TapTapCompliance.setPlayerAge(GlobalUserStore.currentXDUser!!.id, 30)
        login("TAP_TAP")
        TapLoginHelper.approve("xia")
        ShadowLooper.idleMainLooper()
        assertTrue(last(), last().contains(""""name":"xia""""))
    }

    @Test
    fun thirdPartyTokens() {
        // FACEBOOK and STEAM both answer active; the update call answers 60001.
        bridge("isTokenActiveWithType", """{"loginType":"FACEBOOK"}""")
        bridge("isTokenActiveWithType", """{"loginType":"STEAM"}""")
        bridge("updateThirdPlatformTokenWithCallback")
        assertEquals(listOf("""{"isTokenActive":true}""", """{"isTokenActive":true}"""), results.take(2))
        assertTrue(last(), last().startsWith("""{"error":{"code":60001,"""))
    }
}
