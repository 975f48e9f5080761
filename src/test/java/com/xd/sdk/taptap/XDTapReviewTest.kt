/*
 * Checks the intent XDTapReview.openReview starts for a given app id. The region set at init picks
 * the client scheme and host, and an empty or null id starts nothing. When activity checking is on
 * and only a browser takes https links, the review opens the web link instead.
 */
package com.xd.sdk.taptap

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.data.model.InitParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XDTapReviewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val app = shadowOf(activity.application)

    /**
     * Initialises with only a client id and a region; the callback is ignored.
     */
    private fun region(region: String) =
        XDGCommon.initSDK(activity, InitParams(configJson = """{"clientId":"c","region":"$region"}""")) { _, _ -> }

    private fun opened(appId: String?): String? {
        XDTapReview.openReview(activity, appId)
        // Answers the started intent's URI, or null if nothing started; any started intent must be
        // ACTION_VIEW.
        return app.nextStartedActivity?.also { assertEquals(Intent.ACTION_VIEW, it.action) }?.dataString
    }

    @Test
    fun opensTheClientOfTheRegionAndRefusesAnEmptyId() {
        region("CN")
        assertEquals("taptap://taptap.com/app?tab_name=review&app_id=42", opened("42"))
        region("GLOBAL")
        assertEquals("tapglobal://taptap.tw/app?tab_name=review&app_id=42", opened("42"))
        assertNull(opened(""))
        assertNull(opened(null))
    }

    @Test
    fun opensTheWebPageWhenNoAppTakesTheClientUri() {
        region("CN")
        // Makes the shadow application start only intents some activity resolves, so the taptap
        // scheme, with no handler, is refused.
        app.checkActivities(true)
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            })
        }
        // The web link is a fixed short URL with the app id in subc1.
        assertEquals("https://tap.cn/5d1NGyET?subc1=42", opened("42"))
    }
}
