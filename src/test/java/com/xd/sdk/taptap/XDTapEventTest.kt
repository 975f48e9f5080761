package com.xd.sdk.taptap

import android.app.Activity
import com.taptap.sdk.core.TapTapEvent
import com.xd.sdk.enginebridge.EngineBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class XDTapEventTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun bridge(method: String, args: String) =
        EngineBridge.call(activity, "XDGBridgeEvent", method, args, null)

    private fun event() = TapTapEvent.record().substringAfter(" event=")

    @Test
    fun deviceAndUserPropertiesThroughTheBridge() {
        bridge("deviceInitialize", """{"deviceInitialize":{"model":"A","launches":1}}""")
        bridge("deviceInitialize", """{"deviceInitialize":{"model":"B","ram":8}}""")
        bridge("deviceUpdate", """{"deviceUpdate":{"model":"C"}}""")
        bridge("deviceAdd", """{"deviceAdd":{"launches":2}}""")
        bridge("userInitialize", """{"userInitialize":{"name":"Ann","gold":100}}""")
        bridge("userUpdate", """{"userUpdate":{"name":"Anna"}}""")
        bridge("userAdd", """{"userAdd":{"gold":-30}}""")
        assertTrue(
            TapTapEvent.record().contains(
                """device={"model":"C","launches":3,"ram":8} user={"name":"Anna","gold":70}"""
            )
        )
    }

    @Test
    fun commonPropertiesAreAddedAndClearedAndANullNameIsRefused() {
        bridge("clearAllCommonProperties", "{}")
        bridge("addCommonProperty", """{"addCommonProperty":"channel","value":"google"}""")
        bridge("addCommon", """{"addCommon":{"level":5,"vip":true,"guild":"north"}}""")
        bridge("clearCommonProperty", """{"clearCommonProperty":"vip"}""")
        assertEquals("""{"channel":"google","level":5,"guild":"north"}""", event())
        bridge("clearCommonProperties", """{"clearCommonProperties":["level","guild"]}""")
        assertEquals("""{"channel":"google"}""", event())
        bridge("clearAllCommonProperties", "{}")
        assertEquals("{}", event())

        val calls = TapTapEvent.record().substringBefore(" device=")
        bridge("addCommonProperty", """{"value":"x"}""")
        bridge("clearCommonProperty", "{}")
        bridge("clearCommonProperties", "{}")
        assertEquals(calls, TapTapEvent.record().substringBefore(" device="))
        assertEquals(
            listOf("addCommonProperty failed: name is null", "clearCommonProperty failed: name is null",
                "clearCommonProperties failed: names is null").map { "[TapTapEvent] $it" },
            ShadowLog.getLogsForTag("XDSDK").map { it.msg }.filter { it.startsWith("[TapTapEvent]") }
        )
    }

    @Test
    fun dynamicPropertiesAreAddedToEachEvent() {
        var battery = 80
        XDTapEvent.registerDynamicProperties(object : XDTapEventDynamicProperties {
            override fun getDynamicProperties() = JSONObject().put("battery", battery)
        })
        assertEquals("""{"battery":80}""", event())
        battery = 79
        assertEquals("""{"battery":79}""", event())
        XDTapEvent.registerDynamicProperties(null)
        assertEquals("{}", event())
    }
}
