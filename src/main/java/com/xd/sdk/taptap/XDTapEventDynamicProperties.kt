/*
 * Supplies the properties that event tracking adds to each event when it is sent; XDTapEvent hands
 * it to TapTapEvent through registerDynamicProperties.
 */
package com.xd.sdk.taptap

import org.json.JSONObject

interface XDTapEventDynamicProperties {
    fun getDynamicProperties(): JSONObject
}
