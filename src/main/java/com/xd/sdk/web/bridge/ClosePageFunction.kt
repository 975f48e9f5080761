/*
 * Closes the screen with what the page sends. Gson parses the data string, and code and the data
 * object go to closePage, which hands them to the opener's WebActionCallback.
 */
package com.xd.sdk.web.bridge

import com.xd.sdk.core.utils.GsonUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * "close": the page closes itself with {"code":..,"data":{..}}; a missing code is 0.
 */
internal class ClosePageFunction : IWebFunction {
    override fun getName(): String = "close"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        // Unparsable data gives null here, so the page still closes, with code 0 and no data.
        val json = runCatching { GsonUtils.getGson().fromJson(data, JsonObject::class.java) }.getOrNull()
        val code = json?.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        val result: Map<String, Any?>? = json?.get("data")?.takeIf { it.isJsonObject }?.let {
            GsonUtils.getGson().fromJson(it, object : TypeToken<Map<String, Any?>>() {}.type)
        }
        webView.closePage(code, result)
    }
}
