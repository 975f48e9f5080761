/*
 * Shows the user's personal-info web page in a WebView once an auth code has been fetched. On init
 * it sets up the WebView client, subscribes to the view model's states, then asks for data. When a
 * LoadTokenSessionWeb state arrives, it builds a script that fills the page bridge's env values
 * and loads the page URL with the role's query parameters. The script is injected when each page
 * starts and again when it finishes. The page callbacks and the view states both drive the loading
 * indicator and the error view. Subscriptions are kept in one CompositeDisposable that is cleared
 * in onDestroy.
 */
package com.xd.intl.account.v2.ui.userdashboard

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import com.xd.intl.account.v2.entity.RoleInfo
import com.xd.intl.account.v2.entity.toQueryParameterMap
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.ui.XDWebViewActivity
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.JsWebViewClientDelegate
import com.xd.intl.common.utils.WebViewConfigImpl
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.widget.TDSToastManager
import com.xd.sdk.core.log.XDLogger as TDSLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.json.JSONObject

/**
 * 用户信息仪表盘页面
 */
class UserDashboardActivity : XDWebViewActivity() {

    companion object {

        const val TAG = "UserDashboardActivity"

        /**
         * Set as the whole path of the host URL in loadTokenSessionWeb, replacing any path the
         * host string carries.
         */
        private const val URL_PATH = "personal-info"

        private const val EXTRA_ROLE_INFO = "extra_role_info"

        /**
         * The role is optional; when it is null no extra is stored, so the page URL gets no role
         * query parameters.
         */
        fun launchActivity(context: Context, roleInfo: RoleInfo?) {
            val intent = Intent(context, UserDashboardActivity::class.java)
            roleInfo?.let { intent.putExtra(EXTRA_ROLE_INFO, it) }
            context.startActivity(intent)
        }
    }

    /**
     * Anonymous subclass of WebViewConfigImpl; besides configuring the WebView, its jsDataSubject
     * is observed and routed to handleJsCallbackData.
     */
    private val jsDelegate: WebViewConfigImpl by lazy { object : WebViewConfigImpl(this@UserDashboardActivity) {} }

    private val mViewModel: UserDashboardViewModel by lazy { UserDashboardViewModel() }
    private val disposable = CompositeDisposable()

    /**
     * Stays null until the first LoadTokenSessionWeb state, so pages loaded before that get no
     * injected script.
     */
    private var authCodeJs: String? = null

    override fun initView() {
        super.initView()
        webView?.let {
            jsDelegate.configure(it, object : JsWebViewClientDelegate() {

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    TDSToastManager.instance().showLoading(this@UserDashboardActivity)
                    // Runs the env script as soon as a page begins loading and logs the value the
                    // evaluation returns.
                    authCodeJs?.let { js -> view?.evaluateJavascript(js) {
                        TDSLogger.i("evaluate value: $it") } }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    TDSToastManager.instance().dismiss()
                    llErrorView?.gone()
                    // Runs the same script once more after the page has finished, this time as a
                    // javascript: URL.
                    authCodeJs?.let { js -> view?.loadUrl(js) }
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    TDSToastManager.instance().dismiss()
                    llErrorView?.visible()
                }
            })
        }

        // The observer is attached before LoadData is sent, so the Loading(true) state from the
        // request reaches it.
        addViewStateObserver()
        mViewModel.onAction(UserDashboardAction.LoadData)
    }

    private fun addViewStateObserver() {
        this.disposable.add(mViewModel.viewStateSubject.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it is UserDashboardViewState.Loading) {
                    if (it.isLoading) {
                        TDSToastManager.instance().showLoading(this)
                    } else {
                        TDSToastManager.instance().dismiss()
                    }
                } else if (it is UserDashboardViewState.LoadTokenSessionWeb) {
                    // A null code becomes an empty string, so the script still sets authCode to
                    // ''.
                    authCodeJs = generateAuthCodeJs(it.authCode.orEmpty())
                    loadTokenSessionWeb()
                } else if (it is UserDashboardViewState.Error) {
                    ToastUtils.showShort(
                        this@UserDashboardActivity,
                        it.errorMsg ?: getString(com.xd.intl.common.R.string.tds_network_error_retry)
                    )
                    // Shows the retry view; errorReload hides it again and requests a new code.
                    llErrorView?.visible()
                }
            })
        this.disposable.add(jsDelegate.jsDataSubject.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            handleJsCallbackData(it)
        })
    }

    override fun errorReload() {
        llErrorView?.gone()
        mViewModel.onAction(UserDashboardAction.LoadData)
    }

    /**
     * Builds the URL from the host path plus role query parameters, e.g. a role map {a=1} gives
     * <host>/personal-info?a=1.
     */
    private fun loadTokenSessionWeb() {
        // 拼接参数
        val builder = Uri.parse(HostManager.getReplacedHost("https://accounts.account-service.example")).buildUpon()
            .path(URL_PATH).apply {
            val roleInfo = intent.getParcelableExtra<RoleInfo>(EXTRA_ROLE_INFO)
            roleInfo?.toQueryParameterMap()?.forEach { (key, value) -> appendQueryParameter(key, value) }
        }

        val targetUrl = builder.build().toString()
        // The full URL, including the role parameters, is logged only when logging is debuggable.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("loadTokenSessionWeb: targetUrl = $targetUrl")
        }

        // 加载页面
        webView?.loadUrl(targetUrl)
    }

    /**
     * Fills the six %s slots in order: client id, auth code, the guest unique ID as deviceId, app
     * version, system language and SDK language; each value is put as-is inside single quotes.
     */
    private fun generateAuthCodeJs(authCode: String): String {
        return String.format("javascript:;(function (window) {\n" +
                "  window._xd_jsbridge.env.clientId = '%s';\n" +
                "  window._xd_jsbridge.env.authCode = '%s';\n" +
                "  window._xd_jsbridge.env.platform = 'Android';\n" +
                "  window._xd_jsbridge.env.deviceId = '%s';\n" +
                "  window._xd_jsbridge.env.os = 'Android';\n" +
                "  window._xd_jsbridge.env.appVersion = '%s';\n" +
                "  window._xd_jsbridge.env.language = '%s';\n" +
                "  window._xd_jsbridge.env.sdkLang = '%s';\n" +
                "  window._xd_jsbridge.env.sdkVer = '6.23.7';\n" +
                "})(window);",
                XDConfigManager.getInstance().getXDClientId(),
                authCode,
                CurrentSessionDataManager.getInstance().guestUniqueID,
                DeviceUtils.getPackageVersion(this),
                Locale.getDefault().getLanguage(),
                Res.lang
            )
    }

    override fun onDestroy() {
        // Clears the view model's action subscriptions and this screen's observers, so later state
        // or bridge emissions are not handled.
        super.onDestroy()
        mViewModel.clear()
        disposable.clear()
    }

    /***
     * 处理JS返回的数据
     */
    private fun handleJsCallbackData(jsonObj: JSONObject) {
    }
}
