/*
 * Wraps one private-mode SharedPreferences file, opened through the app context from LifeUtil.
 * Writes use apply, so they are queued rather than awaited.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.xd.sdk.core.utils.LifeUtil

/** A named preferences file of the app. */
class SP private constructor(private val sp: SharedPreferences) {

    companion object {
        @JvmStatic
        fun getSP(name: String): SP = SP(LifeUtil.getApp().getSharedPreferences(name, Context.MODE_PRIVATE))
    }

    val all: Map<String, *> get() = sp.all

    fun getString(key: String, defValue: String?): String? = sp.getString(key, defValue)

    /**
     * Storing a null value removes the key.
     */
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun clear() = sp.edit().clear().apply()
}
