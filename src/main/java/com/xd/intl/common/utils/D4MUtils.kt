package com.xd.intl.common.utils

import com.xd.sdk.core.utils.EnvHelper

/** Debug helpers: the SDK reports its config parameters in debuggable builds. */
object D4MUtils {
    @JvmStatic
    fun getConfigUploadEnable(): Boolean = EnvHelper.isLogDebuggable()
}
