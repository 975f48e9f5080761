package com.xd.intl.common.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * One region's agreement as the server (or the built-in defaults) gives it: the texts for the first
 * check and for later checks, the buttons, the options and the sub-agreements' pages.
 */
data class AgreementConfigV2(
    val agreementVersion: String?,
    val agreementRegion: String?,
    val titleFirst: String?,
    val summaryFirst: String?,
    val promptFirst: String?,
    val title: String?,
    val summary: String?,
    val prompt: String?,
    val agree: String?,
    val disagree: String?,
    val agreeAll: String?,
    val options: List<AgreementOptionConfig>?,
    val subAgreements: List<SubAgreement>?
)

/** A box to tick in the dialog, unticked in each copy; [name] is its key in the upload's extras. */
data class AgreementOptionConfig(val required: Boolean, val title: String?, val name: String?) : Parcelable {
    var isSelected: Boolean = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (required) 1 else 0)
        dest.writeString(title)
        dest.writeString(name)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AgreementOptionConfig> {
        override fun createFromParcel(p: Parcel) =
            AgreementOptionConfig(p.readInt() == 1, p.readString(), p.readString()).apply { isSelected = p.readInt() == 1 }

        override fun newArray(size: Int): Array<AgreementOptionConfig?> = arrayOfNulls(size)
    }
}

data class SubAgreement(val name: String?, val url: String?)

/** What the dialog shows: the texts of the first or of a later check. */
class AgreementConfigV2Wrapper(
    val agreementRegion: String?,
    val title: String?,
    val summary: String?,
    val prompt: String?,
    val agree: String?,
    val disagree: String?,
    val allOptionsText: String?,
    val options: List<AgreementOptionConfig>?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(agreementRegion, title, summary, prompt, agree, disagree, allOptionsText).forEach { dest.writeString(it) }
        dest.writeTypedList(options)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AgreementConfigV2Wrapper> {
        override fun createFromParcel(p: Parcel) = AgreementConfigV2Wrapper(
            p.readString(), p.readString(), p.readString(), p.readString(), p.readString(), p.readString(),
            p.readString(), p.createTypedArrayList(AgreementOptionConfig)
        )

        override fun newArray(size: Int): Array<AgreementConfigV2Wrapper?> = arrayOfNulls(size)
    }
}

data class AgreementConfirmParam(
    val account: String?,
    val region: String?,
    val version: String?,
    val clientId: String?,
    val guestId: String?,
    val extras: Map<String, Any>?
)

/** The server's record of a confirmed agreement. */
data class AgreementConfirmResult(val account: String?, val region: String?, val version: String?)

/** Where the player is: the area lookup's answer, or the device's own locale. */
data class LocationParam(val countryCode: String)
