package com.xd.sdk.common.data.model

/**
 * What initSDK is given: the package type, and the app's config - the file of that name in its
 * assets, or the config's JSON itself when the game hands it over.
 */
class InitParams @JvmOverloads constructor(
    val packageType: PackageType = PackageType.Normal,
    val configFile: String = "XDConfig.json",
    val configJson: String? = null,
)
