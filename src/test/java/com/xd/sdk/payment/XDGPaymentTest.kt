package com.xd.sdk.payment

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.taptap.sdk.compliance.TapTapCompliance
import com.xd.intl.payment.R
import com.xd.sdk.common.XDCommonCore
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.data.model.PackageType
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.enginebridge.EngineBridge
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.impl.CNPaymentComponent
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import standin.PaidOrders
import standin.PaymentArea
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class XDGPaymentTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Shared base URL; init maps the payment and web pay hosts onto it.
     */
    private val server = StandInServer.get().baseUrl()

    @Before
    fun setUp() {
        // Makes Schedulers.io() run work on the calling thread, so network calls finish before the
        // looper is idled.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // the repeated-tap guard starts fresh: the clock starts anew for each test
        CheckClickHelper::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(CheckClickHelper, 0L)
    }

    @After
    fun tearDown() {
        // Restores the default schedulers and drops the sandbox runtime flag, so other tests see a
        // normal run.
        RxJavaPlugins.reset()
        System.clearProperty("taptap.runtime")
    }

    /**
     * Non-CN regions use the global hosts; anti switches both compliance flags together.
     */
    private fun init(region: String, packageType: PackageType = PackageType.Normal, anti: Boolean = false) {
        val host = if (region == "CN") "cn" else "global"
        val config = """{"clientId":"c","appId":"100001","region":"$region",
            "antiConfig":{"enable":$anti,"purchaseCheck":$anti},
            "hostReplacement":{"https://payment-$host.xd-sdk.example":"$server","https://webpay-$host.xd-sdk.example":"$server/web-pay"}}"""
        XDGCommon.initSDK(activity, InitParams(packageType, configJson = config), null)
        // Payment calls run for a saved user; u1 is also the id the compliance test sets an age
        // for.
        GlobalUserStore.saveXDUser(XDGUser(id = "u1"))
    }

    /** Runs one payment call (after the repeated-tap interval) and answers its data or XDGError. */
    private fun <T> pay(call: (PaymentResultCallback<T>) -> Unit): () -> Any? {
        // Stays null until a callback fires; the returned lambda reads it later, so flows that
        // finish after further steps can be checked then.
        var result: Any? = null
        // Moves the clock one second past the last tap, so the guard lets the call through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        call(object : PaymentResultCallback<T> {
            override fun onSuccess(data: T) { result = data }
            override fun onError(xdgError: XDGError) { result = xdgError }
        })
        // Runs the main-thread work the call posted, such as showing its dialog.
        ShadowLooper.idleMainLooper()
        return { result }
    }

    private fun params(productId: String, orderId: String = "g1") =
        XDGPaymentParams.newBuilder().setProductId(productId).setGameOrderId(orderId).build()

    /**
     * Each flow's screens are read from the most recently shown dialog.
     */
    private fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    private fun click(id: Int) {
        dialogView().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun tapText(v: View, text: String): Boolean {
        // Clicks the text's parent, the row holding it, rather than the text itself.
        if (v is TextView && v.text == text) {
            (v.parent as View).performClick()
            return true
        }
        // Depth-first search; answers false if no TextView in the tree has exactly this text.
        return v is ViewGroup && (0 until v.childCount).any { tapText(v.getChildAt(it), text) }
    }

    /** The player's phone scans the QR screen's code and opens its pay URL; answers the page, after the screen's next look at the order. */
    private fun scan(): String {
        // The QR image is taken as a BitmapDrawable; its pixels feed the zxing reader.
        val bitmap = (dialogView().findViewById<ImageView>(R.id.iv_pay_qr_code).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // PURE_BARCODE tells the reader that the bitmap holds only the code, with no photo around
        // it.
        val url = QRCodeReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))),
            mapOf(DecodeHintType.PURE_BARCODE to true)
        ).text
        // Fetching the URL is what the player's phone does; the page says whether the order is
        // paid yet.
        val page = URL(url).readText()
        // Lets the screen check the order once after the scan.
        poll()
        return page
    }

    private fun poll() {
        // Moving the clock by exactly one poll interval makes the screen's next scheduled status
        // check due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(CNPaymentComponent.POLL_INTERVAL_MS))
        ShadowLooper.idleMainLooper()
    }

    private fun webView() = dialogView().findViewById<WebView>(R.id.containerWebView)

    /** Reads the web pay screen's page, which makes its order, and answers its Pay link. */
    private fun webPayLink(): String {
        // The URL the web pay screen last loaded; fetching it from the server makes the order.
        val page = shadowOf(webView()).lastLoadedUrl
        // The href of the element with id "pay" is resolved against the page URL, so a relative
        // link becomes absolute.
        return URL(URL(page), Regex("""id="pay" href="([^"]*)"""").find(URL(page).readText())!!.groupValues[1]).toString()
    }

    /** The player follows a link of the page; the screen is offered where it leads. */
    private fun follow(link: String) {
        // Redirects are not followed, so the Location header is where the page would navigate.
        val c = URL(link).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        // Hands the redirect target to the screen's WebViewClient as the web view would, so the
        // screen reacts to where the link leads.
        @Suppress("DEPRECATION")
        shadowOf(webView()).webViewClient.shouldOverrideUrlLoading(webView(), c.getHeaderField("Location"))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun queryWithProductIdsThroughTheBridgeAnswersTheKnownOnes() {
        init("CN")
        var answer = ""
        // The bridge call passes the same tap guard, so the clock moves first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        EngineBridge.call(activity, "XDGBridgePayment", "queryWithProductIds",
            """{"productIds":["com.talrivel.gems60","nope","com.talrivel.gems300"]}""") { answer = it }
        ShadowLooper.idleMainLooper()
        // The unknown id "nope" is dropped; the others keep their request order.
        assertEquals(
            """{"productInfos":[{"productId":"com.talrivel.gems60","price":"6.00","name":"60 Gems","description":"A pouch of 60 gems"},""" +
                """{"productId":"com.talrivel.gems300","price":"30.00","name":"300 Gems","description":"A chest of 300 gems"}]}""",
            answer
        )
    }

    @Test
    fun beforeInitAndWithoutProductIdAnswerTheirErrors() {
        // Resets the SDK to uninitialised through reflection, so the not-init error is reached.
        XDCommonCore::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(XDCommonCore.instance, false)
        assertEquals(XDGError.NOT_INIT_CODE, (pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("p"), it) }() as XDGError).code)
        init("CN")
        val noProduct = pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params(""), it) }() as XDGError
        // An empty product id is refused with 60001 and a message naming the field.
        assertEquals(60001 to "Payment params error: productId is empty", noProduct.code to noProduct.message)
    }

    @Test
    fun cnCheckoutScanPayAfterSwitchingChannel() {
        init("CN")
        val result = pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("com.talrivel.gems60", "g-scan"), it) }
        // The checkout shows the product's price with the yuan sign.
        assertEquals("¥ 6.00", dialogView().findViewById<TextView>(R.id.tv_price).text)
        // Switches the channel by tapping the row with this label, then confirms to reach the QR
        // screen.
        assertTrue(tapText(dialogView(), "使用支付宝扫码"))
        click(R.id.btn_pay_confirm)
        assertTrue(scan().contains("not paid"))
        // A check that sees the order unpaid leaves the callback silent.
        assertEquals(null, result())
        // Marks the order paid on the server, so the next check reports success.
        PaidOrders.pay("g-scan")
        poll()
        assertEquals("g-scan", (result() as XDGOrderInfo).gameOrderId)
        assertEquals("支付成功", dialogView().findViewById<TextView>(R.id.tv_title).text)
        // The switched channel is saved as the last chosen pay type.
        assertEquals("Alipay", com.xd.sdk.common.utils.LocalCacheManager.getLastUserSelectedPayType())
    }

    @Test
    fun closingTheCheckoutOrAnExpiredQrScreen() {
        init("CN")
        val cancelled = pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("com.talrivel.gems60"), it) }
        click(R.id.iv_close)
        // Closing the checkout reports 60010.
        assertEquals(60010, (cancelled() as XDGError).code)

        val expired = pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("com.talrivel.gems60"), it) }
        click(R.id.btn_pay_confirm)
        // Moving the clock 301 seconds on brings up the expired tips.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301))
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, dialogView().findViewById<View>(R.id.ll_order_expired_tips).visibility)
        click(R.id.iv_close)
        // Closing the expired screen answers 60001 with "order expired".
        assertEquals(60001 to "order expired", (expired() as XDGError).let { it.code to it.message })
    }

    @Test
    fun priceOverTheComplianceLimit() {
        // Compliance checks are on and the user is made 10 years old, so the price of gems6480 is
        // refused with 63003.
        init("CN", anti = true)
        TapTapCompliance.setPlayerAge("u1", 10)
        TapTapCompliance.startup(activity, "u1")
        val result = pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("com.talrivel.gems6480"), it) }
        assertEquals(63003, (result() as XDGError).code)
    }

    @Test
    fun sandboxRunPaysOnTheWebPage() {
        init("CN")
        // The sandbox runtime property sends the payment to the web page instead of the checkout;
        // tearDown clears it.
        System.setProperty("taptap.runtime", "sandbox")
        val paid = pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("com.talrivel.gems300", "g-web"), it) }
        val page = shadowOf(webView()).lastLoadedUrl
        assertTrue(page, page.startsWith("$server/web-pay?") && "productId=com.talrivel.gems300" in page)
        val link = webPayLink()
        // Paying on the server before following the link lets the redirect lead to a success
        // result.
        PaidOrders.pay("g-web")
        follow(link)
        assertEquals("g-web", (paid() as XDGOrderInfo).gameOrderId)

        // Closing the web screen before paying cancels with 60010.
        val cancelled = pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("com.talrivel.gems300"), it) }
        click(R.id.iv_close)
        assertEquals(60010, (cancelled() as XDGError).code)
    }

    @Test
    fun globalRegionNormalPackageGoesToTheWebPayPageAndGooglePlayIsNotInTheBuild() {
        // PaymentFeatureFactory keeps an initialized flag; resetting it lets the next init pick
        // features again for the new package type.
        val factoryInit = PaymentFeatureFactory::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        (factoryInit.get(PaymentFeatureFactory) as AtomicBoolean).set(false)
        init("GLOBAL", PackageType.GooglePlay)
        // A Google Play package answers 60030.
        assertEquals(60030, (pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("p"), it) }() as XDGError).code)

        (factoryInit.get(PaymentFeatureFactory) as AtomicBoolean).set(false)
        init("GLOBAL", PackageType.Normal)
        // The order is left unpaid, so following the pay link ends in a decline.
        val declined = pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("com.talrivel.gems60", "g-global"), it) }
        follow(webPayLink())
        assertEquals(60001 to "payment declined", (declined() as XDGError).let { it.code to it.message })
    }

    @Test
    fun pendingPurchasesWithAndWithoutRepayOrders() {
        init("CN")
        // The pending purchases below are looked up for this user.
        GlobalUserStore.saveXDUser(XDGUser(id = "u-repay"))
        assertEquals(emptyList<Any>(), pay<List<XDGPendingPurchase>> { XDGPayment.queryPendingPurchase(it) }())
        // A token with no pending purchase answers 60001.
        val none = pay<Any> { XDGPayment.handlePendingPurchase(activity, XDGPaymentParams.newBuilder().setPendingPurchaseToken("T0").build(), it) }
        assertEquals(60001, (none() as XDGError).code)

        // Refunding an order gives a token that the pending list then reports for this product.
        val token = PaymentArea.refundOrder("u-repay", "com.talrivel.gems60")
        assertEquals(
            listOf(XDGPendingPurchase("com.talrivel.gems60", token, 1)),
            pay<List<XDGPendingPurchase>> { XDGPayment.queryPendingPurchase(it) }()
        )
        val repaid = pay<Any> { XDGPayment.handlePendingPurchase(activity, XDGPaymentParams.newBuilder().setPendingPurchaseToken(token).build(), it) }
        // Handling the token opens the checkout; confirming, then paying the token as the order
        // id, completes it.
        click(R.id.btn_pay_confirm)
        PaidOrders.pay(token)
        poll()
        assertEquals(token, (repaid() as XDGOrderInfo).gameOrderId)
        // Once repaid, the pending list is empty again.
        assertEquals(emptyList<Any>(), pay<List<XDGPendingPurchase>> { XDGPayment.queryPendingPurchase(it) }())
    }

    @Test
    fun channelPreCheckUrlOpensItsPageElseTheCheckout() {
        init("CN")
        // With a pre-check URL on the product, the payment opens that page in a new activity
        // instead of the checkout.
        PaymentArea.setPreCheckUrl("com.talrivel.gems300", "$server/web/precheck.html")
        try {
            pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("com.talrivel.gems300"), it) }
            val started = shadowOf(activity).nextStartedActivity
            // The page URL travels in the xd_web_url extra.
            assertEquals("$server/web/precheck.html", started.getStringExtra("xd_web_url"))
        } finally {
            // Cleared in finally, so a failed assertion does not leave the URL set on the shared
            // server.
            PaymentArea.setPreCheckUrl("com.talrivel.gems300", null)
        }
        pay<XDGOrderInfo> { XDGPayment.payWithParams(activity, params("com.talrivel.gems300"), it) }
        // Without the URL, no activity starts and the checkout shows instead.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals("¥ 30.00", dialogView().findViewById<TextView>(R.id.tv_price).text)
    }
}
