package com.xd.sdk.common

import android.app.Activity
import android.content.Intent
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.TrackingServices

@RunWith(RobolectricTestRunner::class)
class XDGCommonTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Captures the callback's pair; the !! throws if initSDK returned without calling back
     * synchronously.
     */
    private fun init(params: InitParams): Pair<Boolean, XDGError?> {
        var result: Pair<Boolean, XDGError?>? = null
        XDGCommon.initSDK(activity, params) { success, error -> result = success to error }
        return result!!
    }

    @Test
    fun initReportsBrokenConfigThenSucceedsWithShippedOne() {
        // A config holding only a region fails with the config manager's error code.
        val broken = init(InitParams(configJson = "{\"region\":\"CN\"}"))
        assertFalse(broken.first)
        assertEquals(XDConfigManager.CONFIG_ERROR_CODE, broken.second!!.code)
        // A config file that is not present also fails.
        assertFalse(init(InitParams(configFile = "none.json")).first)

        // With default params, init succeeds and the error is null.
        assertEquals(true to null, init(InitParams()))
        assertTrue(XDGCommon.isInitialized())
    }

    @Test
    fun setLanguageChangesStringsByName() {
        // Language 0 gives the Chinese text for the named string.
        XDGCommon.setLanguage(0)
        assertEquals("操作太频繁，请稍后再试", Res.getStringValue(activity, "xdg_click_too_fast"))
        // An unknown value, 99, yields the zh_CN language.
        XDGCommon.setLanguage(99)
        assertEquals("zh_CN", Res.getLang())
        // Language 2 gives the English text for the same key.
        XDGCommon.setLanguage(2)
        assertEquals("Too many taps, please try again shortly", Res.getStringValue(activity, "xdg_click_too_fast"))
    }

    @Test
    fun trackingReachesTheServices() {
        // Records persist across tests, so only the ones added after this point are compared.
        val before = TrackingServices.records().size
        // A null role is recorded as a RoleInfo with empty fields and level 0.
        XDGCommon.trackRole(null)
        XDGCommon.trackRole(RoleInfo.newBuilder().setRoleId("r1").setLevel(3).build())
        // An event without properties is recorded with an empty map.
        XDGCommon.trackEvent("e1")
        XDGCommon.trackEvent("e2", mapOf("k" to "v"))
        // The customer id goes to attribution, not analytics.
        XDGCommon.setAFCustomerId("cu")
        assertEquals(
            listOf(
                "analytics.trackRole RoleInfo(roleId=, roleName=, serverId=, serverName=, level=0)",
                "analytics.trackRole RoleInfo(roleId=r1, roleName=, serverId=, serverName=, level=3)",
                "analytics.trackEvent e1 {}",
                "analytics.trackEvent e2 {k=v}",
                "attribution.setCustomerUserId cu",
            ),
            TrackingServices.records().drop(before)
        )
    }

    @Test
    fun storeReviewOpensTheReviewPageOfTheConfiguredGame() {
        // The expected review URI uses the tapglobal scheme and app id 200002.
        init(InitParams())
        XDGCommon.storeReview(activity)
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("tapglobal://taptap.tw/app?tab_name=review&app_id=200002", intent.dataString)
        // Exactly one activity is started.
        assertNull(shadowOf(activity.application).nextStartedActivity)
    }
}
