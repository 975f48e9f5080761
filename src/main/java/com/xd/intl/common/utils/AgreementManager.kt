/*
 * Decides at startup whether the player must accept the terms dialog, shows it when needed, and
 * reports the acceptance. checkAgreementSignedStatus fetches the agreement config, falling back to
 * a cached copy and then to a built-in default chosen by region. It keeps that config as the
 * session agreement and compares its version with the version recorded locally for that region;
 * with no record, it looks for records left by the old SDK instead. The dialog works on a copy of
 * the config: accepting saves KR push choices and runs the caller's continuation, while declining
 * exits. uploadAgreementConfirm later sends the accepted config for a user and, on success, writes
 * the local signed record that later checks read.
 */
package com.xd.intl.common.utils

import android.app.Activity
import android.content.Context
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.intl.common.callback.IExitCallback
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.intl.common.entities.AgreementConfigV2
import com.xd.intl.common.entities.AgreementConfigV2Wrapper
import com.xd.intl.common.entities.AgreementConfirmParam
import com.xd.intl.common.entities.AgreementConfirmResult
import com.xd.intl.common.entities.AgreementOptionConfig
import com.xd.intl.common.entities.SubAgreement
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.intl.common.net.Api
import com.xd.intl.common.tracker.aliyun.AgreementLogger
import com.xd.intl.common.ui.AgreementDialogFragmentV2
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger as TDSLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import kotlin.system.exitProcess

/**
 * The constructor is private, so the lazily created companion instance is the only one, and all
 * callers share its session agreement and exit callback.
 */
class AgreementManager private constructor() {

    companion object {

        /**
         * Prefix of the per-region key under which a signed config is stored as JSON; for example,
         * region KR gives key_for_new_agreement_KR.
         */
        private const val KEY_FOR_NEW_AGREEMENT = "key_for_new_agreement_"
        /**
         * Old-SDK storage names; checkAgreementNeedShowOnOldSdk adds the region and user id to the
         * global one.
         */
        private const val SP_NAME_FOR_OLD_GLOBAL_PROTOCOL = "privacy_preference"
        private const val SP_NAME_FOR_OLD_CN_PROTOCOL = "protocol_config"

        // 韩区协议的选项名
        private const val SPECIAL_KR_OPTION_AGREEMENT = "agreement"
        private const val SPECIAL_KR_OPTION_PRIVACY = "privacy"
        private const val SPECIAL_KR_OPTION_AGE = "age"
        private const val SPECIAL_KR_OPTION_DAY_PUSH = "dayPush"
        private const val SPECIAL_KR_OPTION_NIGHT_PUSH = "nightPush"

        // 美区定制协议
        private const val SPECIAL_US_OPTION_AGE = "age16"

        /**
         * Versions stamped on the built-in defaults, with KR using its own. They are compared with
         * the stored signed version, so changing them changes whether the dialog reappears for
         * players whose record came from a default.
         */
        private const val AGREEMENT_VERSION = "1.0.0"
        private const val KR_AGREEMENT_VERSION = "1.0.1"

        // 兜底数据的地区编号
        private const val AGREEMENT_REGION_DF = "DF"

        /**
         * Store holding one signed record per region: getUserSignedAgreementVersion reads it,
         * saveUserSignedAgreement writes it and clear wipes it.
         */
        private const val SP_NAME_FOR_NEW_AGREEMENT = "new_agreement_cache_config"

        /**
         * Names of the sub-agreement links that the KR, US and global defaults attach to the
         * default URLs below.
         */
        const val SUB_USER_AGREEMENT = "terms-of-service"

        const val SUB_PRIVACY_POLICY = "privacy-policy"

        const val DEFAULT_PRIVACY_POLICY_GLOBAL = "https://protocol.sdkvendor.example/sdk-privacy-1.0.0.html"
        const val DEFAULT_USER_AGREEMENT_GLOBAL = "https://protocol.sdkvendor.example/sdk-agreement-1.0.0.html"

        @JvmStatic
        val instance: AgreementManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AgreementManager()
        }

        // 根据首次检查还是后续检查，生成对应的配置
        fun generateAgreementConfigWrapper(agreementConfigV2: AgreementConfigV2, isFirstCheck: Boolean): AgreementConfigV2Wrapper {
            // A first check (nothing signed, or a record with no version) uses the *First title,
            // summary and prompt. A re-sign after a version change uses the plain ones. Button
            // texts and options are shared by both.
            return if (isFirstCheck) {
                AgreementConfigV2Wrapper(
                    agreementConfigV2.agreementRegion,
                    agreementConfigV2.titleFirst,
                    agreementConfigV2.summaryFirst,
                    agreementConfigV2.promptFirst,
                    agreementConfigV2.agree,
                    agreementConfigV2.disagree,
                    agreementConfigV2.agreeAll,
                    agreementConfigV2.options
                )
            } else {
                AgreementConfigV2Wrapper(
                    agreementConfigV2.agreementRegion,
                    agreementConfigV2.title,
                    agreementConfigV2.summary,
                    agreementConfigV2.prompt,
                    agreementConfigV2.agree,
                    agreementConfigV2.disagree,
                    agreementConfigV2.agreeAll,
                    agreementConfigV2.options
                )
            }
        }

        /**
         * The mainland default has region DF, no all-agree text, no options and no sub-agreement
         * links; its texts come from the _cn resources.
         */
        private fun generateCNDefaultAgreementConfig(appContext: Context): AgreementConfigV2 {
            return AgreementConfigV2(
                AGREEMENT_VERSION,
                AGREEMENT_REGION_DF,
                Res.getStringValue(appContext, "xdg_default_agreement_title_first_cn"),
                Res.getStringValue(appContext, "xdg_default_agreement_summary_first_cn"),
                Res.getStringValue(appContext, "xdg_default_agreement_prompt_first_cn"),
                Res.getStringValue(appContext, "xdg_default_agreement_title_cn"),
                Res.getStringValue(appContext, "xdg_default_agreement_summary_cn"),
                Res.getStringValue(appContext, "xdg_default_agreement_prompt_cn"),
                Res.getStringValue(appContext, "xdg_common_accept"),
                Res.getStringValue(appContext, "xdg_common_decline"),
                null,
                null,
                null
            )
        }

        // 默认的韩区协议，包含必选和可选的条目
        private fun generateKRDefaultAgreementConfig(appContext: Context): AgreementConfigV2 {
            // The same title and prompt serve both the first and later checks, and both summaries
            // are null. Options are matched later by name: dayPush and nightPush in onAgreed, and
            // every name in the upload and log extras. Renaming one of these constants therefore
            // changes what is saved and reported.
            val forceCheckedTitle =
                Res.getStringValue(appContext, "xdg_default_agreement_title_kr")
            val forceCheckedPrompt =
                Res.getStringValue(appContext, "xdg_default_agreement_prompt_kr")
            return AgreementConfigV2(
                KR_AGREEMENT_VERSION,
                "KR",
                forceCheckedTitle,
                null,
                forceCheckedPrompt,
                forceCheckedTitle,
                null,
                forceCheckedPrompt,
                Res.getStringValue(appContext, "xdg_special_kr_agreement_btn_agree"),
                Res.getStringValue(appContext, "xdg_special_kr_agreement_btn_disagree"),
                Res.getStringValue(appContext, "xdg_default_agreement_all_options_kr"),
                listOf(
                    AgreementOptionConfig(
                        true,
                        Res.getStringValue(appContext, "xdg_default_agreement_kr_options_user_agreement"),
                        SPECIAL_KR_OPTION_AGREEMENT
                    ),
                    AgreementOptionConfig(
                        true,
                        Res.getStringValue(appContext, "xdg_default_agreement_kr_options_privacy_policy"),
                        SPECIAL_KR_OPTION_PRIVACY
                    ),
                    AgreementOptionConfig(
                        true,
                        Res.getStringValue(appContext, "xdg_default_agreement_kr_options_user_age"),
                        SPECIAL_KR_OPTION_AGE
                    ),
                    AgreementOptionConfig(
                        false,
                        Res.getStringValue(appContext, "xdg_default_agreement_kr_options_day_push"),
                        SPECIAL_KR_OPTION_DAY_PUSH
                    ),
                    AgreementOptionConfig(
                        false,
                        Res.getStringValue(appContext, "xdg_default_agreement_kr_options_night_push"),
                        SPECIAL_KR_OPTION_NIGHT_PUSH
                    )
                ),
                listOf(
                    SubAgreement(SUB_USER_AGREEMENT, DEFAULT_USER_AGREEMENT_GLOBAL),
                    SubAgreement(SUB_PRIVACY_POLICY, DEFAULT_PRIVACY_POLICY_GLOBAL)
                )
            )
        }

        /**
         * Every text field in the US default uses the same first-check title resource, and the
         * config carries a single age16 option.
         */
        private fun generateUSDefaultAgreementConfig(appContext: Context): AgreementConfigV2 {
            return AgreementConfigV2(
                AGREEMENT_VERSION,
                "US",
                Res.getStringValue(appContext, "xdg_default_agreement_title_first"),
                Res.getStringValue(appContext, "xdg_default_agreement_title_first"),
                Res.getStringValue(appContext, "xdg_default_agreement_title_first"),
                Res.getStringValue(appContext, "xdg_default_agreement_title_first"),
                Res.getStringValue(appContext, "xdg_default_agreement_title_first"),
                Res.getStringValue(appContext, "xdg_default_agreement_title_first"),
                Res.getStringValue(appContext, "xdg_common_accept"),
                Res.getStringValue(appContext, "xdg_common_decline"),
                null,
                listOf(AgreementOptionConfig(true, Res.getStringValue(LifeUtil.getApp(), "xdg_default_agreement_us_options_title"), SPECIAL_US_OPTION_AGE)),
                listOf(
                    SubAgreement(SUB_USER_AGREEMENT, DEFAULT_USER_AGREEMENT_GLOBAL),
                    SubAgreement(SUB_PRIVACY_POLICY, DEFAULT_PRIVACY_POLICY_GLOBAL)
                )
            )
        }

        /**
         * Fallback for every region other than KR and US. getDefaultAgreementConfigByRegion passes
         * DF here, so all such players share the DF signed record. It has no options, so the
         * upload extras are an empty map.
         */
        private fun generateGlobalDefaultAgreementConfig(
            appContext: Context,
            region: String
        ): AgreementConfigV2 {
            return AgreementConfigV2(
                AGREEMENT_VERSION,
                region,
                Res.getStringValue(appContext, "xdg_default_agreement_title_first"),
                Res.getStringValue(appContext, "xdg_default_agreement_summary_first"),
                Res.getStringValue(appContext, "xdg_default_agreement_prompt_first"),
                Res.getStringValue(appContext, "xdg_default_agreement_title"),
                Res.getStringValue(appContext, "xdg_default_agreement_summary"),
                Res.getStringValue(appContext, "xdg_default_agreement_prompt"),
                Res.getStringValue(appContext, "xdg_common_accept"),
                Res.getStringValue(appContext, "xdg_common_decline"),
                null,
                emptyList(),
                listOf(
                    SubAgreement(SUB_USER_AGREEMENT, DEFAULT_USER_AGREEMENT_GLOBAL),
                    SubAgreement(SUB_PRIVACY_POLICY, DEFAULT_PRIVACY_POLICY_GLOBAL)
                )
            )
        }
    }

    /**
     * When set, this callback runs instead of ending the process when the player declines the
     * dialog.
     */
    var mExitCallback: IExitCallback? = null

    // 当前会话持有的协议配置，用于上报
    private var curSessionAgreement: AgreementConfigV2? = null

    /**
     * Calls onAgreedFunc once the player either has a current signed record or accepts the dialog.
     * When agreement UI is disabled, it continues at once without any request.
     */
    fun checkAgreementSignedStatus(activity: Activity, onAgreedFunc: () -> Unit) {
        if (!EnvHelper.isAgreementUIEnable()) {
            TDSLogger.i("agreement ui is disabled, skip check")
            onAgreedFunc.invoke()
            return
        }
        // Only a successful fetch refreshes the cache. Any error upstream, including a failed
        // request, resumes with the cached config and then with the region default, so players
        // without a network still get a dialog.
        Api.getInstance()
            .commonApiService
            .fetchAgreementConfigV2()
            .map { response ->
                response.data
            }
            .doOnNext { LocalCacheManager.setServerAgreementConfigV2Cache(it) }
            .onErrorResumeNext { t: Throwable ->
                val cache = LocalCacheManager.getServerAgreementConfigV2Cache()
                TDSLogger.i("fetch agreement failed: ${t.message}, try to get cache: ${cache == null}")
                if (cache != null) {
                    Observable.just(cache)
                } else {
                    // This path can make its own region-lookup request, whose errors are resumed
                    // inside getDefaultAgreementConfigObs.
                    getDefaultAgreementConfigObs()
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLoadingTransformer.newAutoLoadingTransformer(activity))
            .subscribe(NetRespObserver((object : OnNetReqResultListener<AgreementConfigV2> {
                override fun onSuccess(t: AgreementConfigV2) {
                    handleAgreementConfig(activity, t, onAgreedFunc)
                }

                // Reached only by errors that get past both fallbacks; the caller then proceeds
                // without a dialog instead of being blocked.
                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    TDSLogger.w("checkAgreementSignedStatus unexpected error: $xdgError")
                    onAgreedFunc.invoke()
                }

            })))
    }

    /**
     * Sends the acceptance only when a session agreement exists and graterThan(its version, the
     * locally recorded version) holds; a missing record is compared as an empty string. In this
     * class, the local record is written only on success here or by old-SDK migration, so until an
     * upload succeeds the dialog can show again on the next check.
     */
    fun uploadAgreementConfirm(userId: String) {

        if (!EnvHelper.isAgreementUIEnable()) {
            TDSLogger.i("agreement ui is disabled, skip upload")
            return
        }

        this.curSessionAgreement?.let { agreement ->
            val userSignedAgreementVersion =
                getUserSignedAgreementVersion(agreement.agreementRegion ?: "")
            // A null agreementVersion skips the upload entirely.
            if (agreement.agreementVersion?.let { graterThan(it, userSignedAgreementVersion ?: "") } ?: false) {
                Api.getInstance()
                    .commonApiService
                    .uploadAgreementConfirm(
                        AgreementConfirmParam(
                            account = userId,
                            region = agreement.agreementRegion,
                            version = agreement.agreementVersion,
                            clientId = XDConfigManager.getInstance().xdClientId,
                            guestId = CurrentSessionDataManager.getInstance().guestUniqueID,
                            extras = getUploadAgreementExtras(agreement)
                        )
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NetRespObserver((object : OnNetReqResultListener<AgreementConfirmResult> {
                        override fun onSuccess(t: AgreementConfirmResult) {
                            TDSLogger.i("uploadAgreementConfirm success: $t")
                            // After this write, checkAgreementNeedShow finds a version for this
                            // region and shows the dialog only when graterThan reports the config
                            // version against it.
                            saveUserSignedAgreement(agreement)
                        }

                        override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                            TDSLogger.e("uploadAgreementConfirm error: $httpErrCode, $xdgError")
                        }
                    })))
            }
        }
    }

    // 清除本地已签署的协议记录，并重新弹出协议
    fun clear(activity: Activity, onAgreedFunc: (() -> Unit)? = null) {

        if (!EnvHelper.isAgreementUIEnable()) {
            TDSLogger.i("agreement ui is disabled, skip clear")
            onAgreedFunc?.invoke()
            return
        }

        // The file holds the signed records of every region, so all are dropped, not just the
        // current one. The dialog then opens with first-check texts; when no config has been
        // loaded this session, nothing is shown.
        SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).clear()
        showAgreementDialog(activity, this.curSessionAgreement, true, onAgreedFunc)
    }

    /**
     * The config is stored before the check, so uploadAgreementConfirm has a config to send even
     * when no dialog is shown.
     */
    private fun handleAgreementConfig(
        activity: Activity,
        agreementConfigV2: AgreementConfigV2,
        onAgreedFunc: () -> Unit
    ) {
        // 更新一下当前会话持有的协议配置，用于上报
        this.curSessionAgreement = agreementConfigV2

        // needShow is false both for a current signed record and for a migrated old-SDK record; in
        // either case the caller continues at once.
        checkAgreementNeedShow(agreementConfigV2) { needShow, isFirstCheck ->
            if (needShow) {
                showAgreementDialog(activity, agreementConfigV2, isFirstCheck, onAgreedFunc)
            } else {
                onAgreedFunc.invoke()
            }
        }
    }

    /**
     * Builds the dialog from a private copy and wires up its result: accepting saves KR push
     * choices, makes the copy the session agreement, logs the ticked options and continues;
     * declining exits.
     */
    private fun showAgreementDialog(
        activity: Activity,
        agreementConfig: AgreementConfigV2?,
        isFirstCheck: Boolean,
        onAgreedFunc: (() -> Unit)? = null
    ) {
        agreementConfig?.let {
            // 获取一份完全的拷贝，避免多次引用导致的选项状态异常
            val agreementConfigV2 = it.copy(options = it.options?.map { option -> option.copy() })
            // An empty string is logged when no user is logged in.
            val userAccount = GlobalUserStore.currentXDUser?.id ?: ""
            // Event id sent with both log events: KR gives 2, US gives 3, and any other region,
            // including DF and null, gives 1.
            val funcEventId = when (agreementConfigV2.agreementRegion) {
                "KR" -> 2
                "US" -> 3
                else -> 1
            }
            val agreementNativeDialogFragment = AgreementDialogFragmentV2
                .newInstance(generateAgreementConfigWrapper(agreementConfigV2, isFirstCheck)
                ) { isAgreed ->
                    if (isAgreed) {
                        onAgreed(agreementConfigV2)
                        // The confirm upload reports the boxes the player ticked in this copy.
                        this.curSessionAgreement = agreementConfigV2
                        AgreementLogger.getInstance().loginAgreePrivacy(
                            funcEventId,
                            userAccount,
                            agreementConfigV2.agreementRegion ?: "",
                            agreementConfigV2.agreementVersion ?: "",
                            generateAgreementLoggerExtras(agreementConfigV2)
                        )
                        onAgreedFunc?.invoke()
                    } else {
                        // Without an exit callback, the process ends with status 0 at once, and
                        // onAgreedFunc is never called on this path.
                        mExitCallback?.onExit() ?: exitProcess(0)
                    }
                }
            // The dialog is shown through the Activity's framework fragmentManager, and the ask
            // event is logged after show is requested.
            agreementNativeDialogFragment.show(activity.fragmentManager, AgreementDialogFragmentV2.TAG)
            AgreementLogger.getInstance()
                .loginAskPrivacy(funcEventId, userAccount, agreementConfigV2.agreementRegion, agreementConfigV2.agreementVersion)
        }
    }

    /**
     * Only KR configs with options have an effect here. Each dayPush or nightPush selection is
     * saved both persistently and for the session, while other regions and options are ignored.
     */
    private fun onAgreed(agreementConfigV2: AgreementConfigV2) {
        agreementConfigV2.options.takeIf { !it.isNullOrEmpty() }?.let { options ->
            // 韩区特别处理，需要设置可选选项【晚间推送是否同意】、【日间推送是否同意】
            if ("KR" == agreementConfigV2.agreementRegion) {
                for (option in options) {
                    if (SPECIAL_KR_OPTION_DAY_PUSH == option.name) {
                        LocalCacheManager.setCurrentKRDayPushServiceEnable(option.isSelected)
                        CurrentSessionDataManager.getInstance().setKrOptionalDayPushSelected(option.isSelected)
                    } else if (SPECIAL_KR_OPTION_NIGHT_PUSH == option.name) {
                        LocalCacheManager.setCurrentKRNightPushServiceEnable(option.isSelected)
                        CurrentSessionDataManager.getInstance().setKrOptionalNightPushSelected(option.isSelected)
                    }
                }
            }
        }
    }

    /**
     * Joins name:selected pairs; for example, agreement(true) and dayPush(false) give
     * "agreement:true,dayPush:false". Null or empty options give an empty string.
     */
    private fun generateAgreementLoggerExtras(agreementConfigV2: AgreementConfigV2): String {
        agreementConfigV2.options.takeIf { !it.isNullOrEmpty() }?.let { options ->
            return options.joinToString(separator = ",") { option ->
                "${option.name}:${option.isSelected}"
            }
        }
        return ""
    }

    // 单次弹窗的逻辑
    private fun checkAgreementNeedShow(
        agreementConfigV2: AgreementConfigV2,
        onCheckResult: (Boolean, Boolean) -> Unit
    ) {
        // 协议弹窗功能关闭时直接跳过
        if (!EnvHelper.isAgreementUIEnable()) {
            onCheckResult.invoke(false, false)
            return
        }
        // A stored record with a version decides the result: needShow comes from graterThan(config
        // version, signed version) and is false when the config has no version. A null region, or
        // no readable record, falls through to the old-SDK check.
        agreementConfigV2.agreementRegion?.let { region ->
            // 读取该地区本地已签署的协议版本
            getUserSignedAgreementVersion(region)?.let { userSignedAgreementVersion ->
                val needShow =
                    agreementConfigV2.agreementVersion?.let { graterThan(it, userSignedAgreementVersion) } ?: false
                // A signed version of "" gives isFirstCheck true, while "1.0.0" gives false.
                onCheckResult.invoke(needShow, userSignedAgreementVersion.isEmpty())
                return
            }
        }
        // 本地没有保存过，需要看一下老 sdk 使用存储的配置是否有记录
        checkAgreementNeedShowOnOldSdk(agreementConfigV2, onCheckResult)
    }

    // 老版本 SDK 国内和国际版分别使用 SharedPreferences 存储协议记录，并不是使用的 json 字符串来记录的
    private fun checkAgreementNeedShowOnOldSdk(
        agreementConfigV2: AgreementConfigV2,
        onCheckResult: (Boolean, Boolean) -> Unit
    ) {
        // Mainland builds use one fixed store name. Elsewhere the name carries the region and user
        // id, for example privacy_preference_US_42, so with no logged-in user oldSp is null and
        // the player is treated as new.
        val oldSp = if (XDConfigManager.getInstance().isRegionTypeCN()) {
            SP.getSP(SP_NAME_FOR_OLD_CN_PROTOCOL)
        } else {
            GlobalUserStore.currentXDUser?.let { user ->
                SP.getSP(
                    "${SP_NAME_FOR_OLD_GLOBAL_PROTOCOL}_${agreementConfigV2.agreementRegion}_${user.id}"
                )
            }
        }
        // Any entry at all counts as a prior acceptance. An empty or missing old store yields
        // (true, true), which shows the dialog with first-check texts.
        oldSp?.all?.takeIf { it.isNotEmpty() }?.let {
            // 如果老的 sp 存在记录，那么就视为老用户，不弹出新的协议弹框，单纯补充一份新的记录
            saveUserSignedAgreement(agreementConfigV2)
            oldSp?.clear()
            onCheckResult.invoke(false, false)
        } ?: onCheckResult.invoke(true, true)
    }

    /**
     * Mainland builds always get the CN default. Otherwise an explicit target region wins; failing
     * that, the region comes from an IP lookup, then its cache, then the LocationUtils local
     * parameters, in that order.
     */
    private fun getDefaultAgreementConfigObs(): Observable<AgreementConfigV2> {
        // 国内直接读取默认配置即可
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            return Observable.just(generateCNDefaultAgreementConfig(LifeUtil.getApp()))
        }

        // 部分业务会显式提供目标所在地区，直接读取即可
        EnvHelper.getTargetCountryOrRegion()?.takeIf { it.isNotEmpty() }?.let {
            return Observable.just(getDefaultAgreementConfigByRegion(it))
        }

        // 尝试获取地区信息
        return Api.getInstance()
            .ipApiService
            .getAreaInformation()
            .doOnNext { LocalCacheManager.setRegionInfoCache(it) }
            .onErrorResumeNext { t: Throwable ->
                val region = LocalCacheManager.getRegionInfoCache()
                TDSLogger.i("check area info failed: ${t.message}, try to read cache: ${region == null}")
                Observable.just(
                    LocalCacheManager.getRegionInfoCache()
                        ?: LocationUtils.getLocalLocationParamWithoutDeviceInfo(LifeUtil.getApp())
                )
            }
            .flatMap {
                // flatMap over just acts as a plain mapping from the country code to a default
                // config.
                Observable.just(getDefaultAgreementConfigByRegion(it.countryCode))
            }
    }

    /**
     * Only exact upper-case KR and US keep their region; anything else, such as "JP" or lower-case
     * "kr", becomes DF. The ignoreCase checks below therefore only ever see KR, US or DF.
     */
    private fun getDefaultAgreementConfigByRegion(region: String): AgreementConfigV2 {
        val targetRegion = when (region) {
            "KR", "US" -> {
                region
            }
            else -> {
                AGREEMENT_REGION_DF
            }
        }
        TDSLogger.i("get default agreement config: $targetRegion")
        return when {
            "KR".equals(targetRegion, ignoreCase = true) -> {
                generateKRDefaultAgreementConfig(LifeUtil.getApp())
            }
            "US".equals(targetRegion, ignoreCase = true) -> {
                generateUSDefaultAgreementConfig(LifeUtil.getApp())
            }
            else -> {
                generateGlobalDefaultAgreementConfig(LifeUtil.getApp(), targetRegion)
            }
        }
    }

    /**
     * Maps each option name to its selection for the upload. A null name becomes the key "", a
     * repeated name keeps its last value, and null options give null.
     */
    private fun getUploadAgreementExtras(agreement: AgreementConfigV2): Map<String, Any>? {
        return agreement.options?.associate {
            ((it.name ?: "") to it.isSelected)
        }
    }

    /**
     * Returns null when the region has no record or the stored text is not valid JSON. Returns ""
     * when the JSON lacks agreementVersion, which checkAgreementNeedShow treats as a first check.
     */
    private fun getUserSignedAgreementVersion(region: String): String? {
        val spKey = KEY_FOR_NEW_AGREEMENT + region
        val agreementStr =
            SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).getString(spKey, "")
        if (agreementStr.isNullOrEmpty()) {
            return null
        }
        try {
            return JSONObject(agreementStr).optString("agreementVersion")
        } catch (e: JSONException) {
            TDSLogger.w("getUserSignedAgreementVersion error: $e")
        }
        return null
    }

    /**
     * Stores the whole config as JSON under the region key, replacing any earlier record for that
     * region; getUserSignedAgreementVersion later reads only its agreementVersion.
     */
    private fun saveUserSignedAgreement(agreementConfigV2: AgreementConfigV2?) {
        if (agreementConfigV2 != null) {
            SP.getSP(SP_NAME_FOR_NEW_AGREEMENT)
                .putString(
                    KEY_FOR_NEW_AGREEMENT + agreementConfigV2.agreementRegion,
                    GsonUtils.obj2Json(agreementConfigV2)
                )
        }
    }

}
