package com.xd.sdk.enginebridge

import android.app.Activity
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@BridgeService("TestBridge")
interface TestBridge : IBridgeService {
    @BridgeMethod("fill")
    fun fill(
        activity: Activity?,
        @BridgeParam("obj") obj: JSONObject?,
        @BridgeParam("s") s: String?,
        @BridgeParam("arr") arr: Array<String>?,
        @BridgeParam("any") any: Any?,
        callback: IBridgeCallback?
    )

    @BridgeMethod("strict")
    fun strict(@BridgeParam("obj") obj: JSONObject, callback: IBridgeCallback?)
}

class TestBridgeImpl : TestBridge {
    var seen: List<Any?> = emptyList()

    override fun fill(activity: Activity?, obj: JSONObject?, s: String?, arr: Array<String>?, any: Any?, callback: IBridgeCallback?) {
        seen = listOf(activity, obj?.toString(), s, arr?.toList(), any)
        callback?.onResult("done")
    }

    override fun strict(obj: JSONObject, callback: IBridgeCallback?) {
        callback?.onResult(obj.toString())
    }
}

@RunWith(RobolectricTestRunner::class)
class EngineBridgeTest {
    private val service = TestBridgeImpl().also { EngineBridge.register(it) }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<String>()

    private fun call(service: String, method: String, args: String) =
        EngineBridge.call(activity, service, method, args) { results.add(it) }

    @Test
    fun fillsParametersByTypeAndName() {
        call("TestBridge", "fill", """{"obj":{"a":1},"s":"x","arr":["p","q"],"any":5}""")
        assertSame(activity, service.seen[0])
        assertEquals(listOf("{\"a\":1}", "x", listOf("p", "q"), 5), service.seen.drop(1))
        assertEquals(listOf("done"), results)

        // a JSON object or array may also come as a string; missing keys are null
        call("TestBridge", "fill", """{"obj":"{\"b\":2}","arr":"[\"r\"]"}""")
        assertEquals(listOf("{\"b\":2}", null, listOf("r"), null), service.seen.drop(1))
    }

    @Test
    fun answersErrors() {
        call("Nothing", "fill", "{}")
        call("TestBridge", "nothing", "{}")
        call("TestBridge", "fill", """{"obj":5}""")
        call("TestBridge", "strict", "{}")
        call("TestBridge", "fill", "[1]")
        val messages = results.map { JSONObject(it).getJSONObject("error") }
        assertTrue(messages.all { it.getInt("code") == EngineBridge.ERROR_CODE })
        val text = messages.map { it.getString("msg") }
        assertTrue(text[0], text[0].contains("unknown bridge service: Nothing"))
        assertTrue(text[1], text[1].contains("unknown method nothing"))
        assertTrue(text[2], text[2].contains("argument obj is not a JSON object"))
        assertTrue(text[3], text[3].contains("TestBridge.strict failed"))
        assertTrue(text[4], text[4].contains("no JSON object"))
    }
}
