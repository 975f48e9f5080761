package com.xd.intl.common.callback

/** Called when the player declines the agreement, in place of ending the process. */
fun interface IExitCallback {
    fun onExit()
}
