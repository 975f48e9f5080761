/*
 * Public entry point for announcement features, exposed to Java callers as static methods through
 * JvmStatic. Each method rejects a null Activity and otherwise forwards its arguments to the
 * shared XDAnnouncementCore instance.
 */
package com.xd.sdk.announcement

import android.app.Activity
import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.core.log.XDLogger

/**
 * 提供公告相关功能接口
 */
object XDGAnnouncement {
    /**
     * 打开公告查看页
     * @param activity android.app.Activity
     * @param params AnnouncementConfig
     * @param callback WebActionCallback
     */
    @JvmStatic
    fun openPage(
        activity: Activity?,
        params: AnnouncementConfig?,
        callback: WebActionCallback?
    ) {
        // With a null activity, openPage only logs the problem and returns.
        if (activity == null) {
            XDLogger.e("openAnnouncementPage Failed: activity is null")
            return
        }
        // params and callback pass through as given, nulls included.
        XDAnnouncementCore.instance.openPage(activity, params, callback)
    }

    /**
     * 请求公告是否有未读红点
     * @param activity android.app.Activity
     * @param params AnnouncementConfig
     * @param callback Callback<Boolean>
     */
    @JvmStatic
    fun requestUnread(
        activity: Activity?,
        params: AnnouncementConfig?,
        callback: Callback<Boolean>?
    ) {
        // Unlike openPage, a null activity here is reported to callback as false with error code
        // 60020.
        if (activity == null) {
            XDLogger.e("requestAnnouncementUnread Failed: activity is null")
            callback?.onCallback(
                false, XDGError(
                    60020,
                    "activity is null"
                )
            )
            return
        }
        XDAnnouncementCore.instance.requestUnread(activity, params, callback)
    }
}
