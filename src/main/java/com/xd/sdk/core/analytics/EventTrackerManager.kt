package com.xd.sdk.core.analytics

import com.xd.sdk.common.entities.RoleInfo
import standin.TrackingServices

/**
 * Hands the game's role and custom events to the analytics service.
 */
object EventTrackerManager {
    private const val SERVICE = "analytics"

    @JvmStatic
    fun trackRole(roleInfo: RoleInfo) {
        TrackingServices.record(SERVICE, "trackRole", roleInfo)
    }

    @JvmStatic
    fun trackEvent(eventName: String, properties: Map<String, Any?>) {
        TrackingServices.record(SERVICE, "trackEvent", "$eventName $properties")
    }
}
