package com.xd.sdk.common.net

import android.net.Uri

/**
 * Replaces the scheme and authority of the SDK's URLs by the ones the app's config names
 * (hostReplacement: original "scheme://host" to its replacement), keeping path and query.
 */
object HostManager {
    private var replacements: Map<String, String> = emptyMap()

    @JvmStatic
    fun setHostReplacement(map: Map<String, String>?) {
        replacements = map.orEmpty()
    }

    @JvmStatic
    fun getReplacedHost(url: String): String {
        val uri = Uri.parse(url)
        val origin = "${uri.scheme}://${uri.encodedAuthority}"
        val target = replacements[origin] ?: return url
        return target + url.substring(origin.length)
    }
}
