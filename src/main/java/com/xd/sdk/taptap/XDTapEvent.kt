/*
 * Exposes the TapTapEvent device, user and common-property calls as static methods, and each one
 * passes its arguments unchanged to the matching TapTapEvent method. EventImpl in the bridge layer
 * calls into this object after its own null checks, so nullable property objects reach TapTapEvent
 * exactly as given. Only registerDynamicProperties does more than forward: it adapts this SDK's
 * provider type to the one TapTapEvent expects.
 */
package com.xd.sdk.taptap

import com.taptap.sdk.core.TapTapEvent
import org.json.JSONObject

/**
 * TapTap 事件统计桥接。
 *
 * 对 TapTapEvent 的 Kotlin/Java 友好封装。
 */
@Suppress("unused")
object XDTapEvent {

    @JvmStatic
    fun deviceInitialize(properties: JSONObject?) {
        TapTapEvent.deviceInitialize(properties)
    }

    @JvmStatic
    fun deviceUpdate(properties: JSONObject?) {
        TapTapEvent.deviceUpdate(properties)
    }

    @JvmStatic
    fun deviceAdd(properties: JSONObject?) {
        TapTapEvent.deviceAdd(properties)
    }

    @JvmStatic
    fun userInitialize(properties: JSONObject?) {
        TapTapEvent.userInitialize(properties)
    }

    @JvmStatic
    fun userUpdate(properties: JSONObject?) {
        TapTapEvent.userUpdate(properties)
    }

    @JvmStatic
    fun userAdd(properties: JSONObject?) {
        TapTapEvent.userAdd(properties)
    }

    @JvmStatic
    fun addCommonProperty(name: String, value: Any?) {
        TapTapEvent.addCommon(name, value)
    }

    @JvmStatic
    fun addCommon(properties: JSONObject?) {
        TapTapEvent.addCommon(properties)
    }

    @JvmStatic
    fun clearCommonProperty(name: String) {
        // Passes the single name to the vararg clearCommonProperties, so it clears a one-element
        // list of names.
        TapTapEvent.clearCommonProperties(name)
    }

    @JvmStatic
    fun clearCommonProperties(vararg names: String) {
        TapTapEvent.clearCommonProperties(*names)
    }

    @JvmStatic
    fun clearAllCommonProperties() {
        TapTapEvent.clearAllCommonProperties()
    }

    @JvmStatic
    fun registerDynamicProperties(dynamicProperties: XDTapEventDynamicProperties?) {
        if (dynamicProperties == null) {
            TapTapEvent.registerDynamicProperties(null)
            return
        }
        TapTapEvent.registerDynamicProperties(object : TapTapEvent.TapEventDynamicProperties {
            override fun getDynamicProperties(): JSONObject {
                return dynamicProperties.getDynamicProperties()
            }
        })
    }
}
