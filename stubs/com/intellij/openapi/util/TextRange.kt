// Stand-in for the IDE platform's text range: offsets from startOffset up to endOffset.
package com.intellij.openapi.util

data class TextRange(val startOffset: Int, val endOffset: Int) {
    fun intersection(other: TextRange): TextRange? {
        val start = maxOf(startOffset, other.startOffset)
        val end = minOf(endOffset, other.endOffset)
        return if (start <= end) TextRange(start, end) else null
    }
}
