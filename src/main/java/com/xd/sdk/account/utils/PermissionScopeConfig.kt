/*
 * One sign-in permission as the permission list shows it: its key, its label, whether the
 * player may change it and whether it is chosen.
 */
package com.xd.sdk.account.utils

data class PermissionScopeConfig(
    val permissionKey: String,
    val label: String?,
    val isEnable: Boolean = true,
    var isSelected: Boolean = true,
)
