package com.xd.sdk.common.callback

import com.xd.sdk.common.base.XDGError

/** A result or the error in its place. */
fun interface Callback<T> {
    fun onCallback(t: T?, xdgError: XDGError?)
}
