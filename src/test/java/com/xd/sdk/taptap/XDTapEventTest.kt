/*
 * Sends event calls through the XDGBridgeEvent bridge service, or to XDTapEvent directly, and
 * checks what TapTapEvent records. The record is one string: the calls made so far come before "]
 * device=", and an event's properties follow " event=". Calls are checked with endsWith because
 * the record keeps calls from earlier tests. Bridge calls pass a null result callback, so refusals
 * are seen only through the XDSDK log.
 */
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

    /**
     * The properties the record gives for an event, everything after " event=".
     */
    private fun event() = TapTapEvent.record().substringAfter(" event=")

    /** The calls TapTapEvent has been handed so far, as it records them. */
    private fun calls() = TapTapEvent.record().substringBefore("] device=")

    @Test
    fun deviceAndUserPropertiesAreHandedOnAsGiven() {
        bridge("deviceInitialize", """{"deviceInitialize":{"model":"A","launches":1}}""")
        bridge("deviceUpdate", """{"deviceUpdate":{"model":"C"}}""")
        bridge("deviceAdd", """{"deviceAdd":{"launches":2}}""")
        bridge("userInitialize", """{"userInitialize":{"name":"Ann","gold":100}}""")
        bridge("userUpdate", """{"userUpdate":{"name":"Anna"}}""")
        bridge("userAdd", """{"userAdd":{"gold":-30}}""")
        // An empty argument object hands on null, not an empty object.
        bridge("userAdd", "{}")
        assertTrue(
            calls(), calls().endsWith(
                """deviceInitialize {"model":"A","launches":1}, deviceUpdate {"model":"C"}, deviceAdd {"launches":2}, """ +
                    """userInitialize {"name":"Ann","gold":100}, userUpdate {"name":"Anna"}, userAdd {"gold":-30}, userAdd null"""
            )
        )
    }

    @Test
    fun commonPropertiesAreHandedOnAndANullNameIsRefused() {
        // A single property is handed on as addCommon name=value; the value comes from the
        // separate "value" key.
        bridge("addCommonProperty", """{"addCommonProperty":"channel","value":"google"}""")
        bridge("addCommon", """{"addCommon":{"level":5,"guild":"north"}}""")
        // A single cleared name is handed on as a one-element list to clearCommonProperties.
        bridge("clearCommonProperty", """{"clearCommonProperty":"vip"}""")
        bridge("clearCommonProperties", """{"clearCommonProperties":["level","guild"]}""")
        bridge("clearAllCommonProperties", "{}")
        assertTrue(
            calls(), calls().endsWith(
                """addCommon channel=google, addCommon {"level":5,"guild":"north"}, clearCommonProperties [vip], """ +
                    "clearCommonProperties [level, guild], clearAllCommonProperties"
            )
        )

        // The calls below must add nothing to the record.
        val before = calls()
        bridge("addCommonProperty", """{"value":"x"}""")
        bridge("clearCommonProperty", "{}")
        bridge("clearCommonProperties", "{}")
        assertEquals(before, calls())
        // Each refused call logs one line under the XDSDK tag, naming the missing argument.
        assertEquals(
            listOf("addCommonProperty failed: name is null", "clearCommonProperty failed: name is null",
                "clearCommonProperties failed: names is null").map { "[TapTapEvent] $it" },
            ShadowLog.getLogsForTag("XDSDK").map { it.msg }.filter { it.startsWith("[TapTapEvent]") }
        )
    }

    @Test
    fun dynamicPropertiesAreAddedToEachEvent() {
        // Clears common properties, so only the dynamic ones appear.
        XDTapEvent.clearAllCommonProperties()
        var battery = 80
        XDTapEvent.registerDynamicProperties(object : XDTapEventDynamicProperties {
            // Reads battery each time it is called, so each event sees the current value.
            override fun getDynamicProperties() = JSONObject().put("battery", battery)
        })
        assertEquals("""{"battery":80}""", event())
        battery = 79
        assertEquals("""{"battery":79}""", event())
        // Passing null removes the provider, and events then carry an empty object.
        XDTapEvent.registerDynamicProperties(null)
        assertEquals("{}", event())
    }
}
