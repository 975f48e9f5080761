/*
 * Wraps the Alipay SDK for the payment code. It switches the SDK between sandbox and online
 * environments, reports whether the SDK classes are present, and checks whether any of three
 * Alipay app packages is installed. The methods keep no state and turn failures into a logged
 * warning or a false result instead of throwing.
 */
package com.xd.sdk.payment.utils

import android.content.Context
import com.alipay.sdk.app.EnvUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.AppUtils

object AlipayApiHelper {

    private const val ALIPAY_SANDBOX_PACKAGE_NAME = "com.eg.android.AlipayGphoneRC"
    private const val ALIPAY_ONLINE_PACKAGE_NAME = "com.eg.android.AlipayGphone"
    private const val ALIPAY_HK_PACKAGE_NAME = "hk.alipay.wallet"

    /**
     * 设置 支付宝沙盒 环境
     */
    @JvmStatic
    fun setEnv(isSandbox: Boolean) {
        try {
            EnvUtils.setEnv(if (isSandbox) EnvUtils.EnvEnum.SANDBOX else EnvUtils.EnvEnum.ONLINE)
        } catch (t: Throwable) {
            XDLogger.w("setEnv error: ${t.message}")
        }
    }

    @JvmStatic
    fun isAlipayEnable(): Boolean {
        return try {
            // Loading PayTask by name checks for the SDK without linking it. Any Throwable,
            // including NoClassDefFoundError, makes the result false.
            Class.forName("com.alipay.sdk.app.PayTask")
            true
        } catch (t: Throwable) {
            XDLogger.w("check alipay env error: $t")
            false
        }
    }

    /**
     * 校验支付宝是否安装
     */
    @JvmStatic
    fun isAlipayInstalledNative(context: Context): Boolean {
        val isOnlineInstalled = AppUtils.checkApkExist(context, ALIPAY_ONLINE_PACKAGE_NAME)
        val isSandboxInstalled = AppUtils.checkApkExist(context, ALIPAY_SANDBOX_PACKAGE_NAME)
        val isHKInstalled = AppUtils.checkApkExist(context, ALIPAY_HK_PACKAGE_NAME)

        // Returns true if any one of the three packages is found, so the sandbox build alone
        // counts as installed.
        return (isOnlineInstalled || isSandboxInstalled) || isHKInstalled
    }
}
