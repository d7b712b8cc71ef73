/*
 * Builds the app's Android views in code, with no layout XML: a shared color palette, rounded
 * drawables, styled text, inputs, buttons, cards, layout helpers and QR code images. Each sizing
 * helper takes dp values and converts them to pixels through dp. Most factories set width
 * MATCH_PARENT and height WRAP_CONTENT, plus a bottom margin, for stacking in a vertical
 * LinearLayout. qrView renders its image through qrBitmap, which encodes with ZXing and can throw
 * WriterException.
 */
package id.ralleto.membercard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object Ui {
    // Color palette
    val NAVY = Color.parseColor("#00003C")
    val NAVY2 = Color.parseColor("#000A5C")
    val ACCENT = Color.parseColor("#0E4F9B")
    val ACCENT_LIGHT = Color.parseColor("#2769B6")
    val GOLD = Color.parseColor("#F5B942")
    val GOLD_DARK = Color.parseColor("#D97706")
    val BG = Color.parseColor("#F4F6FC")
    val MUTED = Color.parseColor("#64748B")
    val GREEN = Color.parseColor("#15803D")
    val RED = Color.parseColor("#DC2626")

    /**
     * Multiplies by screen density and truncates toward zero, so density 2.75 and v = 15 give
     * 41.25, stored as 41 px.
     */
    fun dp(ctx: Context, v: Int): Int = (v * ctx.resources.displayMetrics.density).toInt()

    /**
     * The colors blend diagonally from top-left to bottom-right, and radiusDp rounds all four
     * corners.
     */
    fun gradient(colors: IntArray, radiusDp: Int, ctx: Context): GradientDrawable =
        GradientDrawable(GradientDrawable.Orientation.TL_BR, colors).apply {
            cornerRadius = dp(ctx, radiusDp).toFloat()
        }

    fun solid(color: Int, radiusDp: Int, ctx: Context): GradientDrawable =
        GradientDrawable().apply { setColor(color); cornerRadius = dp(ctx, radiusDp).toFloat() }

    fun text(ctx: Context, value: String, size: Float = 15f, color: Int = NAVY,
             bold: Boolean = false, gravity: Int = Gravity.START): TextView = TextView(ctx).apply {
        // The caller's horizontal gravity is ORed with CENTER_VERTICAL, so the text always stays
        // vertically centered.
        text = value; textSize = size; setTextColor(color); this.gravity = gravity or Gravity.CENTER_VERTICAL
        if (bold) setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
        setLineSpacing(0f, 1.15f)
    }

    fun input(ctx: Context, hint: String, type: Int = InputType.TYPE_CLASS_TEXT): EditText =
        EditText(ctx).apply {
            this.hint = hint; inputType = type; textSize = 16f; setTextColor(NAVY)
            setHintTextColor(Color.parseColor("#94A3B8"))
            background = solid(Color.parseColor("#F1F5FB"), 16, ctx)
            setPadding(dp(ctx, 18), dp(ctx, 15), dp(ctx, 18), dp(ctx, 15))
            // The bottom margin spaces out stacked fields.
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(ctx, 12) }
        }

    fun primaryButton(ctx: Context, label: String): Button =
        Button(ctx).apply {
            // Turning off isAllCaps keeps the label's own casing instead of the Button's default
            // uppercase.
            text = label; textSize = 16f; isAllCaps = false; setTextColor(Color.WHITE)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            background = gradient(intArrayOf(NAVY, ACCENT), 16, ctx)
            setPadding(dp(ctx, 18), dp(ctx, 15), dp(ctx, 18), dp(ctx, 15))
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(ctx, 10) }
            elevation = dp(ctx, 4).toFloat()
        }

    fun ghostButton(ctx: Context, label: String, color: Int = ACCENT): Button =
        Button(ctx).apply {
            text = label; textSize = 15f; isAllCaps = false; setTextColor(color)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            background = solid(Color.WHITE, 16, ctx)
            setPadding(dp(ctx, 18), dp(ctx, 13), dp(ctx, 18), dp(ctx, 13))
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(ctx, 10) }
        }

    /**
     * A white rounded panel with padding and a shadow, whose children stack vertically.
     */
    fun card(ctx: Context): LinearLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        background = solid(Color.WHITE, 24, ctx)
        setPadding(dp(ctx, 22), dp(ctx, 22), dp(ctx, 22), dp(ctx, 22))
        elevation = dp(ctx, 3).toFloat()
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(ctx, 16) }
    }

    fun column(ctx: Context): LinearLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    fun scroll(ctx: Context, content: View): ScrollView = ScrollView(ctx).apply {
        // isFillViewport stretches short content to at least the screen height, so the BG color
        // fills the screen.
        setBackgroundColor(BG); isFillViewport = true; addView(content)
    }

    fun spacer(ctx: Context, heightDp: Int): View = View(ctx).apply {
        // Full width, fixed height, so it adds vertical gaps between stacked views.
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dp(ctx, heightDp))
    }

    /** Renders the payload as a QR code bitmap. */
    @Throws(WriterException::class)
    fun qrBitmap(payload: String, sizePx: Int = 640): Bitmap {
        // A MARGIN of 1 keeps a quiet zone one module wide around the code.
        val hints = mapOf(EncodeHintType.MARGIN to 1)
        // ZXing scales the modules to fill the sizePx square, and the matrix is read as [x, y].
        val matrix = QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
        // RGB_565 uses two bytes per pixel, so the default 640 px gives 819,200 bytes.
        val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.RGB_565)
        // Each module set in the matrix becomes a NAVY pixel on a white ground, which makes
        // 409,600 setPixel calls at the default size.
        for (x in 0 until sizePx) for (y in 0 until sizePx) {
            bmp.setPixel(x, y, if (matrix[x, y]) NAVY else Color.WHITE)
        }
        return bmp
    }

    @Throws(WriterException::class)
    fun qrView(ctx: Context, payload: String, sizeDp: Int): ImageView = ImageView(ctx).apply {
        // The bitmap is always made at qrBitmap's default 640 px, and the ImageView scales it to
        // fit the sizeDp box.
        setImageBitmap(qrBitmap(payload))
        background = solid(Color.WHITE, 18, ctx)
        setPadding(dp(ctx, 12), dp(ctx, 12), dp(ctx, 12), dp(ctx, 12))
        // The box is sizeDp square and includes 12 dp of padding on each side, so the code itself
        // spans sizeDp minus 24 dp.
        layoutParams = LinearLayout.LayoutParams(dp(ctx, sizeDp), dp(ctx, sizeDp)).apply {
            gravity = Gravity.CENTER_HORIZONTAL; bottomMargin = dp(ctx, 8)
        }
    }
}
