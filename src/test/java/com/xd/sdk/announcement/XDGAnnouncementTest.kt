/*
 * Tests the announcement API and its XDGBridgeAnnouncement bridge: opening the page, asking about
 * unread ones, and refusing calls with no init or no activity. Each call first advances the clock
 * one second, and acceptNextCall zeroes CheckClickHelper's lastClickTime, so each call is
 * accepted. The started XDWebPageActivity is built from its intent. render fetches the loaded URL
 * from StandInServer and gives the page's first postMessage payload to the screen's
 * XDWebInterface, so the screen answers as if the page had called. Answers land in results for the
 * bridge and in unread for the direct API.
 */
package com.xd.sdk.announcement

import android.app.Activity
import android.webkit.WebView
import android.widget.FrameLayout
import com.xd.sdk.announcement.bridge.BridgeAnnouncementImpl
import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.common.XDCommonCore
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.enginebridge.EngineBridge
import com.xd.sdk.web.XDWebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import standin.AnnouncementArea
import standin.StandInServer
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class XDGAnnouncementTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = StandInServer.get().baseUrl()
    private val results = mutableListOf<String>()
    private val unread = mutableListOf<Pair<Boolean?, XDGError?>>()

    @Before
    fun acceptNextCall() {
        // The last accepted call's time survives from earlier tests, whose clock ran further.
        CheckClickHelper::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /**
     * Only the announcement host is replaced. Each test uses its own clientId, so what it
     * publishes sits under its own id and page name.
     */
    private fun init(clientId: String) = XDGCommon.initSDK(
        activity,
        InitParams(configJson = """{"clientId":"$clientId","hostReplacement":{"https://announcement-global.xd-sdk.example":"$server"}}""")
    ) { _, _ -> }

    private fun bridge(method: String, args: String) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // Wraps args under the method name, e.g. {"openAnnouncementPage":{...}}.
        EngineBridge.call(activity, "XDGBridgeAnnouncement", method, """{"$method":$args}""") { results.add(it) }
    }

    private fun requestUnread() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        XDGAnnouncement.requestUnread(activity, null) { hasRedDot, error -> unread.add(hasRedDot to error) }
    }

    /** The web screen the last call started, and the URL it loaded. */
    private fun screen(): Pair<XDWebPageActivity, String> {
        // Consumes the next started intent, which fails on a null if no screen was started.
        val intent = shadowOf(activity.application).nextStartedActivity
        val screen = Robolectric.buildActivity(XDWebPageActivity::class.java, intent).setup().get()
        return screen to shadowOf(screen.webView()).lastLoadedUrl
    }

    /**
     * The WebView is the first child of a FrameLayout that is the first child of content.
     */
    private fun XDWebPageActivity.webView() =
        (findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout).getChildAt(0) as WebView

    private fun XDWebPageActivity.pageCalls(json: String) {
        // The interface object is reached by reflection on its runtime class; postMessage takes
        // the raw JSON string.
        val bridge = shadowOf(webView()).getJavascriptInterface("XDWebInterface")
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, json)
        ShadowLooper.idleMainLooper()
    }

    /** Plays the renderer: fetches the page from the stand-in and runs its first bridge call. */
    private fun render(): String {
        val (screen, url) = screen()
        val page = URL(url).readText()
        // Takes the single-quoted argument of the first postMessage('...') in the page. A page
        // with no such call fails on the !!.
        screen.pageCalls(Regex("postMessage\\('([^']*)'\\)").find(page)!!.groupValues[1])
        return url
    }

    @Test
    fun openPageSendsTheConfigAndReportsThePlayersAction() {
        init("ann-open")
        AnnouncementArea.publish("ann-open", "s1", "Maintenance", "https://example.com/m")
        bridge("openAnnouncementPage", """{"serverCode":"s1","channel":"google","extra":"{\"level\":3}"}""")
        // The page name carries the clientId and language. extra, sent as a JSON string, is
        // re-encoded with its number as 3.0.
        assertEquals(
            "$server/r/xdsdk-ann-ann-open-${Res.getLang()}.html?xdNav=0&xdClose=0&language=${Res.getLang()}" +
                "&xdBgColor=0000&serverCode=s1&channel=google&extra=%7B%22level%22%3A3.0%7D",
            render()
        )
        // The page's bridge call is reported as actionType 1 with the announcement id and url.
        assertEquals(listOf("""{"actionType":1,"actionData":{"id":1.0,"url":"https://example.com/m"}}"""), results)

        // extra given as an object, and a server code that is no string, are left out
        bridge("openAnnouncementPage", """{"serverCode":5,"channel":"google","extra":{"level":3}}""")
        assertTrue(screen().second.endsWith("xdBgColor=0000&channel=google"))
    }

    @Test
    fun requestUnreadAnswersWhetherUnreadOnesExist() {
        init("ann-unread")
        AnnouncementArea.publish("ann-unread", "s1", "New season", "https://example.com/s")
        bridge("requestAnnouncementUnread", """{"serverCode":"s1","channel":"google"}""")
        // The unread check loads the rd page with xdNoUI=1 and answers true for s1.
        assertTrue(render().startsWith("$server/r/xdsdk-ann-rd-ann-unread.html?xdNoUI=1&serverCode=s1&channel=google"))
        // Nothing is published for s2, so it answers false.
        bridge("requestAnnouncementUnread", """{"serverCode":"s2"}""")
        render()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // After the s1 page is opened and rendered, the next s1 check also answers false.
        XDGAnnouncement.openPage(activity, AnnouncementConfig.newBuilder().setServerCode("s1").build(), null)
        render()
        bridge("requestAnnouncementUnread", """{"serverCode":"s1"}""")
        render()
        assertEquals(listOf("""{"hasRedDot":true}""", """{"hasRedDot":false}""", """{"hasRedDot":false}"""), results)
    }

    @Test
    fun notInitializedAndNullActivityAreRefused() {
        // Switches the private initialized flag off for the not-initialized path. It is set back
        // before the assertions, so a failing assertion still leaves later tests initialized.
        val initialized = XDCommonCore::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        initialized.setBoolean(XDCommonCore.instance, false)
        requestUnread()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // openPage without init starts no screen.
        XDGAnnouncement.openPage(activity, null, null)
        assertNull(shadowOf(activity.application).nextStartedActivity)
        XDGAnnouncement.requestUnread(null, null) { hasRedDot, error -> unread.add(hasRedDot to error) }
        initialized.setBoolean(XDCommonCore.instance, true)
        // Without init the unread callback gets false with NOT_INIT_CODE; with a null activity it
        // gets false with 60020.
        assertEquals(listOf(false to XDGError.NOT_INIT_CODE, false to 60020), unread.map { it.first to it.second?.code })

        val bridge = BridgeAnnouncementImpl()
        // Both bridge methods answer 60020 "activity is null" when given no activity.
        bridge.openAnnouncementPage(null, null) { results.add(it) }
        bridge.requestAnnouncementUnread(null, null) { results.add(it) }
        assertEquals(List(2) { """{"error":{"code":60020,"msg":"activity is null"}}""" }, results)
    }

    @Test
    fun redDotPageWithoutABooleanAnswerIsAnError() {
        init("ann-errors")
        // Each close carries code 0 with data that has no boolean hasRedDot: a string, an empty
        // object, or only a reason.
        for (data in listOf("""{"hasRedDot":"yes"}""", "{}", """{"reason":"busy"}""")) {
            requestUnread()
            screen().first.pageCalls("""{"name":"close","data":{"code":0,"data":$data}}""")
        }
        // a screen left without an answer is an error too
        requestUnread()
        // The screen is closed with code -1 and no data.
        screen().first.pageCalls("""{"name":"close","data":{"code":-1}}""")
        // Every answer is false with 60001. The third message includes the reason busy; the other
        // three share the same message.
        assertEquals(
            listOf("公告红点请求未返回有效结果", "公告红点请求未返回有效结果", "公告红点请求被中断：busy", "公告红点请求未返回有效结果"),
            unread.map { assertEquals(false to 60001, it.first to it.second?.code); it.second?.message }
        )
    }
}
