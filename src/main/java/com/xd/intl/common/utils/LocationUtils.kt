package com.xd.intl.common.utils

import android.content.Context
import com.xd.intl.common.entities.LocationParam
import java.util.Locale

object LocationUtils {
    /** The area the device itself is set to, when the area lookup can't be had. */
    @JvmStatic
    fun getLocalLocationParamWithoutDeviceInfo(context: Context): LocationParam {
        val locales = context.resources.configuration.locales
        val locale = if (locales.isEmpty) Locale.getDefault() else locales[0]
        return LocationParam(locale.country)
    }
}
