package com.xd.intl.common.utils

import java.util.UUID

/** What this run of the SDK knows: the device's guest id and the KR push choices made. */
class CurrentSessionDataManager private constructor() {

    companion object {
        private const val SP_NAME = "xdg_session"
        private const val KEY_GUEST_ID = "guest_unique_id"
        private val INSTANCE by lazy { CurrentSessionDataManager() }

        @JvmStatic
        fun getInstance(): CurrentSessionDataManager = INSTANCE
    }

    /** Made once per install and kept. */
    val guestUniqueID: String
        get() = SP.getSP(SP_NAME).getString(KEY_GUEST_ID, null)
            ?: UUID.randomUUID().toString().also { SP.getSP(SP_NAME).putString(KEY_GUEST_ID, it) }

    private var krOptionalDayPushSelected: Boolean? = null
    private var krOptionalNightPushSelected: Boolean? = null

    fun setKrOptionalDayPushSelected(selected: Boolean) {
        krOptionalDayPushSelected = selected
    }

    fun setKrOptionalNightPushSelected(selected: Boolean) {
        krOptionalNightPushSelected = selected
    }
}
