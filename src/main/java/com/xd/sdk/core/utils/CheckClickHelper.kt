package com.xd.sdk.core.utils

import android.os.SystemClock
import com.xd.sdk.common.utils.Res

/**
 * Guards the SDK's entry points against repeated taps.
 */
object CheckClickHelper {
    private const val INTERVAL_MS = 500L
    private var lastClickTime = 0L

    /**
     * True (and a short tip shown) when called again within [INTERVAL_MS] of the last accepted
     * call; the caller then returns without acting.
     */
    @JvmStatic
    fun antiShakeClickWithTips(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < INTERVAL_MS) {
            LifeUtil.getTopActivity()?.let {
                ToastUtils.showShort(it, Res.getStringValue(it, "xdg_click_too_fast"))
            }
            return true
        }
        lastClickTime = now
        return false
    }
}
