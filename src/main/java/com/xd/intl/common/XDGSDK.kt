/*
 * The logged-in user's push choices (the agreement's push option and the KR day and night
 * pushes), kept for the push service of this user's session.
 */
package com.xd.intl.common

import android.content.Context
import com.xd.sdk.core.utils.LifeUtil

object XDGSDK {
    private fun sp() = LifeUtil.getApp().getSharedPreferences("xdg_user_push", Context.MODE_PRIVATE)

    @JvmStatic
    fun setCurrentUserPushServiceEnable(enable: Boolean) = sp().edit().putBoolean("push", enable).apply()

    @JvmStatic
    fun setCurrentUserDayPushServiceEnable(enable: Boolean) = sp().edit().putBoolean("day_push", enable).apply()

    @JvmStatic
    fun setCurrentUserNightPushServiceEnable(enable: Boolean) = sp().edit().putBoolean("night_push", enable).apply()
}
