/*
 * Adapts an RxJava stream of network results into OnNetReqResultListener callbacks. The listener
 * may be null, in which case results are dropped. A retrofit Response that is not successful, or
 * an HttpException error, becomes onFailure with the HTTP code and an error parsed from the body.
 * Every other value goes to onSuccess.
 */
package com.xd.sdk.common.base

import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper

import io.reactivex.observers.DisposableObserver

import java.io.IOException

import retrofit2.HttpException
import retrofit2.Response

class NetRespObserver<T>(private val listener: OnNetReqResultListener<T>? = null) :
    DisposableObserver<T>() {

    override fun onComplete() {

    }

    override fun onNext(t: T) {
        if(t is Response<*>){
            if (!t.isSuccessful) {
                // onFailure runs inside parseResponseErrorBody's success callback, so it fires
                // only after the body is parsed. The return below keeps onSuccess from also
                // running.
                NetworkUtils.parseResponseErrorBody(t, successCallback = {
                    listener?.onFailure(t.code(), it)
                })
                return
            }
        }
        listener?.onSuccess(t)
    }

    override fun onError(th: Throwable) {
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace()
        }
        XDLogger.e("onNetResponse error: $th")
        if (th is HttpException) {
            NetworkUtils.parseResponseErrorBody(th.response(), successCallback = {
                listener?.onFailure(th.code(), it)
            })
            return
        }
        // An IOException and any other throwable get different listener codes but the same
        // XDGError code, carrying the throwable's message.
        if (th is IOException) {
            listener?.onFailure(1029, XDGError(60040, th.message))
        } else {
            listener?.onFailure(1028,
                XDGError(60040, th.message)
            )
        }
    }

}
