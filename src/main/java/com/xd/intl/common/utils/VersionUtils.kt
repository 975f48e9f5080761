package com.xd.intl.common.utils

/**
 * Whether [version] is later than [other], comparing dot-separated numbers ("1.0.10" > "1.0.9");
 * a missing or unreadable part counts as 0, so any version but 0 is later than "".
 */
fun graterThan(version: String, other: String): Boolean {
    val parts = version.split(".").map { it.trim().toIntOrNull() ?: 0 }
    val otherParts = other.split(".").map { it.trim().toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(parts.size, otherParts.size)) {
        val part = parts.getOrElse(i) { 0 }
        val otherPart = otherParts.getOrElse(i) { 0 }
        if (part != otherPart) return part > otherPart
    }
    return false
}
