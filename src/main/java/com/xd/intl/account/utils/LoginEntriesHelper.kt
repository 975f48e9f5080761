/*
 * Finds a login entry by the name the engine or the logs give it: the entry's name ("TapTap") or
 * its constant ("TAP_TAP"), in any case.
 */
package com.xd.intl.account.utils

import com.xd.sdk.common.entities.LoginEntryType

object LoginEntriesHelper {
    @JvmStatic
    fun getLoginEntryTypeByName(name: String?): LoginEntryType? = LoginEntryType.values().firstOrNull {
        it.getName().equals(name, true) || it.name.equals(name, true)
    }
}
