/*
 * Checks isProbablyUtf8 on okio buffers. Mixed Korean, JSON and control-whitespace text passes
 * without being consumed, while raw control bytes and a sequence cut off inside a character both
 * fail.
 */
package app.text

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class Utf8Test {
    @Test
    fun isProbablyUtf8TellsTextFromBinaryBytes() {
        val text = Buffer().writeUtf8("Hello, 안녕하세요\n\t{\"a\": 1}")
        val size = text.size
        assertTrue(text.isProbablyUtf8())
        assertEquals(size, text.size)
        assertFalse(Buffer().write(byteArrayOf(0x00, 0x01, 0x02, 0x7f, 0x10)).isProbablyUtf8())
        // A sequence cut off inside a character.
        assertFalse(Buffer().write(byteArrayOf(0x48, 0xE2.toByte(), 0x82.toByte())).isProbablyUtf8())
    }
}
