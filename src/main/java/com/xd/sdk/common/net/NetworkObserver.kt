package com.xd.sdk.common.net

import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.log.XDLogger
import io.reactivex.SingleObserver
import io.reactivex.observers.DisposableObserver
import retrofit2.HttpException
import java.io.IOException

/**
 * Observes one request: its value, or a NetworkError built from an HTTP error's body (code, msg,
 * detail), from a lost connection (httpCode 0) or from any other failure (httpCode -1).
 */
abstract class NetworkObserver<T : Any> : DisposableObserver<T>(), SingleObserver<T> {

    abstract fun onRequestSuccess(data: T)

    abstract fun onRequestFailure(networkError: NetworkError)

    override fun onNext(t: T) {
        onRequestSuccess(t)
    }

    override fun onSuccess(t: T) {
        onRequestSuccess(t)
    }

    override fun onError(e: Throwable) {
        XDLogger.e("request error: $e")
        when (e) {
            is NetworkError -> onRequestFailure(e)
            is HttpException -> NetworkUtils.parseResponseErrorBody(e.response()) {
                onRequestFailure(NetworkError(e.code(), it.code, it.message, it.detailDebugMsg))
            }
            is IOException -> onRequestFailure(NetworkError(0, 0, e.message))
            else -> onRequestFailure(NetworkError(-1, 0, e.message))
        }
    }

    override fun onComplete() {
    }
}
