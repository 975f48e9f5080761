/*
 * Turns a bridge function's outcome into the JSON text the page receives; XDWebPageActivity passes
 * toJson() as the second argument of XDBridgeCallback.
 */
package com.xd.sdk.web.bean

import com.xd.sdk.core.utils.GsonUtils

/**
 * A web bridge function's answer to the page: {"success":true,"data":..} or
 * {"success":false,"data":..,"msg":..}.
 */
sealed class WebBridgeResponse {
    abstract fun toJson(): String

    class Success(val data: Any?) : WebBridgeResponse() {
        override fun toJson(): String = GsonUtils.obj2Json(mapOf("success" to true, "data" to data))
    }

    /**
     * msg is required, while data may be null, as in the answer to an unknown function name.
     */
    class Failed(val data: Any?, val msg: String) : WebBridgeResponse() {
        override fun toJson(): String =
            GsonUtils.obj2Json(mapOf("success" to false, "data" to data, "msg" to msg))
    }
}
