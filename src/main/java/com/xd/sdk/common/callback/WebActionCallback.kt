package com.xd.sdk.common.callback

/**
 * What a web page reports when it closes itself: its result code (0 is success) and its data.
 */
fun interface WebActionCallback {
    fun onAction(actionType: Int, actionData: Map<String, Any?>?)
}
