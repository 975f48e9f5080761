package com.xd.sdk.common.tracker.ads

import standin.TrackingServices

/**
 * Hands the SDK's ad-attribution data to the attribution service.
 */
object ADsSdkHelper {
    private const val SERVICE = "attribution"

    @JvmStatic
    fun setCustomerUserId(customerId: String) {
        TrackingServices.record(SERVICE, "setCustomerUserId", customerId)
    }
}
