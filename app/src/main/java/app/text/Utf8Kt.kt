/*
 * Guesses whether a buffer holds text by decoding up to 16 code points from a copy of at most its
 * first 64 bytes and rejecting any control character that is not whitespace. An empty buffer
 * counts as text.
 */
package app.text

import okio.Buffer

import java.io.EOFException

fun Buffer.isProbablyUtf8(): Boolean {
  try {
    val prefix = Buffer()
    val byteCount = size.coerceAtMost(64L)
    copyTo(prefix, 0L, byteCount)
    repeat(16) {
      if (prefix.exhausted()) return true
      val codePoint = prefix.readUtf8CodePoint()
      if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
        return false
      }
    }
    return true
  } catch (e: EOFException) {
    return false // Truncated UTF-8 sequence.
  }
}
