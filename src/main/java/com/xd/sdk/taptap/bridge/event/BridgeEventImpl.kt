/*
 * Implements the bridge interface by forwarding every call, with arguments unchanged, to one
 * EventImpl held for the lifetime of this object.
 */
package com.xd.sdk.taptap.bridge.event

import org.json.JSONObject

class BridgeEventImpl : BridgeEvent {

    /**
     * Declared as Event, so only interface members are reachable here, and each BridgeEventImpl
     * builds its own EventImpl.
     */
    private val _impl: Event = EventImpl()

    override fun deviceInitialize(properties: JSONObject?) {
        // The returned value is Unit: return only passes through the delegate's result, and any
        // exception from the delegate propagates to the bridge caller.
        return _impl.deviceInitialize(properties)
    }

    override fun deviceUpdate(properties: JSONObject?) {
        return _impl.deviceUpdate(properties)
    }

    override fun deviceAdd(properties: JSONObject?) {
        return _impl.deviceAdd(properties)
    }

    override fun userInitialize(properties: JSONObject?) {
        return _impl.userInitialize(properties)
    }

    override fun userUpdate(properties: JSONObject?) {
        return _impl.userUpdate(properties)
    }

    override fun userAdd(properties: JSONObject?) {
        return _impl.userAdd(properties)
    }

    override fun addCommonProperty(name: String?, value: Any?) {
        return _impl.addCommonProperty(name, value)
    }

    override fun addCommon(properties: JSONObject?) {
        return _impl.addCommon(properties)
    }

    override fun clearCommonProperty(name: String?) {
        return _impl.clearCommonProperty(name)
    }

    override fun clearCommonProperties(names: Array<String>?) {
        return _impl.clearCommonProperties(names)
    }

    override fun clearAllCommonProperties() {
        return _impl.clearAllCommonProperties()
    }
}
