/*
 * Reads and writes the SDK's push flags, the last pay type, the token refresh time and two
 * Gson-serialized server objects, all in one private shared-preferences file. Each call fetches
 * the preferences anew from the app context. Writes use apply, so they reach disk asynchronously,
 * but reads in the same process see them at once.
 */
package com.xd.sdk.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.xd.intl.common.entities.AgreementConfigV2
import com.xd.intl.common.entities.LocationParam
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil

/**
 * The SDK's small values kept across runs, in the app's shared preferences.
 */
object LocalCacheManager {
    /**
     * Every value below lives under this file name; changing it loses what earlier runs stored.
     */
    private const val SP_NAME = "xdg_local_cache"

    private fun sp(): SharedPreferences = LifeUtil.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * False when nothing was stored, as for the other flags.
     */
    @JvmStatic
    fun isCurrentAgreementPushServiceEnable(): Boolean = sp().getBoolean("agreement_push_enable", false)

    @JvmStatic
    fun isCurrentKRDayPushServiceEnable(): Boolean = sp().getBoolean("kr_day_push_enable", false)

    @JvmStatic
    fun setCurrentKRDayPushServiceEnable(enable: Boolean) {
        sp().edit().putBoolean("kr_day_push_enable", enable).apply()
    }

    @JvmStatic
    fun isCurrentKRNightPushServiceEnable(): Boolean = sp().getBoolean("kr_night_push_enable", false)

    @JvmStatic
    fun setCurrentKRNightPushServiceEnable(enable: Boolean) {
        sp().edit().putBoolean("kr_night_push_enable", enable).apply()
    }

    /**
     * Null until a pay type has been chosen and saved.
     */
    @JvmStatic
    fun getLastUserSelectedPayType(): String? = sp().getString("last_selected_pay_type", null)

    @JvmStatic
    fun setLastUserSelectedPayType(payType: String) {
        sp().edit().putString("last_selected_pay_type", payType).apply()
    }

    /**
     * 0 means no refresh time has been stored yet.
     */
    @JvmStatic
    fun getLastUpdateTokenTime(): Long = sp().getLong("last_update_token_time", 0L)

    @JvmStatic
    fun setUpdateTokenTime(time: Long) {
        sp().edit().putLong("last_update_token_time", time).apply()
    }

    /** The last agreement config the server gave, for when it can't be reached. */
    @JvmStatic
    fun getServerAgreementConfigV2Cache(): AgreementConfigV2? =
        sp().getString("agreement_config_v2", null)?.let { GsonUtils.getGson().fromJson(it, AgreementConfigV2::class.java) }

    /**
     * Stored as JSON text that getServerAgreementConfigV2Cache parses back with Gson, so a field
     * renamed in AgreementConfigV2 reads back as missing from an older cache.
     */
    @JvmStatic
    fun setServerAgreementConfigV2Cache(config: AgreementConfigV2) {
        sp().edit().putString("agreement_config_v2", GsonUtils.obj2Json(config)).apply()
    }

    /** The last area the area lookup gave. */
    @JvmStatic
    fun getRegionInfoCache(): LocationParam? =
        sp().getString("region_info", null)?.let { GsonUtils.getGson().fromJson(it, LocationParam::class.java) }

    /**
     * Kept as JSON like the agreement config and read back by getRegionInfoCache.
     */
    @JvmStatic
    fun setRegionInfoCache(location: LocationParam) {
        sp().edit().putString("region_info", GsonUtils.obj2Json(location)).apply()
    }
}
