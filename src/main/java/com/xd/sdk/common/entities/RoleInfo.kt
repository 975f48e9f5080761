/*
 * Carries the player's role for tracking, built only through newBuilder; any field the builder
 * never sets falls back to an empty string, or 0 for level.
 */
package com.xd.sdk.common.entities

/** The player's role in the game, for tracking. */
class RoleInfo private constructor(
    val roleId: String,
    val roleName: String,
    val serverId: String,
    val serverName: String,
    val level: Int,
) {
    override fun toString(): String =
        "RoleInfo(roleId=$roleId, roleName=$roleName, serverId=$serverId, serverName=$serverName, level=$level)"

    /**
     * The constructor is internal, so code outside the module gets a builder from newBuilder; each
     * setter returns the same builder for chaining.
     */
    class Builder internal constructor() {
        private var roleId = ""
        private var roleName = ""
        private var serverId = ""
        private var serverName = ""
        private var level = 0

        fun setRoleId(roleId: String) = apply { this.roleId = roleId }
        fun setRoleName(roleName: String) = apply { this.roleName = roleName }
        fun setServerId(serverId: String) = apply { this.serverId = serverId }
        fun setServerName(serverName: String) = apply { this.serverName = serverName }
        fun setLevel(level: Int) = apply { this.level = level }

        /**
         * Copies the current fields, so the builder can keep changing and build again.
         */
        fun build(): RoleInfo = RoleInfo(roleId, roleName, serverId, serverName, level)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
