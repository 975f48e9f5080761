/*
 * Acts as the process-wide entry point for image loading and owns the memory cache, disk cache and
 * OkHttp client that every ImageLoadTask uses. The load overloads turn a url, file, resource id or
 * uri into a LoadBuilder. enqueue and cancelRequest keep at most one Disposable per target, so a
 * new request for the same target disposes the previous one.
 */
package com.xd.sdk.core.utils.image

import android.content.Context
import android.net.Uri

import com.xd.sdk.common.net.interceptors.HttpLoggingInterceptor

import io.reactivex.disposables.Disposable

import java.io.File
import java.util.WeakHashMap

import okhttp3.OkHttpClient

class ImageLoader private constructor(context: Context) {

    internal val memCache: MemCache
    internal val diskCache: DiskCache
    val client: OkHttpClient = OkHttpClient.Builder().run {
        addInterceptor(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        })

        build()
    }

    /**
     * Weak keys let a target be garbage-collected without an explicit cancel, after which its
     * entry leaves the map.
     */
    private val target2Action: MutableMap<Any, Disposable> = WeakHashMap()

    init {
        memCache = MemCache(context)
        diskCache = DiskCache(context)
    }

    fun load(url: String): LoadBuilder {
        // An empty url yields a builder with no uri.
        if (url.isEmpty()) return LoadBuilder(this)

        val uri = Uri.parse(url)

        return LoadBuilder(this, uri)
    }

    fun load(file: File?): LoadBuilder {
        if (file == null) return LoadBuilder(this)

        return LoadBuilder(this, Uri.fromFile(file))
    }

    fun load(resId: Int): LoadBuilder {
        return LoadBuilder(this, resId = resId)
    }

    fun load(uri: Uri?): LoadBuilder {
        return LoadBuilder(this, uri)
    }

    internal fun enqueue(target: Any, action: Disposable) {
        // Enqueuing the same disposable again does nothing. A different one first disposes the
        // target's previous action.
        if (target2Action[target] != action) {
            cancelRequest(target)
            target2Action[target] = action
        }
    }

    internal fun cancelRequest(target: Any) {
        target2Action.remove(target)?.dispose()
    }

    companion object {
        private var _instance: ImageLoader? = null

        /**
         * Double-checked creation under a class lock builds a single instance. It is created from
         * the application context, so no Activity is retained.
         */
        fun get(context: Context): ImageLoader {
            return _instance ?: synchronized(ImageLoader::class) {
                _instance ?: ImageLoader(context.applicationContext).also { _instance = it }
            }
        }
    }
}
