/*
 * Exposes static entry points for SDK initialization, language, store review, tracking and web
 * pages, and each one forwards to the shared XDCommonCore.instance. Nullable arguments from Java
 * callers are normalized before they are forwarded: a null role becomes an empty built RoleInfo, a
 * null event map becomes an empty map, and a null url becomes an empty string. This object itself
 * enforces no call order and keeps no state.
 */
package com.xd.sdk.common

import android.app.Activity
import android.content.Context

import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.callback.XDGInitCallback
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo

import org.json.JSONException

/**
 * 管理器
 */
object XDGCommon {

    /**
     * 初始化 SDK 的方法
     *
     * @param activity
     * @param initParams 参数
     * @param callback   结果回调监听
     */
    @JvmStatic
    fun initSDK(activity: Activity, initParams: InitParams, callback: XDGInitCallback?) {
        XDCommonCore.instance.initSDK(activity, initParams, callback)
    }

    /** 是否初始化完成 */
    @JvmStatic
    fun isInitialized(): Boolean {
        return XDCommonCore.instance.isInitialized()
    }

    /**
     * 设置当前的语言类型
     *
     * @param lang 语言类型
     */
    @JvmStatic
    fun setLanguage(lang: Int) {
        XDCommonCore.instance.setLanguage(lang)
    }

    /** 显示评分 ui。
     * @param context Activity
     */
    @JvmStatic
    fun storeReview(context: Context) {
        XDCommonCore.instance.storeReview(context)
    }

    /**
     * 角色信息追踪
     *
     * @param roleInfo 角色信息
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun trackRole(roleInfo: RoleInfo?) {
        // trackRole(null) still tracks, using a RoleInfo from a builder with nothing set.
        val info = roleInfo ?: RoleInfo.newBuilder().build()
        XDCommonCore.instance.trackRole(info)
    }

    /**
     * 自定义事件追踪
     *
     *
     * @param eventName
     * @param eventsMap
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(eventName: String, eventsMap: Map<String, Any?>? = null) {
        // @JvmOverloads gives Java callers a one-argument trackEvent, and the core always receives
        // a non-null map.
        XDCommonCore.instance.trackEvent(eventName, eventsMap ?: emptyMap())
    }

    /**
     * 设置Customer ID(用于AF统计)
     * @param customerId
     */
    @JvmStatic
    fun setAFCustomerId(customerId: String) {
        XDCommonCore.instance.setAFCustomerId(customerId)
    }

    /**
     * 预加载 web 页面
     *
     * @param activity
     * @param url
     */
    @JvmStatic
    fun preloadWebPage(activity: Activity, url: String?) {
        // A null url is passed on as "", so the core never sees null here or in openWebPage.
        XDCommonCore.instance.preloadWebPage(activity, url ?: "")
    }

    /**
     * 打开 web 页面
     *
     * @param activity
     * @param url
     * @param callback
     */
    @JvmStatic
    fun openWebPage(activity: Activity, url: String?, callback: WebActionCallback?) {
        XDCommonCore.instance.openWebPage(activity, url ?: "", callback)
    }

    @JvmStatic
    fun getSDKVersionName(): String {
        // Returns a fixed string without consulting the core, so it works before initialization.
        return "7.7.0 ( 7070000 )"
    }
}
