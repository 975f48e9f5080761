/*
 * The authorization task for each third-party login.
 */
package com.xd.intl.account.v2.domain

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.auth.AppleAuthImpl
import com.xd.intl.account.v2.domain.auth.SteamAuthImpl
import com.xd.intl.account.v2.domain.auth.TapTapAuthImpl
import com.xd.sdk.common.entities.LoginEntryType

object LoginTaskFactory {
    /**
     * Only the TapTap, Steam and Apple entries have a task. Any other entry type throws
     * IllegalArgumentException naming the entry. Each call makes a new task.
     */
    fun createAuthTask(loginType: LoginEntryType): AuthTask = when (loginType) {
        LoginEntryType.TAP_TAP -> TapTapAuthImpl()
        LoginEntryType.STEAM -> SteamAuthImpl()
        LoginEntryType.APPLE -> AppleAuthImpl()
        else -> throw IllegalArgumentException("no auth task for ${loginType.getName()}")
    }
}
