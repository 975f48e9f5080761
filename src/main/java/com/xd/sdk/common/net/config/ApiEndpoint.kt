/*
 * Gives each SDK service its base host for the region the loaded config names.
 */
package com.xd.sdk.common.net.config

import com.xd.sdk.common.utils.XDConfigManager

/**
 * The SDK's server hosts, one for each region. Requests go through HostManager.getReplacedHost.
 */
enum class ApiEndpoint(private val cnHost: String, private val globalHost: String) {
    ANNOUNCEMENT("https://announcement-cn.xd-sdk.example", "https://announcement-global.xd-sdk.example"),
    PAYMENT("https://payment-cn.xd-sdk.example", "https://payment-global.xd-sdk.example"),
    WEB_PAY("https://webpay-cn.xd-sdk.example", "https://webpay-global.xd-sdk.example");

    /**
     * Picks the CN host only when the loaded config's region is CN; before any config is loaded,
     * isRegionTypeCN is false, so the global host comes back.
     */
    fun getByRegionType(): String =
        if (XDConfigManager.getInstance().isRegionTypeCN) cnHost else globalHost

    companion object {
        @JvmStatic
        fun getByRegionType(endpoint: ApiEndpoint): String = endpoint.getByRegionType()
    }
}
