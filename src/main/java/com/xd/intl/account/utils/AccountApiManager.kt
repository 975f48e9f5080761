/*
 * The account server's calls: union login with a third party's token, login by one-time code and
 * the code's sending, the user's info, the token refresh, the web-session code and binding. A login saves
 * the token it gets as the current one; the calls on the user's behalf are signed with it (MAC:
 * key id, time, nonce and an HMAC-SHA256 of time, nonce, method and path under the token's key).
 */
package com.xd.intl.account.utils

import android.util.Base64
import com.xd.intl.account.entity.RefreshToken
import com.xd.intl.account.v2.bean.WebSessionCode
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.sdk.common.bean.XDAccessToken
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.utils.GsonUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object AccountApiManager {

    private const val CN_ACCOUNT_HOST = "https://account-cn.xd-sdk.example"
    private const val GLOBAL_ACCOUNT_HOST = "https://account-global.xd-sdk.example"

    /**
     * Paths are relative to the region's host set in api(). Each Single runs on the io scheduler
     * through the call adapter.
     */
    internal interface AccountApi {
        @POST("api/login/v1/union")
        fun unionLogin(@Body params: Map<String, @JvmSuppressWildcards Any?>): Single<XDAccessToken>

        @POST("api/login/v1/code/send")
        fun sendCode(@Body params: Map<String, String>): Single<Map<String, Any>>

        @POST("api/login/v1/code/login")
        fun loginWithCode(@Body params: Map<String, String>): Single<XDAccessToken>

        @GET("api/account/v1/info")
        fun getUserInfo(): Single<XDGUser>

        @POST("api/login/v1/token/refresh")
        fun refreshToken(): Single<RefreshToken>

        @POST("api/account/v1/web-session-code")
        fun applyCode(@Body params: Map<String, String>): Single<WebSessionCode>

        @POST("api/account/v1/bind")
        fun bind(@Body params: Map<String, @JvmSuppressWildcards Any?>): Single<Map<String, Any>>
    }

    /**
     * Each call builds a new client and Retrofit. The region and the host replacement are
     * therefore read per call, so a region change applies to the next request.
     */
    private fun api(): AccountApi {
        val host = if (XDConfigManager.getInstance().isRegionTypeCN) CN_ACCOUNT_HOST else GLOBAL_ACCOUNT_HOST
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            val builder = request.newBuilder()
                .header("X-Client-Id", XDConfigManager.getInstance().xdConfig?.clientId ?: "")
            // With no current token the request goes out unsigned, as the logins and the code
            // sending do before any login. Once a token is saved, every request is signed with it,
            // logins included.
            GlobalUserStore.currentAccessToken?.let {
                builder.header("Authorization", macAuthorization(it, request.method(), request.url().encodedPath()))
            }
            chain.proceed(builder.build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(HostManager.getReplacedHost(host) + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(AccountApi::class.java)
    }

    internal fun macAuthorization(token: XDAccessToken, method: String, path: String): String {
        // The timestamp is in seconds, not milliseconds. The same value is both signed and sent as
        // ts.
        val ts = System.currentTimeMillis() / 1000
        // The nonce is the first eight characters of a random UUID, which are always hex digits,
        // for example 3f2a9c1e.
        val nonce = UUID.randomUUID().toString().substring(0, 8)
        val mac = Mac.getInstance("HmacSHA256").apply {
            init(SecretKeySpec((token.macKey ?: "").toByteArray(), "HmacSHA256"))
        }.doFinal("$ts\n$nonce\n$method\n$path\n".toByteArray())
        // NO_WRAP keeps the Base64 on one line so the header value has no line breaks. The id is
        // the token's kid.
        return "MAC id=\"${token.kid}\",ts=\"$ts\",nonce=\"$nonce\",mac=\"${Base64.encodeToString(mac, Base64.NO_WRAP)}\""
    }

    /**
     * doOnSuccess saves the token before subscribers receive it, so their next calls are already
     * signed with the new token.
     */
    fun unionLogin(unionToken: UnionToken): Single<XDAccessToken> =
        api().unionLogin(unionToken.toParams()).doOnSuccess { GlobalUserStore.saveAccessToken(it) }

    fun sendCode(channel: String, address: String): Single<Map<String, Any>> =
        api().sendCode(mapOf("channel" to channel, "address" to address))

    fun loginWithCode(channel: String, address: String, code: String): Single<XDAccessToken> =
        api().loginWithCode(mapOf("channel" to channel, "address" to address, "code" to code))
            .doOnSuccess { GlobalUserStore.saveAccessToken(it) }

    fun getUserInfo(): Single<XDGUser> = api().getUserInfo()

    /**
     * The answer is returned as is. This call does not save the token it carries.
     */
    fun refreshToken(): Single<RefreshToken> = api().refreshToken()

    fun applyCode(scope: String): Single<WebSessionCode> = api().applyCode(mapOf("scope" to scope))

    /** Binds the account a third party authorized to the logged-in user. */
    fun bind(unionToken: UnionToken): Single<Map<String, Any>> = api().bind(unionToken.toParams())
}
