package com.xd.intl.common.utils

import android.content.Context
import androidx.core.os.ConfigurationCompat
import com.xd.intl.common.entities.LocationParam
import java.util.Locale

object LocationUtils {
    /** The area the device itself is set to, when the area lookup can't be had. */
    @JvmStatic
    fun getLocalLocationParamWithoutDeviceInfo(context: Context): LocationParam =
        LocationParam((ConfigurationCompat.getLocales(context.resources.configuration)[0] ?: Locale.getDefault()).country)
}
