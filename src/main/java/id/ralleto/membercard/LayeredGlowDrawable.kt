/*
 * Paints a background in five full-bounds passes that share one Paint. Each pass layers over the
 * last: a diagonal base gradient of baseColors, a glow tinted from accent, a glow tinted from
 * accentLight, a faint white sheen and a darkening band at the bottom. The shaders are rebuilt
 * from the current bounds on every draw, so the effect scales with whatever size the drawable is
 * given.
 */
package id.ralleto.membercard

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable

class LayeredGlowDrawable(
    private val baseColors: IntArray,
    private val accent: Int,
    private val accentLight: Int
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        val b = bounds
        // Zero-size bounds would give RadialGradient a zero radius, which it rejects, so nothing
        // is drawn.
        if (b.width() <= 0 || b.height() <= 0) return
        val w = b.width().toFloat()
        val h = b.height().toFloat()

        paint.shader = LinearGradient(
            b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(),
            baseColors, null, Shader.TileMode.CLAMP
        )
        canvas.drawRect(b, paint)

        // Top-right glow. For 400x200 bounds it centres at (352, 8) with radius 340, and the
        // accent starts at alpha 74/255, fading to transparent.
        paint.shader = RadialGradient(
            b.left + w * 0.88f, b.top + h * 0.04f, w * 0.85f,
            intArrayOf(Color.argb(74, Color.red(accent), Color.green(accent), Color.blue(accent)), Color.TRANSPARENT),
            null, Shader.TileMode.CLAMP
        )
        canvas.drawRect(b, paint)

        // Bottom-left glow of accentLight at alpha 46, centred 6% across and 92% down, with radius
        // 95% of the width.
        paint.shader = RadialGradient(
            b.left + w * 0.06f, b.top + h * 0.92f, w * 0.95f,
            intArrayOf(Color.argb(46, Color.red(accentLight), Color.green(accentLight), Color.blue(accentLight)), Color.TRANSPARENT),
            null, Shader.TileMode.CLAMP
        )
        canvas.drawRect(b, paint)

        // Diagonal sheen from 10% to 75% across that peaks at alpha 16 white at its midpoint and
        // is clear at both ends.
        paint.shader = LinearGradient(
            b.left + w * 0.10f, b.top.toFloat(), b.left + w * 0.75f, b.bottom.toFloat(),
            intArrayOf(Color.TRANSPARENT, Color.argb(16, 255, 255, 255), Color.TRANSPARENT),
            floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP
        )
        canvas.drawRect(b, paint)

        // Vertical shade over the bottom 38%, reaching alpha 96 near-black at the bottom edge;
        // above 62% the clamp keeps it transparent.
        paint.shader = LinearGradient(
            0f, b.top + h * 0.62f, 0f, b.bottom.toFloat(),
            intArrayOf(Color.TRANSPARENT, Color.argb(96, 0, 0, 10)), null, Shader.TileMode.CLAMP
        )
        canvas.drawRect(b, paint)
        // Clears the shader so the Paint does not keep a reference to the last gradient between
        // draws.
        paint.shader = null
    }

    /**
     * Because every pass uses this one Paint, the alpha scales all five layers together.
     */
    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    /**
     * Reported translucent regardless of whether baseColors are opaque.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
