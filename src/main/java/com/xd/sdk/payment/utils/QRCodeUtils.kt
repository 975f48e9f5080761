/*
 * Renders a URL as a QR code bitmap. ZXing encodes the UTF-8 text into a bit matrix at the
 * requested size. Each set cell becomes a black pixel and each clear cell a white one in a
 * row-major int array, which is then copied into a new ARGB_8888 bitmap. If encoding fails, null
 * is returned.
 */
package com.xd.sdk.payment.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import java.util.EnumMap

object QRCodeUtils {

    /**
     * 生成二维码(CN支付)
     */
    @JvmStatic
    fun generateQRCode4CNPay(url: String, width: Int, height: Int, margin: Int? = 0): Bitmap? {
        val hints = EnumMap<EncodeHintType, Any?>(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        // The default margin of 0 draws no quiet zone around the code.
        hints[EncodeHintType.MARGIN] = margin
        return try {
            val bitMatrix = MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints)
            // The bitmap takes the matrix's own dimensions, not the requested ones, so it matches
            // exactly what ZXing produced.
            val h = bitMatrix.height
            val w = bitMatrix.width
            val pixels = IntArray(w * h)

            for (i in 0 until h) {
                // Pixels are stored row by row: cell (j, i) goes to index i*w + j, so in a
                // 100-wide matrix, row 2 column 5 is index 205.
                val offset = i * w
                for (j in 0 until w) {
                    pixels[offset + j] = if (bitMatrix[j, i]) {
                        Color.BLACK
                    } else {
                        Color.WHITE
                    }
                }
            }
            val resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            try {
                resultBitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            } catch (e: WriterException) {
            }
            resultBitmap
        } catch (e: WriterException) {
            //生成二维码失败
            null
        }
    }
}
