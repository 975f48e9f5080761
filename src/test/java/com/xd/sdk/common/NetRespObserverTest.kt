package com.xd.sdk.common

import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.OnNetReqResultListener
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class NetRespObserverTest {
    private val seen = mutableListOf<String>()
    private val observer = NetRespObserver(object : OnNetReqResultListener<Any> {
        override fun onSuccess(t: Any) {
            seen.add("ok $t")
        }

        override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
            seen.add("$httpErrCode ${xdgError.code} ${xdgError.message} ${xdgError.detailDebugMsg}")
        }
    })

    private fun error(status: Int, body: String): Response<Any> =
        Response.error(status, ResponseBody.create(MediaType.get("application/json"), body))

    @Test
    fun mapsServerErrorsAndFailures() {
        observer.onNext(Response.success("v"))
        observer.onNext(error(403, """{"code":40311,"msg":"cooling off","detail":"d"}"""))
        observer.onError(HttpException(error(500, "not json")))
        observer.onError(IOException("offline"))
        observer.onError(IllegalStateException("odd"))
        assertEquals(
            listOf(
                "ok Response{protocol=http/1.1, code=200, message=OK, url=http://localhost/}",
                "403 40311 cooling off d",
                "500 500 http error 500 Response.error() ",
                "1029 60040 offline ",
                "1028 60040 odd ",
            ),
            seen
        )
    }
}
