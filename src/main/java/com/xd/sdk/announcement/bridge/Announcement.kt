/*
 * Callback-based contract for announcement calls that arrive as JSONObject data, with each result
 * delivered as a JSON string.
 */
package com.xd.sdk.announcement.bridge

import android.app.Activity
import org.json.JSONObject

interface Announcement {

    fun openAnnouncementPage(activity: Activity?, data: JSONObject?, callback: ((String) -> Unit)?)

    fun requestAnnouncementUnread(activity: Activity?, data: JSONObject?, callback: ((String) -> Unit)?)
}
