/*
 * One pay app's route: it hands a created order to the app and answers the app's response code
 * (Constants.PaymentResponseCode). The purchase event it carries is what a paid order reports.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.entities.ADPurchaseEventParamsBean
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.PayChannelTypeBean
import com.xd.sdk.payment.wallet.LegacyPaymentResult
import io.reactivex.Single

abstract class CNNativePayTask {

    private var eventBean: ADPurchaseEventParamsBean? = null

    val purchaseEventParametersBean: ADPurchaseEventParamsBean?
        get() = eventBean

    fun setPurchaseEventParametersBean(bean: ADPurchaseEventParamsBean) {
        eventBean = bean
    }

    abstract val channel: PayChannelTypeBean

    abstract fun pay(activity: Activity, order: CheckPayResult, trace: PaymentLogTrace?): Single<LegacyPaymentResult>
}
