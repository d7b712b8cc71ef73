/*
 * Renders a 1080×1350 ARGB bitmap for sharing a member's QR code: a tier-coloured diagonal
 * gradient, a thin rounded frame, an optional logo, centred header text, a white bordered box
 * holding the QR image, and the code string near the bottom. Colours all come from the theme that
 * TierTheme.forLabel returns for tierLabel. Drawing happens in a fixed order on one Canvas, so
 * later layers cover earlier ones: the QR goes over the white box, which goes over the gradient.
 */
package id.ralleto.membercard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import com.google.zxing.WriterException

// =================================================================
// FUNGSI BUAT GAMBAR SHARE QR
// =================================================================

@Throws(WriterException::class)
fun createQrShareBitmap(ctx: Context, name: String, code: String, payload: String, branch: String, tierLabel: String = "Member"): Bitmap {
    val th = TierTheme.forLabel(tierLabel)
    val w = 1080; val h = 1350
    
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)

    // Background gradient (premium, per tier)
    val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), th.gradient, th.positions, Shader.TileMode.CLAMP)
    }
    c.drawRect(0f, 0f, w.toFloat(), h.toFloat(), bgPaint)

    // Inner frame (aksen tipis)
    val pFrame = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3f; color = th.frame }
    c.drawRoundRect(RectF(28f, 28f, w - 28f, h - 28f), 40f, 40f, pFrame)

    // Logo
    try {
        // The logo is looked up by name at runtime. Any exception while loading or drawing it is
        // caught, so the image is still produced, just without a logo.
        val id = ctx.resources.getIdentifier("logo_full_white", "drawable", ctx.packageName)
        val logo = BitmapFactory.decodeResource(ctx.resources, id)
        if (logo != null) {
            // Height keeps the logo's aspect ratio at a fixed 230 px width. For example, a 460×200
            // logo is drawn 230×100, from y=40 to y=140.
            val lw = 230f; val lh = lw * logo.height / logo.width
            c.drawBitmap(logo, null, RectF((w - lw) / 2, 40f, (w + lw) / 2, 40f + lh), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        }
    } catch (e: Exception) { }

    // Header teks — judul mengikuti tier
    val tier = tierLabel.uppercase()
    // An empty name falls back to a fixed title so the second header line is never blank.
    val qrJ1 = if (name.isEmpty()) "Member Hara Rooms" else name
    fun ct(text: String, y: Float, size: Float, color: Int, bold: Boolean = false, sp: Float = 0f) {
        val pt = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color; textSize = size; textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, if (bold) Typeface.BOLD else Typeface.NORMAL)
            letterSpacing = sp   // jarak huruf (premium)
        }
        // Shrinks the font 2 px at a time until the text fits in 920 px (1080 minus 160), but
        // never below 24 px. A 44 px name still too wide at 24 px is drawn at 24 px anyway and may
        // overflow.
        var s = size; while (pt.measureText(text) > w - 160f && s > 24f) { s -= 2f; pt.textSize = s }
        c.drawText(text, w / 2f, y, pt)
    }
    ct("QR MEMBER · $tier", 274f, 30f, th.accent, bold = true, sp = 0.28f)
    ct(qrJ1, 322f, 44f, Color.WHITE, bold = true)
    if (branch.isNotEmpty()) ct("📍 $branch", 362f, 30f, th.soft)

    // Kotak putih QR
    val bx = 115f; val by = 388f; val bw = w - 115f; val bh = 1238f
    val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    c.drawRoundRect(RectF(bx, by, bw, bh), 36f, 36f, cardPaint)
    // Border tipis warna tier mengelilingi kotak QR
    val brd = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 5f; color = th.accent }
    c.drawRoundRect(RectF(bx, by, bw, bh), 36f, 36f, brd)

    // QR Code (besar)
    val qr = Ui.qrBitmap(payload.ifEmpty { code }, 880)
    c.drawBitmap(qr, null, RectF(bx + 20f, by + 20f, bw - 20f, bh - 20f), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))

    // Kode di bawah
    ct(code, 1300f, 38f, Color.WHITE, bold = true, sp = 0.12f)

    return bmp
}
