/*
 * Turns bridge requests into XDGAnnouncement calls. It reads serverCode, channel and a
 * JSON-encoded extra from the JSONObject into an AnnouncementConfig, and turns each result into a
 * JSON string for the string callback. A null activity is answered at once with an error object
 * and never reaches XDGAnnouncement.
 */
package com.xd.sdk.announcement.bridge

import android.app.Activity
import com.xd.sdk.announcement.XDGAnnouncement
import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.core.utils.GsonUtils
import org.json.JSONObject

internal class AnnouncementImpl : Announcement {
    override fun openAnnouncementPage(
        activity: Activity?,
        data: JSONObject?,
        callback: ((String) -> Unit)?
    ) {
        // The reply is {"error":{"code":60020,"msg":"activity is null"}}, the same code
        // XDGAnnouncement uses for requestUnread.
        if (activity == null) {
            callback?.invoke(
                GsonUtils.obj2Json(
                    mapOf(
                        "error" to mapOf(
                            "code" to 60020,
                            "msg" to "activity is null"
                        )
                    )
                )
            )
            return
        }
        val builder = AnnouncementConfig.newBuilder().apply {
            data?.apply {
                // opt returns null for a missing key, and as? String turns values of other types
                // into null, so only string fields are taken.
                setServerCode(opt("serverCode") as? String)
                setChannel(opt("channel") as? String)
                // extra must arrive as a JSON string, so a nested JSON object is ignored; given
                // the string {"level":3}, Gson yields a map with level set to 3.0, because untyped
                // numbers parse as Double.
                val extraString = opt("extra") as? String
                if (!extraString.isNullOrEmpty()) {
                    val extra = GsonUtils.getGson().fromJson<Map<String, Any>>(
                        extraString, OpenAnnouncementPageConfigType().type
                    )
                    if (extra != null) {
                        setExtra(extra)
                    }
                }
            }
        }
        // The WebActionCallback's actionType and actionData are passed on as a JSON object with
        // those two keys.
        XDGAnnouncement.openPage(activity, builder.build()) { actionType, actionData ->
            callback?.invoke(
                GsonUtils.obj2Json(
                    mapOf(
                        "actionType" to actionType,
                        "actionData" to actionData
                    )
                )
            )
        }
    }

    override fun requestAnnouncementUnread(
        activity: Activity?,
        data: JSONObject?,
        callback: ((String) -> Unit)?
    ) {
        if (activity == null) {
            callback?.invoke(
                GsonUtils.obj2Json(
                    mapOf(
                        "error" to mapOf(
                            "code" to 60020,
                            "msg" to "activity is null"
                        )
                    )
                )
            )
            return
        }
        val builder = AnnouncementConfig.newBuilder().apply {
            data?.apply {
                setServerCode(opt("serverCode") as? String)
                setChannel(opt("channel") as? String)
                val extraString = opt("extra") as? String
                if (!extraString.isNullOrEmpty()) {
                    val extra = GsonUtils.getGson().fromJson<Map<String, Any>>(
                        extraString, RequestAnnouncementUnreadConfigType().type
                    )
                    if (extra != null) {
                        setExtra(extra)
                    }
                }
            }
        }
        // Only hasRedDot is forwarded, so a failed request reaches the caller as
        // {"hasRedDot":false} with no error attached.
        XDGAnnouncement.requestUnread(activity, builder.build()) { hasRedDot, _ ->
            callback?.invoke(GsonUtils.obj2Json(mapOf("hasRedDot" to hasRedDot)))
        }
    }

}
