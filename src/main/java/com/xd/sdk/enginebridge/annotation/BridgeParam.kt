package com.xd.sdk.enginebridge.annotation

/** The key of the engine's JSON arguments that fills this parameter. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BridgeParam(val value: String)
