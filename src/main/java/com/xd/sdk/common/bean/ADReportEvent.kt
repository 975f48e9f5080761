package com.xd.sdk.common.bean

/** One ad event the server asks the SDK to report. */
data class ADReportEvent(
    val eventName: String?,
    val params: Map<String, Any?>?,
)
