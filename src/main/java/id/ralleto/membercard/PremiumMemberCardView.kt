/*
 * The view of one branch card, drawn in its member's TierTheme: gradient, glows, a passing shine,
 * a watermark, the outer and inner frames, the member's name, tier and branch, and one circle per
 * stamp of the card's target. bind puts a card's data in; restartShine runs the shine again.
 */
package id.ralleto.membercard

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.view.View
import org.json.JSONArray
import org.json.JSONObject

/** The member's branch cards, one per branch; a member without any gets one empty card. */
fun parseMemberCards(member: JSONObject): List<JSONObject> {
    // optJSONArray yields null when branch_cards is missing or not an array, which is read as
    // empty; mapNotNull drops entries that are not objects.
    val arr = member.optJSONArray("branch_cards") ?: JSONArray()
    val cards = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
    // The fallback card has an empty branch, no stamps and the member's stamp_target, 7 when
    // absent; so {"stamp_target":5} gives one card with target 5.
    return cards.ifEmpty { listOf(JSONObject().put("branch", "").put("stamps", 0).put("stamp_target", member.optInt("stamp_target", 7))) }
}

/**
 * bind stores the state that onDraw reads; before bind it draws empty JSON: the theme for an empty
 * label, tier "MEMBER", the placeholder name and seven empty circles.
 */
class PremiumMemberCardView(context: Context) : View(context) {
    var member = JSONObject()
        private set
    var card = JSONObject()
        private set
    private var name = ""
    private var theme = TierTheme.forLabel("")
    /**
     * The current animator value, the centre of the shine band as a fraction of the width.
     */
    private var shine = -1f
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Running from -0.4 to 1.4 starts and ends the band fully outside the card; every frame stores
     * the value and invalidates so onDraw repaints.
     */
    private val shineAnim = ValueAnimator.ofFloat(-0.4f, 1.4f).apply {
        duration = 1400
        addUpdateListener { shine = it.animatedValue as Float; invalidate() }
    }

    fun bind(member: JSONObject, card: JSONObject, name: String) {
        this.member = member; this.card = card; this.name = name
        theme = TierTheme.forLabel(member.optString("tier_label"))
        // Reads "branch stamps/target", such as "X 0/7"; the target here is not raised to 1 as it
        // is when drawn.
        contentDescription = "${card.optString("branch")} ${card.optInt("stamps")}/${card.optInt("stamp_target", 7)}"
        invalidate()
    }

    /**
     * Cancelling first makes the sweep begin again from -0.4 even when it is already running.
     */
    fun restartShine() { shineAnim.cancel(); shineAnim.start() }

    /**
     * Stops the animator so its listener no longer invalidates a view that has left the window.
     */
    override fun onDetachedFromWindow() { shineAnim.cancel(); super.onDetachedFromWindow() }

    override fun onDraw(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        // Nothing is drawn before the view has a size.
        if (w <= 0f || h <= 0f) return
        val r = h * 0.08f
        val box = RectF(0f, 0f, w, h)
        // Every layer fills the same rounded box over the last, so order sets stacking: base
        // gradient, top glow, bottom glow, then the shine.
        fun layer(shader: Shader) { fill.shader = shader; c.drawRoundRect(box, r, r, fill) }
        layer(LinearGradient(0f, 0f, w, h, theme.gradient, theme.positions, Shader.TileMode.CLAMP))
        layer(RadialGradient(w * 0.85f, h * 0.1f, w * 0.6f, intArrayOf(theme.glowTop, Color.TRANSPARENT), null, Shader.TileMode.CLAMP))
        layer(RadialGradient(w * 0.1f, h, w * 0.6f, intArrayOf(theme.glowBottom, Color.TRANSPARENT), null, Shader.TileMode.CLAMP))
        if (shineAnim.isRunning) {
            // Half-width of the band is 18% of the width times shineScale; with w = 1000, shine =
            // 0.5 and scale 1, the gradient runs from x = 320 at the top to x = 680 at the bottom.
            val x = shine * w; val band = w * 0.18f * theme.shineScale
            layer(LinearGradient(x - band, 0f, x + band, h, intArrayOf(Color.TRANSPARENT, Color.argb(70, 255, 255, 255), Color.TRANSPARENT), null, Shader.TileMode.CLAMP))
        }
        // Cleared so the stamp circles later fill with a plain colour instead of the last
        // gradient.
        fill.shader = null

        text.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        text.textAlign = Paint.Align.RIGHT; text.textSize = h * 0.5f
        // Alpha is set after the colour, since setting the colour also sets the alpha.
        text.color = theme.accentLight; text.alpha = theme.watermarkAlpha
        c.drawText("HR", w * 0.95f, h * 0.7f, text)

        line.strokeWidth = theme.frameWidth * w; line.color = theme.frame
        // The outer frame is inset by its own stroke width.
        val inset = line.strokeWidth
        c.drawRoundRect(RectF(inset, inset, w - inset, h - inset), r, r, line)
        line.color = theme.innerFrame
        // The inner frame is inset by 2.5% of the width on all four sides, top and bottom
        // included.
        c.drawRoundRect(RectF(w * 0.025f, w * 0.025f, w - w * 0.025f, h - w * 0.025f), r * 0.8f, r * 0.8f, line)

        text.textAlign = Paint.Align.LEFT
        // Every label starts at 7% of the width; y and text size are fractions of the height.
        fun label(value: String, y: Float, size: Float, color: Int, bold: Boolean) {
            text.color = color; text.textSize = h * size
            text.typeface = Typeface.create(Typeface.DEFAULT, if (bold) Typeface.BOLD else Typeface.NORMAL)
            c.drawText(value, w * 0.07f, h * y, text)
        }
        val tier = member.optString("tier_label").ifEmpty { "Member" }.uppercase()
        label("HARA ROOMS · $tier", 0.17f, 0.065f, theme.accent, true)
        label(name.ifEmpty { "Member Hara Rooms" }, 0.32f, 0.1f, Color.WHITE, true)
        label(card.optString("branch"), 0.43f, 0.065f, theme.soft, false)

        // Raised to at least 1 so the step below never divides by zero; a target of 0 draws one
        // circle.
        val target = card.optInt("stamp_target", 7).coerceAtLeast(1)
        val stamps = card.optInt("stamps")
        // Circles share 86% of the width after a 7% margin; w = 1000 and target 7 give a step of
        // about 122.9 and a radius of min(h × 0.075, about 49.1).
        val step = w * 0.86f / target
        val radius = minOf(h * 0.075f, step * 0.4f)
        for (i in 0 until target) {
            val cx = w * 0.07f + step * (i + 0.5f); val cy = h * 0.66f
            // Circles below the stamp count are filled and numbered from 1; a count above the
            // target fills all of them.
            if (i < stamps) {
                fill.color = theme.accent; c.drawCircle(cx, cy, radius, fill)
                text.color = theme.stampText; text.textSize = radius; text.textAlign = Paint.Align.CENTER
                // The baseline is lowered by 0.35 of the radius so the digit sits near the
                // circle's centre.
                c.drawText("${i + 1}", cx, cy + radius * 0.35f, text)
                text.textAlign = Paint.Align.LEFT
            } else {
                line.color = theme.innerFrame; c.drawCircle(cx, cy, radius, line)
            }
        }
        // Shows the raw stamp count over the target that has been raised to at least 1.
        label("$stamps / $target stempel", 0.88f, 0.06f, theme.soft, false)
    }
}
