/*
 * One default Gson instance that every caller shares for JSON conversion.
 */
package com.xd.sdk.core.utils

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson

    @JvmStatic
    fun obj2Json(obj: Any?): String = gson.toJson(obj)
}
