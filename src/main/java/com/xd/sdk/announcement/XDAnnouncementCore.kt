/*
 * Builds announcement page URLs and opens them through WebRequest, either as a visible page or as
 * a page without UI that reports whether an unread marker exists. Both methods first drop rapid
 * repeat calls through CheckClickHelper and require XDGCommon to be initialised. They then take
 * the region's announcement host from ApiEndpoint, rewrite it through HostManager, set a path
 * built from the client id, and append the optional serverCode, channel and JSON extra from
 * AnnouncementConfig.
 */
package com.xd.sdk.announcement

import android.app.Activity
import android.net.Uri
import com.xd.sdk.announcement.domain.model.AnnouncementConfig
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.Callback
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import kotlin.LazyThreadSafetyMode

internal class XDAnnouncementCore private constructor() : IAnnouncementFeatures {
    companion object {
        /**
         * Created once, under a lock, on first access to instance; the private constructor makes
         * this the only way to get one.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDAnnouncementCore()
        }
    }

    override fun openPage(
        activity: Activity,
        announcementConfig: AnnouncementConfig?,
        callback: WebActionCallback?
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) return

        if (!XDGCommon.isInitialized()) {
            return
        }
        // The path set below replaces any path this URL carries, while its scheme, authority and
        // query stay.
        val apiUrl = Uri.parse(
            HostManager.getReplacedHost(
                ApiEndpoint.ANNOUNCEMENT.getByRegionType()
            )
        )
        // For client id abc and language en, the path becomes r/xdsdk-ann-abc-en.html, and en is
        // also sent as the language parameter.
        apiUrl.buildUpon()
            .path("r/xdsdk-ann-${XDConfigManager.getInstance().xdClientId}-${Res.getLang()}.html")
            .appendQueryParameter("xdNav", "0")
            .appendQueryParameter("xdClose", "0")
            .appendQueryParameter("language", Res.getLang())
            .appendQueryParameter("xdBgColor", "0000").apply {
                // Inside the String apply, this is the value, and appendQueryParameter still
                // resolves to the enclosing Uri.Builder; a null value adds no parameter.
                announcementConfig?.serverCode?.apply {
                    appendQueryParameter("serverCode", this)
                }

                announcementConfig?.channel?.apply {
                    appendQueryParameter("channel", this)
                }

                // If serialising extra throws, runCatching swallows the exception and the URL is
                // built without the extra parameter.
                announcementConfig?.extra?.let { extra ->
                    runCatching {
                        appendQueryParameter("extra", GsonUtils.obj2Json(extra))
                    }
                }
            }.also {
                WebRequest.openWebPage(
                    WebParams.newBuilder().activity(activity).url(it.toString()).build(),
                    callback
                )
            }
    }

    override fun requestUnread(
        activity: Activity,
        announcementConfig: AnnouncementConfig?,
        callback: Callback<Boolean>?
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            callback?.onCallback(false, XDGError(60001, "公告红点请求过于频繁"))
            return
        }

        if (!XDGCommon.isInitialized()) {
            callback?.onCallback(false, XDGError.notInitError())
            return
        }

        val apiUrl = Uri.parse(
            HostManager.getReplacedHost(
                ApiEndpoint.ANNOUNCEMENT.getByRegionType()
            )
        )
        // The red-dot path has no language part: client id abc gives r/xdsdk-ann-rd-abc.html, with
        // xdNoUI=1 appended.
        apiUrl.buildUpon()
            .path("r/xdsdk-ann-rd-${XDConfigManager.getInstance().xdClientId}.html")
            .appendQueryParameter("xdNoUI", "1").apply {
                announcementConfig?.serverCode?.apply {
                    appendQueryParameter("serverCode", this)
                }

                announcementConfig?.channel?.apply {
                    appendQueryParameter("channel", this)
                }

                announcementConfig?.extra?.let { extra ->
                    runCatching {
                        appendQueryParameter("extra", GsonUtils.obj2Json(extra))
                    }
                }
            }.also {
                WebRequest.openWebPage(
                    WebParams.newBuilder().activity(activity).url(it.toString()).build()
                ) { resultCode, data ->
                    if (resultCode == 0) {
                        // Only a real Boolean counts; a value of any other type, or a missing key,
                        // falls through to the error below.
                        val hasRedDot = data?.get("hasRedDot") as? Boolean
                        if (hasRedDot != null) {
                            callback?.onCallback(hasRedDot, null)
                            return@openWebPage
                        }

                        // The error message quotes reason when the page returns it as a string,
                        // and is a fixed message otherwise; either way hasRedDot is reported as
                        // false with code 60001.
                        val reason = data?.get("reason") as? String
                        callback?.onCallback(
                            false, XDGError(
                                60001,
                                reason?.let { "公告红点请求被中断：$it" } ?: "公告红点请求未返回有效结果"
                            )
                        )
                    } else {
                        // A page that ended with another result code gave no red-dot state either.
                        callback?.onCallback(false, XDGError(60001, "公告红点请求未返回有效结果"))
                    }
                }
            }
    }
}
