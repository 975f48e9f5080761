/*
 * Holds the Weibo-specific share fields (video URL and super group name, section and extras) on
 * top of the common fields in AbsShareParam. Callers set values on the Builder and call build,
 * which copies them into the immutable fields through the private constructor. The object travels
 * between components as a Parcelable: writeToParcel writes the base fields first, then the four
 * strings. The Parcel constructor reads them back in that same order, so both lists must change
 * together.
 */
package com.xd.sharing.mix.impl.sina

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class WeiboShareParam : AbsShareParam<WeiboShareParam, WeiboShareParam.Builder> {

    private val videoUrl: String?
    private val superGroupName: String?
    private val superGroupSection: String? //分组ID
    private val superGroupExtras: String? //其他扩展字段

    private constructor(builder: Builder) : super(builder) {
        // Values are copied once at build time, so changing the builder afterwards does not affect
        // this instance.
        videoUrl = builder.videoUrl
        superGroupName = builder.superGroupName
        superGroupSection = builder.superGroupSection
        superGroupExtras = builder.superGroupExtras
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Weibo
    }

    /**
     * Read order must match writeToParcel exactly: base fields first, then video URL, super group
     * name, section and extras.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        superGroupName = source.readString()
        superGroupSection = source.readString()
        superGroupExtras = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The base class writes first, matching the super(source) call that reads first in the
        // Parcel constructor.
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(superGroupName)
        dest.writeString(superGroupSection)
        dest.writeString(superGroupExtras)
    }

    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    fun getVideoUrl(): String? {
        return videoUrl
    }

    fun getSuperGroupName(): String? {
        return superGroupName
    }

    fun getSuperGroupSection(): String? {
        return superGroupSection
    }

    fun getSuperGroupExtras(): String? {
        return superGroupExtras
    }

    class Builder : AbsShareParam.Builder<WeiboShareParam, Builder>() {

        internal var videoUrl: String? = null
        internal var superGroupName: String? = null
        internal var superGroupSection: String? = null
        internal var superGroupExtras: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setSuperGroupName(superGroupName: String?): Builder {
            this.superGroupName = superGroupName
            return this
        }

        fun setSuperGroupSection(superGroupSection: String?): Builder {
            this.superGroupSection = superGroupSection
            return this
        }

        fun setSuperGroupExtras(superGroupExtras: String?): Builder {
            this.superGroupExtras = superGroupExtras
            return this
        }

        /**
         * A null model leaves the builder unchanged. Otherwise the base fields are copied first,
         * then the four Weibo fields, and existing values are overwritten even when the model's
         * value is null.
         */
        override fun readFrom(model: WeiboShareParam?): Builder {
            return if (model == null) {
                this
            } else super.readFrom(model)
                    .setVideoUrl(model.getVideoUrl())
                    .setSuperGroupName(model.getSuperGroupName())
                    .setSuperGroupSection(model.getSuperGroupSection())
                    .setSuperGroupExtras(model.getSuperGroupExtras())
        }

        /**
         * Performs no validation. Empty-content and super group name checks happen later in
         * WeiboShareImpl.
         */
        override fun build(): WeiboShareParam {
            return WeiboShareParam(this)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WeiboShareParam> = object : Parcelable.Creator<WeiboShareParam> {
            override fun createFromParcel(source: Parcel): WeiboShareParam {
                return WeiboShareParam(source)
            }

            override fun newArray(size: Int): Array<WeiboShareParam?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds a new `WeiboShareParam.Builder`.
         *
         * @return A new instance of `WeiboShareParam.Builder`.
         */
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
