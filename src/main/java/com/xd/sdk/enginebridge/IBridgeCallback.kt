package com.xd.sdk.enginebridge

/**
 * The engine's callback: each result of a bridge call arrives as a JSON string.
 */
fun interface IBridgeCallback {
    fun onResult(result: String)
}
