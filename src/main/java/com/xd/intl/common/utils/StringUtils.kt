/*
 * A decimal string as a number, 0.0 when it is missing or no number.
 */
package com.xd.intl.common.utils

object StringUtils {

    @JvmStatic
    fun toDouble(value: String?): Double = value?.toDoubleOrNull() ?: 0.0
}
