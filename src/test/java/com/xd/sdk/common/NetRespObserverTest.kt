package com.xd.sdk.common

import android.app.Activity
import com.xd.intl.common.entities.AgreementConfirmParam
import com.xd.intl.common.net.Api
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.utils.PaymentApiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import java.net.ServerSocket

/** The error mapping of NetRespObserver, as the SDK's requests to the servers' stand-in meet it. */
@RunWith(RobolectricTestRunner::class)
class NetRespObserverTest {
    /**
     * Filled in callback order, one entry per success or failure, and read by index in the
     * assertions.
     */
    private val seen = mutableListOf<String>()

    /**
     * Builds a fresh observer whose listener records either "ok <value>" or "<httpErrCode> <error
     * code> <message>", the shape the assertions match.
     */
    private fun <T> observer() = NetRespObserver(object : OnNetReqResultListener<T> {
        override fun onSuccess(t: T) {
            seen.add("ok $t")
        }

        override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
            seen.add("$httpErrCode ${xdgError.code} ${xdgError.message}")
        }
    })

    @Test
    fun mapsServerErrorsAndFailures() {
        val server = StandInServer.get().baseUrl()
        // Binds an ephemeral port and closes it at once, so the URL points at a port with nothing
        // listening and requests to it fail to connect.
        val closed = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }
        // The common host is mapped onto the payment product path, so the agreement upload gets a
        // list where it expects an object.
        val config = """{"clientId":"c","appId":"100001","region":"CN","hostReplacement":{
            "https://payment-cn.xd-sdk.example":"$server","https://ip.xd-sdk.example":"$closed",
            "https://common-cn.xd-sdk.example":"$server/payment/product"}}"""
        // No init callback is passed; the requests below run against whatever state the init
        // leaves.
        XDGCommon.initSDK(Robolectric.buildActivity(Activity::class.java).setup().get(), InitParams(configJson = config), null)

        // a response the server refused, its error body read; then the same as an HttpException
        val unknown = CheckPayParams("100001", "u1", "g1", "nope", "", "", "", "1.00", 0, 0)
        PaymentApiManager.createOrder(ScanQRCodeCheckPayParams(unknown, "alipay"), null).subscribe(observer())
        PaymentApiManager.queryOrderStatus("T-none").subscribe(observer())
        // Both map to 60001 with the server's message; only the HTTP status carried through
        // differs.
        assertEquals(listOf("400 60001 unknown product nope", "404 60001 no such order"), seen)

        // no server: a network failure; an answer of the wrong shape (a list for an object): any other failure
        Api.getInstance().ipApiService.getAreaInformation().subscribe(observer())
        Api.getInstance().commonApiService.uploadAgreementConfirm(AgreementConfirmParam(null, null, null, null, null, null)).subscribe(observer())
        // The refused connection gives 1029 with 60040 and a message starting with the connection
        // error.
        assertTrue(seen[2], seen[2].startsWith("1029 60040 Failed to connect"))
        // The mismatched body gives 1028 with 60040; its message is not checked.
        assertTrue(seen[3], seen[3].startsWith("1028 60040 "))
    }
}
