/*
 * The global payment module's service, registered with the ISC manager as "XDPaymentGlobal":
 * PaymentFeatureFactory asks it by method name for the features of the app's package type. The
 * Play-billing features (getPaymentFeatures) are not in this build.
 */
package com.xd.sdk.payment.global

import com.xd.sdk.payment.IPaymentFeatures

object XDPaymentGlobalService {
    const val SERVICE_NAME = "XDPaymentGlobal"

    @JvmStatic
    fun getCCTPaymentFeatures(): IPaymentFeatures = ChromeCustomTabPaymentFeatures()
}
