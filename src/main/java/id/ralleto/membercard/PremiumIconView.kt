/*
 * A custom View that strokes one of six line icons, chosen by kind, onto its canvas from
 * coordinates on a 24×24 grid. onDraw takes the largest square that fits the view, centres it, and
 * maps every grid value through local x()/y() functions, so the icon scales with the view and
 * stays centred. The two Paints keep the colour given at construction. Only the stroke width
 * changes, reset on each draw to match the current size.
 */
package id.ralleto.membercard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * Ikon vektor yang digambar langsung ke canvas, jadi selalu tajam pada
 * berapa pun ukuran tampil.
 */
class PremiumIconView(context: Context, private val kind: Kind, private val iconColor: Int) :
    View(context) {

    enum class Kind { HISTORY, SETTINGS, HOME, LOYALTY, REWARDS, ARTICLE }

    /**
     * Colour and caps are fixed here. strokeWidth is left at its default and assigned in every
     * onDraw before any drawing.
     */
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = iconColor
    }
    /**
     * Used only for small solid dots (LOYALTY accent, HISTORY hub, SETTINGS centre).
     */
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = iconColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val s = minOf(width, height).toFloat()
        // A zero-sized view (before layout, or collapsed) draws nothing.
        if (s <= 0f) return
        // One grid unit in pixels. In a 96×72 view, s=72 and u=3, so the stroke is 5.55 px.
        val u = s / 24f
        // ketebalan garis mengikuti ukuran ikon (grid 24 unit)
        stroke.strokeWidth = 1.85f * u

        // Centres the square on the longer axis. In the 96×72 example, x offset is 12 and y offset
        // 0, so x(12)=48 and y(12)=36, the view's centre.
        fun x(v: Float) = (width - s) / 2f + v * u
        fun y(v: Float) = (height - s) / 2f + v * u

        when (kind) {
            Kind.HOME -> {
                val roof = Path().apply {
                    moveTo(x(3.8f), y(11.2f)); lineTo(x(12f), y(4.2f)); lineTo(x(20.2f), y(11.2f))
                }
                canvas.drawPath(roof, stroke)
                // Left open at the top: the two sides start at 9.4, just under the roof line, and
                // no top edge is drawn.
                val wallRect = Path().apply {
                    moveTo(x(6.2f), y(9.4f)); lineTo(x(6.2f), y(19.6f))
                    lineTo(x(17.8f), y(19.6f)); lineTo(x(17.8f), y(9.4f))
                }
                canvas.drawPath(wallRect, stroke)
                val door = Path().apply {
                    moveTo(x(10.1f), y(19.6f)); lineTo(x(10.1f), y(14.6f))
                    quadTo(x(10.1f), y(13.4f), x(12f), y(13.4f))
                    quadTo(x(13.9f), y(13.4f), x(13.9f), y(14.6f)); lineTo(x(13.9f), y(19.6f))
                }
                canvas.drawPath(door, stroke)
            }

            Kind.ARTICLE -> {
                // lembar dokumen
                val sheet = RectF(x(4.2f), y(4.6f), x(17.4f), y(19.6f))
                canvas.drawRoundRect(sheet, 1.6f * u, 1.6f * u, stroke)
                // panel samping kanan
                val fold = Path().apply {
                    moveTo(x(17.4f), y(8.2f)); lineTo(x(20.2f), y(8.2f))
                    lineTo(x(20.2f), y(18f)); quadTo(x(20.2f), y(19.6f), x(18.6f), y(19.6f))
                    lineTo(x(17.4f), y(19.6f))
                }
                canvas.drawPath(fold, stroke)
                // area gambar kecil
                val img = RectF(x(6.8f), y(7.4f), x(11.4f), y(11.2f))
                canvas.drawRoundRect(img, 0.8f * u, 0.8f * u, stroke)
                canvas.drawLine(x(13f), y(8.4f), x(15.2f), y(8.4f), stroke)
                canvas.drawLine(x(13f), y(10.6f), x(15.2f), y(10.6f), stroke)
                canvas.drawLine(x(6.8f), y(13.8f), x(15.2f), y(13.8f), stroke)
                canvas.drawLine(x(6.8f), y(16.4f), x(13.4f), y(16.4f), stroke)
            }

            Kind.LOYALTY -> {
                // dua bintang sparkle (loyalitas & poin)
                canvas.drawPath(sparkle(::x, ::y, 10.2f, 10.2f, 6.8f), stroke)
                canvas.drawPath(sparkle(::x, ::y, 17.6f, 17.2f, 3.4f), stroke)
                canvas.drawCircle(x(18.4f), y(5.4f), 0.85f * u, fill)
            }

            Kind.REWARDS -> {
                // hadiah: kotak + pita + simpul
                val box = RectF(x(4.6f), y(10.2f), x(19.4f), y(20.0f))
                canvas.drawRoundRect(box, 1.4f * u, 1.4f * u, stroke)
                val lid = RectF(x(3.6f), y(6.8f), x(20.4f), y(10.2f))
                canvas.drawRoundRect(lid, 1.2f * u, 1.2f * u, stroke)
                // The vertical ribbon runs from the lid top to the box bottom. Both bow loops
                // start and end at its top (12, 6.8).
                canvas.drawLine(x(12f), y(6.8f), x(12f), y(20.0f), stroke)
                val bowL = Path().apply {
                    moveTo(x(12f), y(6.8f))
                    cubicTo(x(9.6f), y(3.2f), x(5.8f), y(3.8f), x(6.4f), y(5.6f))
                    cubicTo(x(6.9f), y(7.2f), x(10f), y(7.1f), x(12f), y(6.8f))
                }
                val bowR = Path().apply {
                    moveTo(x(12f), y(6.8f))
                    cubicTo(x(14.4f), y(3.2f), x(18.2f), y(3.8f), x(17.6f), y(5.6f))
                    cubicTo(x(17.1f), y(7.2f), x(14f), y(7.1f), x(12f), y(6.8f))
                }
                canvas.drawPath(bowL, stroke)
                canvas.drawPath(bowR, stroke)
            }

            Kind.HISTORY -> {
                // busur ~300° (ujung atas kiri terbuka)
                val oval = RectF(x(4.2f), y(4.2f), x(19.8f), y(19.8f))
                // Android measures angles clockwise from 3 o'clock. Starting at 180° (9 o'clock)
                // and sweeping −298° goes anticlockwise and ends at 242°, leaving a 62° gap in the
                // upper left where the arrowhead sits.
                canvas.drawArc(oval, 180f, -298f, false, stroke)
                val arrow = Path().apply {
                    // The second moveTo makes two separate strokes from the shared tip, forming
                    // the arrowhead.
                    moveTo(x(8.1f), y(4.1f)); lineTo(x(8.4f), y(8.6f))
                    moveTo(x(8.1f), y(4.1f)); lineTo(x(12.4f), y(4.6f))
                }
                canvas.drawPath(arrow, stroke)
                canvas.drawLine(x(12f), y(12f), x(12f), y(8.2f), stroke)
                canvas.drawLine(x(12f), y(12f), x(15.2f), y(14f), stroke)
                canvas.drawCircle(x(12f), y(12f), 0.95f * u, fill)
            }

            Kind.SETTINGS -> {
                val gear = Path()
                // Builds 8 teeth 45° apart. Each tooth adds four points: roots at ±17° on radius
                // 6.1 and tips at ±10° on radius 8.7. For i=2 (base 90°), the tips are at 80° and
                // 100°. The line from one tooth's last root to the next tooth's first root forms
                // the gap between teeth.
                for (i in 0 until 8) {
                    val base = Math.toRadians((i * 45).toDouble())
                    val pts = listOf(-17.0 to 6.1f, -10.0 to 8.7f, 10.0 to 8.7f, 17.0 to 6.1f)
                    pts.forEachIndexed { k, (deg, r) ->
                        val ang = Math.toRadians(deg) + base
                        val px = x(12f + (r * cos(ang)).toFloat())
                        val py = y(12f + (r * sin(ang)).toFloat())
                        // Only the very first of the 32 points starts the path. close() then joins
                        // the last root back to it.
                        if (i == 0 && k == 0) gear.moveTo(px, py) else gear.lineTo(px, py)
                    }
                }
                gear.close()
                canvas.drawPath(gear, stroke)
                canvas.drawCircle(x(12f), y(12f), 3.1f * u, stroke)
                canvas.drawCircle(x(12f), y(12f), 0.9f * u, fill)
            }
        }
    }

    /**
     * Takes the caller's grid-to-pixel mappers, so the shape is given in grid units. It traces
     * four quadratic curves through the top, right, bottom and left tips, each with its control
     * point pulled toward the centre by k. That makes the sides concave. For r=6.8, k=2.04.
     */
    private fun sparkle(x: (Float) -> Float, y: (Float) -> Float, cx: Float, cy: Float, r: Float): Path {
        val k = r * 0.30f
        return Path().apply {
            moveTo(x(cx), y(cy - r))
            quadTo(x(cx + k), y(cy - k), x(cx + r), y(cy))
            quadTo(x(cx + k), y(cy + k), x(cx), y(cy + r))
            quadTo(x(cx - k), y(cy + k), x(cx - r), y(cy))
            quadTo(x(cx - k), y(cy - k), x(cx), y(cy - r))
            close()
        }
    }
}
