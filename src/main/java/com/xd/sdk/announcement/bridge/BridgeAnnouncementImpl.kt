/*
 * Implements the bridge service by delegating to AnnouncementImpl, adapting each IBridgeCallback
 * into the string lambda that AnnouncementImpl expects.
 */
package com.xd.sdk.announcement.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import org.json.JSONObject

internal class BridgeAnnouncementImpl : BridgeAnnouncement {

    /**
     * Each bridge instance holds its own AnnouncementImpl, which receives every call.
     */
    private val _impl: Announcement = AnnouncementImpl()

    override fun openAnnouncementPage(
        activity: Activity?,
        data: JSONObject?,
        callback: IBridgeCallback?
    ) {
        // A null IBridgeCallback becomes a null lambda, so AnnouncementImpl sends no reply;
        // otherwise each JSON string is passed to onResult.
        _impl.openAnnouncementPage(activity, data, callback?.let { bridgeCallback ->
            { result: String ->
                bridgeCallback.onResult(result)
            }
        })
    }

    override fun requestAnnouncementUnread(
        activity: Activity?,
        data: JSONObject?,
        callback: IBridgeCallback?
    ) {
        // The same adaptation as openAnnouncementPage: results, including the hasRedDot JSON, go
        // straight to onResult.
        _impl.requestAnnouncementUnread(activity, data, callback?.let { bridgeCallback ->
            { result: String ->
                bridgeCallback.onResult(result)
            }
        })
    }
}
