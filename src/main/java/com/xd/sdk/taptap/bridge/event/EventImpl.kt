/*
 * Validates bridge arguments and forwards them to XDTapEvent. The property-object calls pass their
 * JSONObject through withProperties untouched, null included. The name-based calls log an error
 * and return without reaching XDTapEvent when the name or names argument is null, because
 * XDTapEvent takes non-null String parameters there.
 */
package com.xd.sdk.taptap.bridge.event

import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.XDTapEvent
import org.json.JSONObject

class EventImpl : Event {

    override fun deviceInitialize(properties: JSONObject?) {
        withProperties(properties, XDTapEvent::deviceInitialize)
    }

    override fun deviceUpdate(properties: JSONObject?) {
        withProperties(properties, XDTapEvent::deviceUpdate)
    }

    override fun deviceAdd(properties: JSONObject?) {
        withProperties(properties, XDTapEvent::deviceAdd)
    }

    override fun userInitialize(properties: JSONObject?) {
        withProperties(properties, XDTapEvent::userInitialize)
    }

    override fun userUpdate(properties: JSONObject?) {
        withProperties(properties, XDTapEvent::userUpdate)
    }

    override fun userAdd(properties: JSONObject?) {
        withProperties(properties, XDTapEvent::userAdd)
    }

    override fun addCommonProperty(name: String?, value: Any?) {
        if (name == null) {
            XDLogger.e("[TapTapEvent] addCommonProperty failed: name is null")
            return
        }
        XDTapEvent.addCommonProperty(name, value)
    }

    override fun addCommon(properties: JSONObject?) {
        withProperties(properties, XDTapEvent::addCommon)
    }

    override fun clearCommonProperty(name: String?) {
        if (name == null) {
            XDLogger.e("[TapTapEvent] clearCommonProperty failed: name is null")
            return
        }
        XDTapEvent.clearCommonProperty(name)
    }

    override fun clearCommonProperties(names: Array<String>?) {
        if (names == null) {
            XDLogger.e("[TapTapEvent] clearCommonProperties failed: names is null")
            return
        }
        // The array is spread into the vararg, so an empty array calls
        // XDTapEvent.clearCommonProperties with no names.
        XDTapEvent.clearCommonProperties(*names)
    }

    override fun clearAllCommonProperties() {
        XDTapEvent.clearAllCommonProperties()
    }

    /**
     * Only invokes action with properties, so a null JSONObject is not rejected here and reaches
     * XDTapEvent as null.
     */
    private fun withProperties(properties: JSONObject?, action: (JSONObject?) -> Unit) {
        action(properties)
    }
}
