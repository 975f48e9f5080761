package com.xd.sdk.common.base

/**
 * An SDK error: its code, its message, and a debug detail (empty when there is none).
 */
class XDGError @JvmOverloads constructor(
    val code: Int,
    message: String?,
    val detailDebugMsg: String = ""
) : Throwable(message) {

    override fun toString(): String = "XDGError(code=$code, message=$message, detail=$detailDebugMsg)"

    companion object {
        const val NOT_INIT_CODE = 60021
        const val UNKNOWN_CODE = 60001

        @JvmStatic
        @JvmOverloads
        fun notInitError(msg: String = "SDK has not been initialized"): XDGError = XDGError(NOT_INIT_CODE, msg)

        @JvmStatic
        fun unknownError(): XDGError = XDGError(UNKNOWN_CODE, "unknown error")
    }
}
