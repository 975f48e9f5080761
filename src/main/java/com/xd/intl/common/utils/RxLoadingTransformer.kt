/*
 * Wraps an Observable so the loading indicator appears on subscribe and is dismissed in doFinally,
 * which runs on completion, error or disposal.
 */
package com.xd.intl.common.utils

import android.app.Activity
import com.xd.sdk.core.widget.LoadingManager
import io.reactivex.ObservableTransformer

object RxLoadingTransformer {
    /** Shows the loading indicator over [activity] while the request runs. */
    @JvmStatic
    fun <T> newAutoLoadingTransformer(activity: Activity): ObservableTransformer<T, T> =
        ObservableTransformer { upstream ->
            upstream.doOnSubscribe { LoadingManager.showLoading(activity) }
                .doFinally { LoadingManager.dismissLoading() }
        }
}
