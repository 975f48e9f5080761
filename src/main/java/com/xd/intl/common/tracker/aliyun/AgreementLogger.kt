/*
 * Records the agreement dialog's steps (asked, agreed) as events in the log.
 */
package com.xd.intl.common.tracker.aliyun

import com.xd.sdk.core.log.XDLogger

/**
 * One shared instance, reached through getInstance. Each method writes a single info line through
 * XDLogger.
 */
class AgreementLogger private constructor() {

    /**
     * A null region or version is printed as "null". The agree step requires both, plus extras.
     */
    fun loginAskPrivacy(funcEventId: Int, account: String, region: String?, version: String?) =
        XDLogger.i("AgreementLogger login_ask_privacy event=$funcEventId account=$account region=$region version=$version")

    fun loginAgreePrivacy(funcEventId: Int, account: String, region: String, version: String, extras: String) =
        XDLogger.i("AgreementLogger login_agree_privacy event=$funcEventId account=$account region=$region version=$version extras=$extras")

    companion object {
        private val instance = AgreementLogger()

        @JvmStatic
        fun getInstance(): AgreementLogger = instance
    }
}
