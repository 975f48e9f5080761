package com.xd.sdk.web

import android.app.Activity
import android.content.Intent
import android.content.MutableContextWrapper
import android.webkit.WebView
import android.widget.FrameLayout
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.global.GlobalUserStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val url = StandInServer.get().baseUrl() + "/web/token.html"
    /**
     * Every result the opener's callback receives, in order.
     */
    private val results = mutableListOf<Pair<Int, Map<String, Any?>?>>()

    @After
    fun logout() = GlobalUserStore.saveAccessToken(null)

    /**
     * openWebPage only starts the screen; the intent it sent is replayed into an activity
     * controller.
     */
    private fun openController(): ActivityController<XDWebPageActivity> {
        XDGCommon.openWebPage(opener, url) { code, data -> results.add(code to data) }
        val intent: Intent = shadowOf(opener.application).nextStartedActivity
        return Robolectric.buildActivity(XDWebPageActivity::class.java, intent).setup()
    }

    private fun open(): XDWebPageActivity = openController().get()

    /**
     * The WebView is the first child of the first child of the content view.
     */
    private fun XDWebPageActivity.webView() = (findViewById<FrameLayout>(android.R.id.content)!!
        .getChildAt(0) as FrameLayout).getChildAt(0) as WebView

    private fun XDWebPageActivity.pageCalls(json: String): String? {
        val bridge = shadowOf(webView()).getJavascriptInterface("XDWebInterface")
        // Invoked by reflection, since the interface object's class is not known here.
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, json)
        // Idling the main looper runs any work the message posted before the answer is read.
        ShadowLooper.idleMainLooper()
        return shadowOf(webView()).lastEvaluatedJavascript
    }

    @Test
    fun pageGetsTokenAnswerAndClosesWithResult() {
        val screen = open()
        assertEquals(url, shadowOf(screen.webView()).lastLoadedUrl)
        val failed = screen.pageCalls("""{"name":"getAccessToken","data":{},"callbackId":"1"}""")
        // Answers go to XDBridgeCallback with the message's callbackId; without a token, success
        // is false.
        assertEquals("""window.XDBridgeCallback && XDBridgeCallback("1", {"success":false,"msg":"token is empty"})""", failed)

        GlobalUserStore.saveAccessToken(XDAccessToken(kid = "k1"))
        assertTrue(screen.pageCalls("""{"name":"getAccessToken","callbackId":"2"}""")!!
            .contains("""{"success":true,"data":{"kid":"k1"}}"""))
        // An unknown name is answered with an error naming it.
        assertTrue(screen.pageCalls("""{"name":"nope","callbackId":"3"}""")!!.contains("unknown function: nope"))

        // close needs no callbackId; it finishes the screen and hands its code and data to the
        // opener.
        screen.pageCalls("""{"name":"close","data":{"code":0,"data":{"hasRedDot":true}}}""")
        assertTrue(screen.isFinishing)
        assertEquals(listOf(0 to mapOf<String, Any?>("hasRedDot" to true)), results)
    }

    @Test
    fun preloadedPageIsShownAndLeavingWithoutCloseReportsClosed() {
        XDGCommon.preloadWebPage(opener, url)
        val controller = openController()
        val screen = controller.get()
        // The preloaded WebView sits in a MutableContextWrapper whose base context is now the
        // screen.
        val context = screen.webView().context as MutableContextWrapper
        assertSame(screen, context.baseContext)
        assertEquals(url, shadowOf(screen.webView()).lastLoadedUrl)

        // Destroying the screen without a close message reports RESULT_CLOSED with null data.
        controller.destroy()
        assertEquals(listOf(XDWebPageActivity.RESULT_CLOSED to null), results)
    }
}
