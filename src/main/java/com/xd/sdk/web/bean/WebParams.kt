package com.xd.sdk.web.bean

import android.app.Activity

/** What the web page screen opens: the page's URL, over the given activity. */
class WebParams private constructor(val activity: Activity?, val url: String) {

    class Builder internal constructor() {
        private var activity: Activity? = null
        private var url = ""

        fun activity(activity: Activity?) = apply { this.activity = activity }
        fun url(url: String) = apply { this.url = url }
        fun build(): WebParams = WebParams(activity, url)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
