/*
 * The compliance SDK's result codes, as TapComplianceHelper tells them apart.
 */
package com.xd.sdk.taptap.wrapper

import com.taptap.sdk.compliance.TapTapCompliance

/**
 * Named cases carry the compliance SDK's own constants. A code outside them is kept as Unknown
 * with its raw number, so no code is lost.
 */
sealed class AntiAddictionCode(val code: Int) {
    object LoginSuccess : AntiAddictionCode(TapTapCompliance.LOGIN_SUCCESS)
    object Exited : AntiAddictionCode(TapTapCompliance.EXITED)
    object SwitchAccount : AntiAddictionCode(TapTapCompliance.SWITCH_ACCOUNT)
    object PeriodRestrict : AntiAddictionCode(TapTapCompliance.PERIOD_RESTRICT)
    object DurationLimit : AntiAddictionCode(TapTapCompliance.DURATION_LIMIT)
    object AgeLimit : AntiAddictionCode(TapTapCompliance.AGE_LIMIT)
    object InvalidClientOrNetworkError : AntiAddictionCode(TapTapCompliance.INVALID_CLIENT_OR_NETWORK_ERROR)
    object RealNameStop : AntiAddictionCode(TapTapCompliance.REAL_NAME_STOP)
    class Unknown(code: Int) : AntiAddictionCode(code)

    /**
     * Gives every case one printed form, e.g. Unknown(42); each named object prints its own name
     * the same way.
     */
    override fun toString(): String = "${javaClass.simpleName}($code)"

    companion object {
        /**
         * Returns the first of the eight named cases whose code matches, or else a new Unknown.
         * Unknown does not override equals, so two Unknown(42) are not equal, and callers should
         * match it by type.
         */
        fun of(code: Int): AntiAddictionCode = listOf(
            LoginSuccess, Exited, SwitchAccount, PeriodRestrict, DurationLimit, AgeLimit,
            InvalidClientOrNetworkError, RealNameStop
        ).firstOrNull { it.code == code } ?: Unknown(code)
    }
}
