/*
 * Holds an announcement server code, channel and extra map that cannot be changed after
 * construction. The constructor is private, so instances come only from the Builder returned by
 * newBuilder(); each setter returns the same Builder so calls can be chained before build().
 */
package com.xd.sdk.announcement.domain.model

class AnnouncementConfig private constructor (
    val serverCode: String?,
    val channel: String?,
    val extra: Map<String, Any?>?
) {

    /** 配置的构造器 */
    class Builder {
        private var serverCode: String? = null
        private var channel: String? = null
        private var extra: Map<String, Any?>? = null

        fun setServerCode(serverCode: String?): Builder {
            this.serverCode = serverCode
            return this
        }

        fun setChannel(channel: String?): Builder {
            this.channel = channel
            return this
        }

        fun setExtra(extra: Map<String, Any?>?): Builder {
            this.extra = extra
            return this
        }

        /**
         * Any field left unset stays null. Each call builds a new config from the Builder's
         * current values, so one Builder can produce several configs.
         */
        fun build(): AnnouncementConfig {
            return AnnouncementConfig(
                serverCode,
                channel,
                extra,
            )
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
