/*
 * Declares the two announcement operations: opening the announcement page, and asking whether
 * unread items exist. Each takes an optional config and an optional callback.
 */
package com.xd.sdk.announcement

import android.app.Activity
import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.WebActionCallback

internal interface IAnnouncementFeatures {
    fun openPage(
        activity: Activity,
        announcementConfig: AnnouncementConfig?,
        callback: WebActionCallback?
    )

    fun requestUnread(
        activity: Activity, announcementConfig: AnnouncementConfig?,
        callback: Callback<Boolean>?
    )
}
