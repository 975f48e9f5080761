package com.xd.sdk.common.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import java.util.Locale

/**
 * The SDK's language and its strings by name in that language, and the screen's size.
 */
object Res {
    /** The SDK's languages, by the number the game sets. */
    private val LANGUAGES = listOf(
        "zh_CN", "zh_TW", "en", "th", "id", "ko", "ja", "de", "fr", "pt", "es", "tr", "ru", "vi"
    )

    /** Read as `Res.lang` and as `Res.getLang()` by the SDK's files. */
    @get:JvmName("lang")
    var lang = "en"
        private set

    /** A number outside the list keeps the current language. */
    @JvmStatic
    fun setLanguage(langIndex: Int) {
        LANGUAGES.getOrNull(langIndex)?.let { lang = it }
    }

    @JvmStatic
    fun getLang(): String = lang

    /** The string resource of that name in the SDK's language, or "" when there is none. */
    @JvmStatic
    fun getStringValue(context: Context, name: String): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        if (id == 0) return ""
        val parts = lang.split("_")
        val config = Configuration(context.resources.configuration)
        config.setLocale(if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0]))
        return context.createConfigurationContext(config).resources.getString(id)
    }

    @JvmStatic
    fun getScreenWidth(activity: Activity): Int = metrics(activity).widthPixels

    @JvmStatic
    fun getScreenHeight(activity: Activity): Int = metrics(activity).heightPixels

    private fun metrics(activity: Activity): DisplayMetrics = activity.resources.displayMetrics
}
