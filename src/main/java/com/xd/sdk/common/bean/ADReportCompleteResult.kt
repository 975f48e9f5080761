package com.xd.sdk.common.bean

/**
 * 广告打点上报的结果
 */
//{"count":0}
data class ADReportCompleteResult(
    val count: Int
)
