/*
 * Adds query parameters to a URL, keeping the ones it has; a key given again replaces the old
 * value.
 */
package com.xd.sdk.core.utils

import android.net.Uri

object HttpUtils {

    @JvmStatic
    fun buildUri(uri: Uri, params: Map<String, String>): Uri {
        val builder = uri.buildUpon().clearQuery()
        uri.queryParameterNames.filterNot { params.containsKey(it) }.forEach { name ->
            uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
        }
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build()
    }
}
