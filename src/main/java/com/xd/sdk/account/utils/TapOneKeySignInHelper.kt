/*
 * Builds the TapTap sign-in permission list from XD config and maps each scope key to a UI label
 * and selection flags. getPermissionScopeConfigList turns the configured keys into
 * PermissionScopeConfig entries, and getSelectedPermissionsArray reduces the user-edited list back
 * to the keys to request.
 */
package com.xd.sdk.account.utils

import android.webkit.CookieManager
import com.xd.sdk.common.utils.XDConfigManager

object TapOneKeySignInHelper {

    private const val SCOPE_BASIC_INFO = "basic_info"
    private const val SCOPE_PUBLIC_PROFILE = "public_profile"
    private const val SCOPE_USER_FRIENDS = "user_friends"
    private const val SCOPE_PHONE = "phone"

    /**
     * key: 权限对应的传参值, value: 权限对应的UI文案
     */
    private val permissionConfig: Map<String, String> by lazy {
        mapOf(
            SCOPE_BASIC_INFO to "基本信息",
            SCOPE_PUBLIC_PROFILE to "公开主页",
            SCOPE_USER_FRIENDS to "好友关系",
            SCOPE_PHONE to "手机号"
        )
    }

    @JvmStatic
    fun getXDConfigTapPermissionList(): Array<String> {
        // An absent or empty configured list falls back to public_profile alone, so the result is
        // never empty.
        return XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.permissionList?.takeIf { it.isNotEmpty() }?.toTypedArray()
            ?: arrayOf(SCOPE_PUBLIC_PROFILE)
    }

    @JvmStatic
    fun getPermissionScopeConfigList(permissionKeyList: Array<String>? = getXDConfigTapPermissionList()): List<PermissionScopeConfig>? {
        return permissionKeyList?.map { permissionKey ->
            when (permissionKey) {
                // public_profile is built with isEnable = false, so the user cannot toggle it.
                // Known keys keep the default flags. Unknown keys get a null label and start
                // unselected.
                SCOPE_PUBLIC_PROFILE -> PermissionScopeConfig(permissionKey, permissionConfig[permissionKey], isEnable = false)
                in permissionConfig -> PermissionScopeConfig(permissionKey, permissionConfig[permissionKey])
                else -> PermissionScopeConfig(permissionKey, permissionConfig[permissionKey], isSelected = false)
            }
        }
    }

    @JvmStatic
    fun getSelectedPermissionsArray(permissionScopeConfigList: List<PermissionScopeConfig>?): Array<String>? {
        // Returns null for null input. An empty array results when nothing is selected.
        return permissionScopeConfigList?.filter { it.isSelected }?.map { it.permissionKey }?.toTypedArray()
    }

    @JvmStatic
    fun isSingleBasicInfoPermission(): Boolean {
        // True only when the configured list is exactly one entry, basic_info. The fallback list
        // of public_profile gives false.
        return getXDConfigTapPermissionList().size == 1 && getXDConfigTapPermissionList().contains(SCOPE_BASIC_INFO)
    }

    /** Drops the cookies the TapTap web sign-in left, so the next one asks the player again. */
    @JvmStatic
    fun clearTapWebAuthCookie() {
        CookieManager.getInstance().removeAllCookies(null)
    }
}
