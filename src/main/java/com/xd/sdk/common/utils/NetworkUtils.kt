package com.xd.sdk.common.utils

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.utils.GsonUtils
import com.google.gson.JsonObject
import retrofit2.Response

object NetworkUtils {

    /**
     * Reads a failed response's error body, {"code":..,"msg":..,"detail":..}, into an XDGError; a
     * body that is missing or not of that form gives the HTTP status and message.
     */
    @JvmStatic
    fun parseResponseErrorBody(response: Response<*>?, successCallback: (XDGError) -> Unit) {
        val httpCode = response?.code() ?: -1
        val body = runCatching { response?.errorBody()?.string() }.getOrNull()
        val json = runCatching { GsonUtils.getGson().fromJson(body, JsonObject::class.java) }.getOrNull()
        val code = json?.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: httpCode
        val msg = json?.get("msg")?.takeIf { it.isJsonPrimitive }?.asString
            ?: "http error $httpCode ${response?.message().orEmpty()}".trim()
        val detail = json?.get("detail")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        successCallback(XDGError(code, msg, detail))
    }
}
