/*
 * Mirrors the BridgeEvent operations as a plain interface without bridge annotations and keeps the
 * same nullable parameters. EventImpl supplies the validation and the forwarding to XDTapEvent.
 */
package com.xd.sdk.taptap.bridge.event

import org.json.JSONObject

interface Event {

    fun deviceInitialize(properties: JSONObject?)

    fun deviceUpdate(properties: JSONObject?)

    fun deviceAdd(properties: JSONObject?)

    fun userInitialize(properties: JSONObject?)

    fun userUpdate(properties: JSONObject?)

    fun userAdd(properties: JSONObject?)

    fun addCommonProperty(name: String?, value: Any?)

    fun addCommon(properties: JSONObject?)

    fun clearCommonProperty(name: String?)

    fun clearCommonProperties(names: Array<String>?)

    fun clearAllCommonProperties()
}
