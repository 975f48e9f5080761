package com.xd.sdk.common.base

/** The region a game is published in: mainland China or the rest of the world. */
enum class RegionType {
    CN, GLOBAL
}
