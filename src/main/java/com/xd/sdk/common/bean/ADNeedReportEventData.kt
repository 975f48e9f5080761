package com.xd.sdk.common.bean

/**
 * 需要上报广告的事件数据
 */
data class ADNeedReportEventData constructor(
    val interval: Int,
    val events: List<ADReportEvent>?,
)
