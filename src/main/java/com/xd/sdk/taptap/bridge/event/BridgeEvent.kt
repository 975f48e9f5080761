/*
 * Declares the event calls that the engine bridge exposes under the service name XDGBridgeEvent,
 * and tags each method and parameter with the names given in BridgeMethod and BridgeParam.
 * BridgeEventImpl implements it by handing each call to EventImpl. Every parameter is nullable, so
 * a missing value arrives as null for EventImpl to check.
 */
package com.xd.sdk.taptap.bridge.event

import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONObject

@BridgeService("XDGBridgeEvent")
interface BridgeEvent : IBridgeService {

    @BridgeMethod("deviceInitialize")
    fun deviceInitialize(@BridgeParam("deviceInitialize") properties: JSONObject?)

    @BridgeMethod("deviceUpdate")
    fun deviceUpdate(@BridgeParam("deviceUpdate") properties: JSONObject?)

    @BridgeMethod("deviceAdd")
    fun deviceAdd(@BridgeParam("deviceAdd") properties: JSONObject?)

    @BridgeMethod("userInitialize")
    fun userInitialize(@BridgeParam("userInitialize") properties: JSONObject?)

    @BridgeMethod("userUpdate")
    fun userUpdate(@BridgeParam("userUpdate") properties: JSONObject?)

    @BridgeMethod("userAdd")
    fun userAdd(@BridgeParam("userAdd") properties: JSONObject?)

    /**
     * The name parameter here is keyed addCommonProperty, like the method, while the value is
     * keyed value.
     */
    @BridgeMethod("addCommonProperty")
    fun addCommonProperty(@BridgeParam("addCommonProperty") name: String?, @BridgeParam("value") value: Any?)

    @BridgeMethod("addCommon")
    fun addCommon(@BridgeParam("addCommon") properties: JSONObject?)

    @BridgeMethod("clearCommonProperty")
    fun clearCommonProperty(@BridgeParam("clearCommonProperty") name: String?)

    @BridgeMethod("clearCommonProperties")
    fun clearCommonProperties(@BridgeParam("clearCommonProperties") names: Array<String>?)

    @BridgeMethod("clearAllCommonProperties")
    fun clearAllCommonProperties()
}
