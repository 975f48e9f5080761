/*
 * Whether the WeChat app is installed, as the checkout decides between app pay and scan pay.
 */
package com.xd.sdk.common.utils

import android.content.Context
import com.xd.sdk.core.utils.AppUtils

object WeChatUtils {
    private const val WECHAT_PACKAGE_NAME = "com.tencent.mm"

    @JvmStatic
    fun isWeChatAppInstalled(context: Context): Boolean = AppUtils.checkApkExist(context, WECHAT_PACKAGE_NAME)
}
