/*
 * Loads one bitmap for a LoadBuilder as the source of an RxJava Single. It tries a resource id
 * first, then a local file or disk-cache entry, and finally downloads into the disk cache and
 * decodes from there. A decoded bitmap can be scaled to the requested size, then clipped to a
 * circle or a rounded rectangle. Each successful stage stores its result in the memory cache of
 * the builder's ImageLoader, so later requests can skip the work. The task reads all its settings
 * from the builder and keeps no other state.
 */
package com.xd.sdk.core.utils.image

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.widget.ImageView

import com.xd.sdk.common.utils.safeOnError
import com.xd.sdk.common.utils.safeOnSuccess
import com.xd.sdk.core.disklrucache.IoUtil
import com.xd.sdk.core.utils.LifeUtil

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

import java.io.File

import okhttp3.Request
import okhttp3.Response

class ImageLoadTask constructor(private val loadBuilder: LoadBuilder) : SingleOnSubscribe<Bitmap> {
    override fun subscribe(emitter: SingleEmitter<Bitmap>) {
        // Any throwable from decoding, disk or network is caught here and passed to onError
        // instead of escaping subscribe. A null bitmap becomes a generic error.
        kotlin.runCatching {
            val bm = loadBitmap()?.let { postProcess(it) }
            if (bm != null) {
                emitter.safeOnSuccess(bm)
            } else {
                emitter.safeOnError(Exception("Load bitmap failed"))
            }
        }.onFailure {
            emitter.safeOnError(it)
        }
    }

    /**
     * Circle takes precedence over rounded corners. When either applies, the transformed copy goes
     * into the memory cache under key, and the source bitmap is recycled. Callers must therefore
     * use only the returned bitmap.
     */
    private fun postProcess(bitmap: Bitmap): Bitmap? {
        if (loadBuilder.circle) {
            val output = Bitmap.createBitmap(bitmap.width,
                    bitmap.height, Bitmap.Config.ARGB_8888)

            val paint = Paint().apply {
                isAntiAlias = true
                shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            }

            Canvas(output).apply {
                drawColor(Color.TRANSPARENT)
                // The circle is centred and as wide as the shorter side, for example centre (50, 25)
                // and radius 25 for a bitmap of 100x50 pixels.
                drawCircle(output.width * 1f / 2, output.height * 1f / 2, minOf(output.width, output.height) * 1f / 2, paint)
                setBitmap(null)
            }

            loadBuilder.imageLoader.memCache.put(loadBuilder.key, output)
            bitmap.recycle()

            return output
        }

        if (loadBuilder.roundCornerRadius > 0) {
            val output = Bitmap.createBitmap(bitmap.width,
                    bitmap.height, Bitmap.Config.ARGB_8888)

            val paint = Paint().apply {
                isAntiAlias = true
                shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            }

            Canvas(output).apply {
                drawColor(Color.TRANSPARENT)

                drawRoundRect(RectF(0f, 0f, output.width.toFloat(), output.height.toFloat()),
                        loadBuilder.roundCornerRadius.toFloat(), loadBuilder.roundCornerRadius.toFloat(), paint)

                setBitmap(null)
            }

            loadBuilder.imageLoader.memCache.put(loadBuilder.key, output)
            bitmap.recycle()

            return output
        }

        return bitmap
    }

    private fun loadBitmap(): Bitmap? {
        // A resId of 0 means no resource was given. If decodeResource returns null, loading falls
        // through to the uri paths.
        if (loadBuilder.resId != 0) {
            val resource = BitmapFactory.decodeResource(LifeUtil.getApp().resources, loadBuilder.resId)
            if (resource != null) {
                loadBuilder.imageLoader.memCache.put(loadBuilder.key, resource)
                return resource
            }
        }
        return loadFromDisk() ?: loadAndCacheFromNet()
    }

    private fun loadFromDisk(): Bitmap? {
        // A file uri is read straight from its path. Any other uri is looked up in the disk cache
        // by diskKey, where loadAndCacheFromNet stores downloaded data.
        val file = if (loadBuilder.uri?.scheme == ContentResolver.SCHEME_FILE) {
            loadBuilder.uri?.path?.let { File(it) }
        } else {
            loadBuilder.imageLoader.diskCache.get(loadBuilder.diskKey)
        }

        file?.let {
            // If either requested dimension is 0, the product is 0 and the file is decoded at full
            // size. Only when both are set is it scaled.
            val bm = if (loadBuilder.width * loadBuilder.height == 0) {
                BitmapFactory.decodeFile(it.absolutePath)
            } else {
                getScaleBitmap(it)
            }

            bm?.run {
                // Bitmaps decoded from a file are cached under scaleKey, while resource and
                // post-processed bitmaps use key.
                loadBuilder.imageLoader.memCache.put(loadBuilder.scaleKey, this)
                return this
            }
        }

        return null
    }

    // Decodes the file scaled to the requested width and height.
    private fun getScaleBitmap(file: File?): Bitmap? {
        if (file == null || !file.exists()) {
            return null
        }

        val requestWidth = loadBuilder.width
        val requestHeight = loadBuilder.height

        // First decode only the bounds of the image.
        var decodeBounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        BitmapFactory.decodeFile(file.absolutePath, decodeBounds)
        val actualWidth = decodeBounds.outWidth
        val actualHeight = decodeBounds.outHeight

        // Then compute the dimensions we would ideally like to decode to.
        val resizeWidth = getResizedDimension(requestWidth, requestHeight, actualWidth, actualHeight, loadBuilder.scaleType)
        // Height uses the same function with the primary and secondary arguments swapped.
        val resizeHeight = getResizedDimension(requestHeight, requestWidth, actualHeight, actualWidth, loadBuilder.scaleType)

        // Decode to the nearest power of two scaling factor.
        decodeBounds.inJustDecodeBounds = false
        decodeBounds.inSampleSize = findBestSampleSize(actualWidth, actualHeight, resizeWidth, resizeHeight)

        val tempBm = BitmapFactory.decodeFile(file.absolutePath, decodeBounds)

        return tempBm?.let {
            // Now resize to the ideal size
            val bm = Bitmap.createScaledBitmap(tempBm!!, resizeWidth, resizeHeight, true)
            tempBm.recycle()
            bm
        }
    }

    /**
     * Returns the largest power of two not above the smaller of the width and height shrink
     * ratios, so the sampled decode stays at least the desired size on both axes. For 400x200
     * decoded to 100x80, the ratios are 4 and 2.5, giving 2.
     */
    private fun findBestSampleSize(actualWidth: Int, actualHeight: Int, desiredWidth: Int, desiredHeight: Int): Int {
        val wr = actualWidth.toDouble() / desiredWidth
        val hr = actualHeight.toDouble() / desiredHeight
        val ratio = wr.coerceAtMost(hr)
        var n = 1.0f
        while (n * 2 <= ratio) {
            n *= 2
        }

        return n.toInt()
    }

    /**
     * Here ratio is secondary over primary of the source, so resized * ratio is the secondary size
     * that keeps the aspect ratio. For a 400x200 source in a 100x100 box, CENTER_CROP gives width
     * 200 (since 100 * 0.5 < 100) and height 100, which covers the box. Other scale types give
     * width 100 and height 50, which fits inside it.
     */
    private fun getResizedDimension(maxPrimary: Int, maxSecondary: Int, actualPrimary: Int, actualSecondary: Int, scaleType: ImageView.ScaleType): Int {
        // If no dominant value at all, just return the actual.
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary
        }

        // If ScaleType.FIT_XY fill the whole rectangle, ignore ratio.
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            if (maxPrimary == 0) {
                return actualPrimary
            }
            return maxPrimary
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (maxPrimary == 0) {
            val ratio = maxSecondary.toDouble() / actualSecondary.toDouble()
            return (actualPrimary * ratio).toInt()
        }

        if (maxSecondary == 0) {
            return maxPrimary
        }

        val ratio = actualSecondary.toDouble() / actualPrimary.toDouble()
        var resized = maxPrimary
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            if (resized * ratio < maxSecondary) {
                resized = (maxSecondary / ratio).toInt()
            }
        } else { // other scale types fit inside the bounds
            if (resized * ratio > maxSecondary) {
                resized = (maxSecondary / ratio).toInt()
            }
        }

        return resized
    }

    /**
     * Fetches the uri with the loader's OkHttp client and streams the body into the disk entry for
     * diskKey. It then decodes through loadFromDisk, so downloaded images get the same scaling and
     * caching. Exceptions propagate to subscribe, and the finally block closes the response either
     * way.
     */
    private fun loadAndCacheFromNet(): Bitmap? {
        val request = Request.Builder().url(loadBuilder.uri.toString()).build()
        var resp: Response? = null

        return try {
            resp = loadBuilder.imageLoader.client.newCall(request).execute()
            loadBuilder.imageLoader.diskCache.put(loadBuilder.diskKey) {
                val inputStream = resp?.body()?.byteStream()
                inputStream?.run {
                    IoUtil.copy(this, it)
                }

                true
            }

            loadFromDisk()
        } finally {
            resp?.close()
        }
    }
}
