/*
 * What XDGCommon offers: init (the app's config, then the SDK marked initialized), language,
 * review, tracking and web pages.
 */
package com.xd.sdk.common

import android.app.Activity
import android.content.Context
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.utils.AgreementManager
import com.xd.sdk.account.utils.TapComplianceHelper
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.callback.XDGInitCallback
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.payment.PaymentFeatureFactory
import com.xd.sdk.payment.global.XDPaymentGlobalService
import com.xd.sdk.taptap.XDTapReview
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams

class XDCommonCore private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XDCommonCore() }
        const val AGREEMENT_DECLINED_CODE = 60003
    }

    @Volatile
    private var initialized = false

    /**
     * Reads the config (a missing or broken one is reported as the error and init stops there),
     * runs the agreement check, then marks the SDK initialized and reports success.
     */
    fun initSDK(activity: Activity, initParams: InitParams, callback: XDGInitCallback?) {
        LifeUtil.init(activity)
        try {
            XDConfigManager.getInstance().loadConfig(activity, initParams)
        } catch (e: XDGError) {
            XDLogger.e("initSDK failed: ${e.message}")
            callback?.onInitResult(false, e)
            return
        }
        // The modules that take the init params are handed them here, before the SDK counts as
        // initialized.
        PaymentFeatureFactory.init(initParams.packageType)
        IscServiceManager.registerService(XDPaymentGlobalService.SERVICE_NAME, XDPaymentGlobalService)
        TapComplianceHelper.registerCallback()
        // The agreement check comes last: agreed (or nothing to agree to), the init succeeds; a
        // confirmed decline ends it with its error, for the game to close.
        AgreementManager.instance.mExitCallback = IExitCallback {
            callback?.onInitResult(false, XDGError(AGREEMENT_DECLINED_CODE, "the player declined the agreement"))
        }
        AgreementManager.instance.checkAgreementSignedStatus(activity) {
            initialized = true
            XDLogger.i("initSDK success, clientId ${XDConfigManager.getInstance().xdClientId}")
            callback?.onInitResult(true, null)
        }
    }

    fun isInitialized(): Boolean = initialized

    fun setLanguage(lang: Int) {
        Res.setLanguage(lang)
    }

    fun storeReview(context: Context) {
        XDTapReview.openReview(context, XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.appId)
    }

    fun trackRole(roleInfo: RoleInfo) {
        EventTrackerManager.trackRole(roleInfo)
    }

    fun trackEvent(eventName: String, eventsMap: Map<String, Any?>) {
        EventTrackerManager.trackEvent(eventName, eventsMap)
    }

    fun setAFCustomerId(customerId: String) {
        ADsSdkHelper.setCustomerUserId(customerId)
    }

    fun preloadWebPage(activity: Activity, url: String) {
        WebRequest.preloadWebPage(activity, url)
    }

    fun openWebPage(activity: Activity, url: String, callback: WebActionCallback?) {
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(url).build(), callback)
    }
}
