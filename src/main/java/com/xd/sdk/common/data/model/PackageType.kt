package com.xd.sdk.common.data.model

/** How the game is packaged: for its own web payment, or for Google Play's billing. */
enum class PackageType {
    Normal, GooglePlay
}
