package com.xd.sdk.enginebridge.annotation

/** The name the engine calls a bridge method by. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class BridgeMethod(val value: String)
