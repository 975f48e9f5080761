/*
 * A login by one-time code: it asks the player for an address and the code sent there, and ends
 * in the result the server answers the verified code with.
 */
package com.xd.intl.account.v2.base

import android.app.Activity
import io.reactivex.Single

interface OtpTask<T> {
    fun process(activity: Activity): Single<T>
}
