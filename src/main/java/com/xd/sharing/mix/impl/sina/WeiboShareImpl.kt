/*
 * Shares text, an image, a video and a super group to Weibo through the Weibo SDK. checkValid must
 * run first: it checks the app id and that the parameters are not empty, then creates and
 * registers the IWBAPI, checks that Weibo is installed and stores the callback. doShare uses that
 * API to build and send one WeiboMultiMessage. onActivityResult passes the returned intent to the
 * SDK and turns the outcome into a ShareResult. Every result goes through sendResult, which clears
 * the API and the callback, so each checkValid call yields at most one delivered result.
 */
package com.xd.sharing.mix.impl.sina

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.SuperGroupObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.xd.intl.common.utils.BitmapUtil
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

import java.io.File

internal class WeiboShareImpl : AbsShare() {

    /**
     * Set only when checkValid succeeds; sendResult clears it, so later SDK results reach no
     * caller.
     */
    private var callback: InternalCallback? = null
    /**
     * Null before checkValid and after any result; while it is null, doShare and onActivityResult
     * do nothing.
     */
    private var weiboApi: IWBAPI? = null

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {

        val config = XDConfigManager.getInstance().xdConfig
        val appId = config?.weiBoConfig?.appId

        // A missing config, missing Weibo config or empty app id all fail here with code -1,
        // before any SDK object is created.
        if (appId.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "Weibo app_id not found, check XDConfig.json file"))
            return false
        }

        if (shareParam is WeiboShareParam) {
            // The check fails only when all four sources are empty, so text alone is enough. A
            // cached internal image counts even without imageUrl. Parameters of another type skip
            // this check.
            if (shareParam.imageUrl.isNullOrEmpty() && ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty() &&
                    shareParam.getVideoUrl().isNullOrEmpty() && shareParam.contentText.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "Weibo share param is empty"))
                return false
            }
        }

        weiboApi = WBAPIFactory.createWBAPI(activity)
        weiboApi?.registerApp(activity, AuthInfo(activity, appId, "", ""))

        if (weiboApi?.isWBAppInstalled == false) {
            sendResult(callback, ShareResult.Failed(-3, "Weibo is not installed"))
            return false
        }

        // Stored only after every check passes, so failure paths pass the argument callback to
        // sendResult directly.
        this.callback = callback

        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {

        // The cast throws if the parameter is not a WeiboShareParam, since only checkValid guards
        // the type.
        shareParam as WeiboShareParam

        val mess = WeiboMultiMessage()

        //文字
        shareParam.contentText?.let {
            TextObject().apply {
                text = it
                mess.textObject = this
            }
        }

        //图片
        if (shareParam.imageUrl.isNullOrEmpty()) {
            // An explicit imageUrl takes priority; the cached internal image is used only when
            // imageUrl is null or empty.
            if (!ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty()) {
                getImageObject(activity, ShareManager.getInstance().getInternalCacheImageDataFilePath())?.let {
                    mess.imageObject = it
                }
            }
        } else {
            getImageObject(activity, shareParam.imageUrl)?.let {
                mess.imageObject = it
            }
        }

        //视频
        ShareInternalUtility.getMediaUri(activity, shareParam.getVideoUrl())?.let {
            VideoSourceObject().apply {
                videoPath = it
                mess.videoSourceObject = this
            }
        }

        //超话
        shareParam.getSuperGroupName()?.let {
            // An empty name means no super group. Section and extras are only sent when a name is
            // present.
            if (it.isNotEmpty()) {
                SuperGroupObject().apply {
                    sgName = shareParam.getSuperGroupName()
                    secName = shareParam.getSuperGroupSection()
                    sgExtParam = shareParam.getSuperGroupExtras()
                    mess.superGroupObject = this
                }
            }
        }

        // Any image, video or text that failed to resolve above is left out, and the message is
        // still sent with the rest.
        weiboApi?.shareMessage(activity, mess, true)
    }

    /**
     * Returns null when the path is empty or does not resolve to an existing file, so callers just
     * leave the image out.
     */
    private fun getImageObject(activity: Activity, imagePath: String?): ImageObject? {

        if (imagePath.isNullOrEmpty()) {
            return null
        }

        val image = getImageMatchedPath(activity, imagePath)?.let { path ->
            val imageObject = ImageObject()
            // After its data is set, the compressed bitmap is recycled here, but only if it is
            // non-null and not already recycled.
            val smallImg = BitmapUtil.compressBitmap(path, 500)
            imageObject.setImageData(smallImg)
            if (smallImg?.isRecycled == false) {
                smallImg.recycle()
            }

            imageObject
        }

        return image
    }

    /**
     * Resolves a URL or URI string to a local file path. FileUtils.getMatchedPath is tried first,
     * then the raw string is used as the path. A path is returned only if that file exists. Parse
     * or lookup errors are logged and give null.
     */
    private fun getImageMatchedPath(activity: Activity, imageUrl: String?): String? {
        if (imageUrl.isNullOrEmpty()) {
            return null
        }

        try {
            val uri = Uri.parse(imageUrl)
            var realPath = FileUtils.getMatchedPath(activity, uri) ?: imageUrl
            if (File(realPath).exists()) {
                return realPath
            }
        } catch (e: Exception) {
            TDSLogger.w("Weibo Share getImagePath error : ${e.message}")
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each SDK outcome maps to one result: complete gives Success, error gives code -4 with
        // the SDK's code, message and detail, cancel gives Cancel.
        weiboApi?.doResultIntent(data, object : WbShareCallback {
            override fun onComplete() {
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(error: UiError?) {
                val msg = "Weibo share failed, errorCode: ${error?.errorCode}, errorMsg: ${error?.errorMessage}, detail: ${error?.errorDetail}"
                TDSLogger.e(msg)
                sendResult(callback, ShareResult.Failed(-4, msg))
            }

            override fun onCancel() {
                sendResult(callback, ShareResult.Cancel)
            }

        })
    }

    /**
     * Sends the result first, then resets the state, so a callback that starts a new share is not
     * cleared.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)

        weiboApi = null
        this.callback = null
    }
}
