/*
 * The ways a player can log in, each with the number the account server knows it by and the name
 * the engine and the logs use.
 */
package com.xd.sdk.common.entities

enum class LoginEntryType(val type: Int, private val entryName: String) {
    GUEST(0, "Guest"),
    TAP_TAP(1, "TapTap"),
    GOOGLE(2, "Google"),
    FACEBOOK(3, "Facebook"),
    APPLE(4, "Apple"),
    LINE(5, "Line"),
    TWITTER(6, "Twitter"),
    STEAM(7, "Steam"),
    EMAIL(8, "Email"),
    PHONE(9, "Phone");

    fun getName(): String = entryName
}
