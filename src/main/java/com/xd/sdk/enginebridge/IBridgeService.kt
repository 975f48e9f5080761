package com.xd.sdk.enginebridge

/**
 * A service the engine calls through [EngineBridge]: an interface marked with
 * [com.xd.sdk.enginebridge.annotation.BridgeService] extends this, and its implementation is
 * registered with [EngineBridge.register].
 */
interface IBridgeService
