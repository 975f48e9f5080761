package com.xd.sdk.core.base

import com.xd.sdk.common.base.XDGError

/** A value or the error that stands in its place. */
sealed class XDResult<out T> {
    data class Success<out T>(val data: T) : XDResult<T>()
    data class Failure(val error: XDGError) : XDResult<Nothing>()
}
