/*
 * Builds Retrofit clients for two servers: the common server, picked by the configured region (CN
 * or global), and the area lookup host. Each host first goes through HostManager's replacement,
 * replies are parsed with the SDK's shared Gson, and every call comes back as an RxJava 2
 * Observable. Api itself is a lazily created singleton.
 */
package com.xd.intl.common.net

import com.xd.intl.common.entities.AgreementConfigV2
import com.xd.intl.common.entities.AgreementConfirmParam
import com.xd.intl.common.entities.AgreementConfirmResult
import com.xd.intl.common.entities.LocationParam
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.GsonUtils
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The common server's calls (agreement) and the area lookup, each on its host. */
class Api private constructor() {

    companion object {
        private const val COMMON_HOST_CN = "https://common-cn.xd-sdk.example/"
        private const val COMMON_HOST_GLOBAL = "https://common-global.xd-sdk.example/"
        private const val IP_HOST = "https://ip.xd-sdk.example/"

        /**
         * Created on the first getInstance call and reused after that.
         */
        private val INSTANCE by lazy { Api() }

        @JvmStatic
        fun getInstance(): Api = INSTANCE
    }

    // Made on each use, so the host replacement read from the config at init applies.
    val commonApiService: CommonApiService
        get() = create(if (XDConfigManager.getInstance().isRegionTypeCN) COMMON_HOST_CN else COMMON_HOST_GLOBAL)

    /**
     * Like commonApiService, this builds a new Retrofit client on every read.
     */
    val ipApiService: IpApiService
        get() = create(IP_HOST)

    /**
     * The reified T supplies the service interface's class. Nothing is cached, so each call builds
     * its own client.
     */
    private inline fun <reified T> create(host: String): T = Retrofit.Builder()
        .baseUrl(HostManager.getReplacedHost(host))
        .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(T::class.java)

    interface CommonApiService {
        @GET("api/agreement/v2/config")
        fun fetchAgreementConfigV2(): Observable<DataResponse<AgreementConfigV2>>

        // Unlike the config call, this reply is not wrapped in DataResponse.
        @POST("api/agreement/v2/confirm")
        fun uploadAgreementConfirm(@Body param: AgreementConfirmParam): Observable<AgreementConfirmResult>
    }

    interface IpApiService {
        @GET("area")
        fun getAreaInformation(): Observable<LocationParam>
    }

    /**
     * The common server's envelope. Only fetchAgreementConfigV2 is declared with it.
     */
    class DataResponse<T>(val code: Int, val msg: String?, val data: T)
}
