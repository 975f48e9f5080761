/*
 * Engine bridge service declaration named XDGBridgeAnnouncement, exposing openAnnouncementPage and
 * requestAnnouncementUnread under the names in their BridgeMethod annotations. Each method takes
 * the current Activity, a JSONObject tagged by BridgeParam, and an IBridgeCallback that receives
 * the string result.
 */
package com.xd.sdk.announcement.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import com.xd.sdk.enginebridge.IBridgeService
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONObject

@BridgeService("XDGBridgeAnnouncement")
interface BridgeAnnouncement : IBridgeService {
    @BridgeMethod("openAnnouncementPage")
    fun openAnnouncementPage(
        activity: Activity?,
        @BridgeParam("openAnnouncementPage")
        data: JSONObject?,
        callback: IBridgeCallback?
    )

    @BridgeMethod("requestAnnouncementUnread")
    fun requestAnnouncementUnread(
        activity: Activity?,
        @BridgeParam("requestAnnouncementUnread")
        data: JSONObject?,
        callback: IBridgeCallback?
    )
}
