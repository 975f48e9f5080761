package com.xd.intl.common.utils

/**
 * Whether [version] is later than [other], comparing dot-separated numbers ("1.0.10" > "1.0.9");
 * a missing or unreadable part counts as 0, so any version but 0 is later than "".
 */
fun graterThan(version: String, other: String): Boolean {
    val a = version.split(".").map { it.trim().toIntOrNull() ?: 0 }
    val b = other.split(".").map { it.trim().toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        if (x != y) return x > y
    }
    return false
}
