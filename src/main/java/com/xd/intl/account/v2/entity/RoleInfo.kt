package com.xd.intl.account.v2.entity

import android.os.Parcel
import android.os.Parcelable

/** The player's role, as the game gives it to the account pages. */
data class RoleInfo(val roleId: String?, val roleName: String?, val serverId: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(roleId)
        dest.writeString(roleName)
        dest.writeString(serverId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RoleInfo> {
        override fun createFromParcel(p: Parcel) = RoleInfo(p.readString(), p.readString(), p.readString())

        override fun newArray(size: Int): Array<RoleInfo?> = arrayOfNulls(size)
    }
}

/** The page's query parameters: each field that is set, under its own name. */
fun RoleInfo.toQueryParameterMap(): Map<String, String> =
    listOf("roleId" to roleId, "roleName" to roleName, "serverId" to serverId)
        .filter { !it.second.isNullOrEmpty() }
        .associate { it.first to it.second!! }
