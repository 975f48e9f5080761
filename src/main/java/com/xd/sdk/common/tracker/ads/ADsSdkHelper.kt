package com.xd.sdk.common.tracker.ads

import com.xd.sdk.common.entities.ADsPurchaseBean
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

    @JvmStatic
    fun logPurchaseEvent(purchase: ADsPurchaseBean) {
        TrackingServices.record(SERVICE, "logPurchaseEvent", purchase)
    }

    /** A login (or first login, a registration) of the user under this id, by that entry. */
    @JvmStatic
    fun logRegisterLoginEventWithUniqueID(userId: String?, loginEntryName: String?) {
        TrackingServices.record(SERVICE, "logRegisterLoginEventWithUniqueID", "$userId $loginEntryName")
    }

    /** Asks the attribution service to send the events it still holds for this user. */
    @JvmStatic
    fun checkNeedReportEvents() {
        TrackingServices.record(SERVICE, "checkNeedReportEvents", "")
    }
}
