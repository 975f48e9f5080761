/*
 * Chooses the payment implementation on every call. The CN region always gets a new
 * CNPaymentFeatures. Other regions first need init to have recorded a PackageType, and then fetch
 * an implementation by method name from the XDPaymentGlobal service. Every outcome comes back as
 * an XDResult, so callers report failures through their own callbacks instead of catching
 * exceptions.
 */
package com.xd.sdk.payment

import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.data.model.PackageType
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.impl.CNPaymentFeatures
import java.util.concurrent.atomic.AtomicBoolean

internal object PaymentFeatureFactory {

    private val initialized = AtomicBoolean(false)

    // 打包类型实例
    @Volatile
    private lateinit var packageType: PackageType

    fun init(packageType: PackageType) {
        // Only the first call stores its PackageType, and later calls are ignored. create checks
        // packageType itself, as it is stored only after the flag is set.
        if (!initialized.compareAndSet(false, true)) return

        PaymentFeatureFactory.packageType = packageType
    }


    fun create(): XDResult<IPaymentFeatures> {

        // 区域类型  CN：中国
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            return XDResult.Success(CNPaymentFeatures())
        }

        // 国外接入 根据打包类型创建
        if (!::packageType.isInitialized) return XDResult.Failure(
            XDGError.notInitError("Payment has not setup PackageType.")
        )

        // 海外 SDK接入
        return try {
            val featuresMethod = when (packageType) {
                // 渠道类型选择
                PackageType.Normal -> "getCCTPaymentFeatures"
                PackageType.GooglePlay -> "getPaymentFeatures"
            }

            // Any exception here, including a failed cast to IPaymentFeatures, is logged and
            // returned as error 60030 instead of being thrown.
            val result = IscServiceManager.getService("XDPaymentGlobal")
                .directCall(featuresMethod) as IPaymentFeatures
            XDResult.Success(result)
        } catch (e: Exception) {
            XDLogger.e("PaymentFeatureFactory create failed: ${e.message}")
            val error = XDGError(
                60030,
                "Payment global module not available: ${e.message}"
            )
            return XDResult.Failure(error)
        }
    }
}
