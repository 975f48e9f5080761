/*
 * Calls EngineBridge.call with a service name, a method name and a JSON argument string, and
 * records every answer handed to the result callback. One test passes object and array arguments
 * as JSON strings and checks, through TapTapEvent's record, that they reach the event methods as
 * parsed values with no answer. The other sends five malformed calls and checks that each answers
 * a JSON error object carrying the bridge's error code and a message naming the problem.
 */
package com.xd.sdk.enginebridge

import android.app.Activity
import com.taptap.sdk.core.TapTapEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The dispatcher's parameter filling and error answers, through the SDK's own bridge services. */
@RunWith(RobolectricTestRunner::class)
class EngineBridgeTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<String>()

    private fun call(service: String, method: String, args: String) =
        EngineBridge.call(activity, service, method, args) { results.add(it) }

    @Test
    fun aJsonObjectOrArrayMayComeAsAString() {
        call("XDGBridgeEvent", "deviceUpdate", """{"deviceUpdate":"{\"model\":\"D\"}"}""")
        call("XDGBridgeEvent", "clearCommonProperties", """{"clearCommonProperties":"[\"level\"]"}""")
        // Keeps only the call list of the record, which comes before the device part.
        val calls = TapTapEvent.record().substringBefore("] device=")
        assertTrue(calls, calls.endsWith("""deviceUpdate {"model":"D"}, clearCommonProperties [level]"""))
        // These methods answer nothing on success.
        assertEquals(emptyList<String>(), results)
    }

    @Test
    fun answersErrors() {
        call("Nothing", "deviceUpdate", "{}")
        call("XDGBridgeEvent", "nothing", "{}")
        // A number where an object is expected is refused, unlike a string holding an object.
        call("XDGBridgeEvent", "deviceUpdate", """{"deviceUpdate":5}""")
        call("XDGBridgePayment", "payWithParams", "{}")
        // A top-level array is not accepted as the argument object.
        call("XDGBridgeEvent", "deviceUpdate", "[1]")
        // Answers arrive in call order, so index i matches the i-th call above.
        val messages = results.map { JSONObject(it).getJSONObject("error") }
        assertTrue(messages.all { it.getInt("code") == EngineBridge.ERROR_CODE })
        val text = messages.map { it.getString("msg") }
        assertTrue(text[0], text[0].contains("unknown bridge service: Nothing"))
        assertTrue(text[1], text[1].contains("unknown method nothing"))
        assertTrue(text[2], text[2].contains("argument deviceUpdate is not a JSON object"))
        assertTrue(text[3], text[3].contains("XDGBridgePayment.payWithParams failed"))
        assertTrue(text[4], text[4].contains("no JSON object"))
    }
}
