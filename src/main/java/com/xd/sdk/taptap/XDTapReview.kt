/*
 * Opens a game's review page with a plain ACTION_VIEW intent rather than a review SDK feature.
 * openReview rejects a null or empty appId and picks the CN or global route from the region flag
 * in XDConfigManager. It then tries the client URI first, and tries the web fallback URL only when
 * starting the client activity throws. Both attempts go through tryOpenUri, which turns an
 * exception into a logged message and a false result. The web attempt's result is not used
 * further.
 */
package com.xd.sdk.taptap

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger

/**
 * TapTap 评论入口桥接。
 *
 * 约定：不依赖 TapTap 评论 SDK 特性，仅基于标准跳转能力打开评论页。
 */
@Suppress("unused")
object XDTapReview {

    private data class ReviewRoute(
        val clientUri: String,
        val webFallbackUrl: String,
    )

    /**
     * 国服评论页路由配置。
     * - clientUri：由 TapTap 客户端处理的跳转协议地址。
     * - webFallbackUrl：用于在无法打开 TapTap 客户端时，通过 H5 兜底跳转的页面。
     */
    private val CN_REVIEW_ROUTE = ReviewRoute(
        clientUri = "taptap://taptap.com",
        webFallbackUrl = "https://tap.cn/5d1NGyET",
    )

    /**
     * 国际服评论页路由配置。
     */
    private val GLOBAL_REVIEW_ROUTE = ReviewRoute(
        clientUri = "tapglobal://taptap.tw",
        webFallbackUrl = "https://tap.io/GNYwFaZr",
    )

    /**
     * 打开评论页
     *
     * @param context 上下文
     * @param appId 游戏 ID
     */
    @JvmStatic
    fun openReview(context: Context, appId: String?) {
        if (appId.isNullOrEmpty()) {
            XDLogger.e("[TapTapReview] openReview failed, appId is null or empty")
            return
        }

        /**
         * The region flag is read on each call rather than stored.
         */
        val reviewRoute = getReviewRoute(XDConfigManager.getInstance().isRegionTypeCN)
        if (tryOpenReviewClient(context, appId, reviewRoute)) return

        tryOpenReviewWebPage(context, appId, reviewRoute)
    }

    private fun tryOpenReviewClient(context: Context, appId: String, reviewRoute: ReviewRoute): Boolean {
        val appUri = buildReviewUri(appId, reviewRoute)
        return tryOpenUri(context, appUri) { e ->
            XDLogger.i("[TapTapReview] open client failed: ${e.message}")
        }
    }

    /**
     * For appId 123 this adds the path segment app and the query tab_name=review&app_id=123 to the
     * route's client URI, and appendQueryParameter encodes the appId.
     */
    private fun buildReviewUri(appId: String, reviewRoute: ReviewRoute): Uri {
        return Uri.parse(reviewRoute.clientUri).buildUpon()
            .appendPath("app")
            .appendQueryParameter("tab_name", "review")
            .appendQueryParameter("app_id", appId)
            .build()
    }

    private fun tryOpenReviewWebPage(context: Context, appId: String, reviewRoute: ReviewRoute): Boolean {
        val webUri = buildReviewWebUri(appId, reviewRoute)
        return tryOpenUri(context, webUri) { e ->
            XDLogger.e("[TapTapReview] open web fallback failed: ${e.message}")
        }
    }

    /**
     * The web fallback carries the appId only as the subc1 query parameter, for example subc1=123,
     * added after any query that the fallback URL already has.
     */
    private fun buildReviewWebUri(appId: String, reviewRoute: ReviewRoute): Uri {
        return Uri.parse(reviewRoute.webFallbackUrl).buildUpon()
            .appendQueryParameter("subc1", appId)
            .build()
    }

    /**
     * 通过 Intent 打开 URI，统一异常处理。
     *
     * @return true 表示请求已发出。
     */
    private fun tryOpenUri(
        context: Context,
        targetUri: Uri,
        onFailure: (Throwable) -> Unit,
    ): Boolean {
        // runCatching catches any Throwable from startActivity, such as ActivityNotFoundException
        // when nothing handles the URI, so true only means that the start request raised no
        // exception.
        return runCatching {
            context.startActivity(buildViewIntent(targetUri))
            true
        }.getOrElse { e ->
            onFailure(e)
            false
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as an
     * application context.
     */
    private fun buildViewIntent(uri: Uri): Intent {
        return Intent(Intent.ACTION_VIEW, uri)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * 根据地区类型选择评论页路由配置。
     */
    private fun getReviewRoute(isCn: Boolean): ReviewRoute {
        return if (isCn) CN_REVIEW_ROUTE else GLOBAL_REVIEW_ROUTE
    }
}
