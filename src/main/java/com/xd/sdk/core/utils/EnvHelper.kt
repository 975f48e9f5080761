package com.xd.sdk.core.utils

import com.xd.sdk.common.utils.XDConfigManager

/**
 * Environment switches, read from the app's config (XDConfigManager); all off until it is loaded.
 */
object EnvHelper {

    @JvmStatic
    fun isLogDebuggable(): Boolean = XDConfigManager.getInstance().xdConfig?.logDebuggable == true

    @JvmStatic
    fun isAgreementUIEnable(): Boolean = XDConfigManager.getInstance().xdConfig?.agreementUIEnable == true

    @JvmStatic
    fun getTargetCountryOrRegion(): String? = XDConfigManager.getInstance().xdConfig?.targetCountryOrRegion
}
