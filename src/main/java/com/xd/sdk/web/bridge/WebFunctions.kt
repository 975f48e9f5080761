package com.xd.sdk.web.bridge

import com.xd.sdk.account.webkit.GetAccessTokenFunction
import java.util.concurrent.ConcurrentHashMap

/** The functions pages can call through the JS bridge, by name. */
object WebFunctions {
    private val functions = ConcurrentHashMap<String, IWebFunction>()

    init {
        register(ClosePageFunction())
        register(GetAccessTokenFunction())
    }

    private fun register(function: IWebFunction) {
        functions[function.getName()] = function
    }

    @JvmStatic
    fun get(name: String): IWebFunction? = functions[name]
}
