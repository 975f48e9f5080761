package com.xd.sdk.enginebridge.annotation

/** The name the engine calls a bridge service by. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BridgeService(val value: String)
