package com.xd.sdk.common.utils

import com.xd.sdk.common.base.RegionType

/**
 * The app's SDK config, read from its assets by XDConfigManager.
 */
class XDConfig(
    val clientId: String = "",
    val appId: String = "",
    /** "CN" or "GLOBAL". */
    val region: String = "",
    val webPayUrl: String? = null,
    val logDebuggable: Boolean = false,
    val agreementUIEnable: Boolean = false,
    val targetCountryOrRegion: String? = null,
    /** The SDK's hosts ("scheme://host") to the ones its requests go to instead. */
    val hostReplacement: Map<String, String>? = null,
    val tapSdkConfig: TapSdkConfig? = null,
    val antiConfig: AntiConfig? = null,
    val appleConfig: AppleConfig? = null,
) {
    fun getRegionType(): RegionType = if (region.equals("CN", true)) RegionType.CN else RegionType.GLOBAL

    class TapSdkConfig(
        val clientId: String = "",
        /** The game's id on the store, for its review page. */
        val appId: String = "",
        val permissionList: List<String>? = null,
    )

    class AntiConfig(
        val enable: Boolean = false,
        val purchaseCheck: Boolean = false,
        val ageLimitTitle: String = "",
        val ageLimitContent: String = "",
        val ageLimitConfirm: String = "",
    )

    class AppleConfig(val serviceId: String = "")
}
