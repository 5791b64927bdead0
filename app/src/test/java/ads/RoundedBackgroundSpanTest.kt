/*
 * Draws the span on a canvas that only records its round-rect and text calls, then compares those
 * records with the expected rectangle and text.
 */
package ads

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoundedBackgroundSpanTest {
    @Test
    fun theSpanDrawsARoundedBackgroundBelowTheLineTopThenTheTextInItsColour() {
        val drawn = ArrayList<String>()
        val canvas = object : Canvas() {
            override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) {
                drawn.add("rect ${rect.left},${rect.top},${rect.right} r$rx ${Integer.toHexString(paint.color)}")
            }
            override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
                drawn.add("text ${text.subSequence(start, end)} $x,$y ${Integer.toHexString(paint.color)}")
            }
        }
        val paint = Paint()
        val width = paint.measureText("Hello")
        // The span covers Hello (characters 3 to 8 of "Hi Hello") at x 10, with line top 0,
        // baseline 40 and bottom 60. The test expects a red rectangle from x 10 to 10 plus the
        // width of Hello, with top 30 and radius 8, then Hello drawn in white at 10, 40.
        RoundedBackgroundSpan(50f, Color.RED, Color.WHITE, 8).draw(canvas, "Hi Hello", 3, 8, 10f, 0, 40, 60, paint)
        assertEquals(listOf("rect 10.0,30.0,${10f + width} r8.0 ffff0000", "text Hello 10.0,40.0 ffffffff"), drawn)
    }
}
