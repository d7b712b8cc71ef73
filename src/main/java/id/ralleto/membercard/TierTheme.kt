/*
 * Holds the colours and sizing values used to draw a member card in one tier's style, and picks
 * them by tier name. forLabel lowercases the label and returns a fixed set for gold, silver,
 * platinum or classic. Any other text, including an empty string, gets the default set. Each set
 * pairs a gradient colour array with a positions array of the same length: six stops for most
 * tiers and seven for platinum, with positions rising from 0 to 1. Alongside these come a
 * three-colour panelGradient and plain values for the accents, frames, glows, watermark alpha,
 * shine scale, frame width and stamp text colour.
 */
package id.ralleto.membercard

import android.graphics.Color

/**
 * Tema visual kartu yang menyesuaikan tingkat member, sehingga GOLD/SILVER/
 * CLASSIC/PLATINUM terasa berbeda: palet & aksen yang berbeda per tier.
 */
data class TierTheme(
    val gradient: IntArray,          // gelap -> terang
    val positions: FloatArray,
    val panelGradient: IntArray,     // 3-stop
    val accent: Int,
    val accentLight: Int,
    val accentDark: Int,
    val soft: Int,
    val frame: Int,
    val innerFrame: Int,
    val glowTop: Int,
    val glowBottom: Int,
    val watermarkAlpha: Int,
    val shineScale: Float,
    val frameWidth: Float,
    val stampText: Int
) {
    /**
     * The tier choice lives in the companion, so it is called on the type itself, as in
     * TierTheme.forLabel(label). Every call builds a fresh instance with fresh arrays, so callers
     * can hold one per card without sharing state.
     */
    companion object {
        /**
         * Kotlin's lowercase() does not depend on the device locale, so "GOLD", "Gold" and "gold"
         * all pick the gold set, while "gold " with a trailing space falls to the default.
         * Color.parseColor turns each #RRGGBB string into an opaque colour int, and Color.argb
         * takes alpha first on a 0 to 255 scale, so frame and glow colours are partly transparent.
         * When adding or editing a tier, keep gradient and positions the same length with rising
         * positions, as every set here does, and keep panelGradient at three colours.
         */
        fun forLabel(label: String): TierTheme = when (label.lowercase()) {
            "gold" -> TierTheme(
                // Gold metallic.
                gradient = intArrayOf(
                    Color.parseColor("#120A00"), Color.parseColor("#241500"), Color.parseColor("#4A2E00"),
                    Color.parseColor("#7A5200"), Color.parseColor("#B8860B"), Color.parseColor("#D9A441")
                ),
                positions = floatArrayOf(0f, .28f, .50f, .70f, .88f, 1f),
                panelGradient = intArrayOf(Color.parseColor("#2E1E04"), Color.parseColor("#1C1202"), Color.parseColor("#0F0901")),
                accent = Color.parseColor("#F5B942"), accentLight = Color.parseColor("#FFE3A3"),
                accentDark = Color.parseColor("#D97706"), soft = Color.parseColor("#F2D492"),
                frame = Color.argb(225, 245, 185, 66), innerFrame = Color.argb(105, 255, 227, 163),
                glowTop = Color.argb(62, 255, 214, 120), glowBottom = Color.argb(48, 245, 185, 66),
                watermarkAlpha = 34, shineScale = 1.2f, frameWidth = .0044f, stampText = Color.parseColor("#241500")
            )
            "silver" -> TierTheme(
                gradient = intArrayOf(
                    Color.parseColor("#060A11"), Color.parseColor("#111827"), Color.parseColor("#263244"),
                    Color.parseColor("#46586E"), Color.parseColor("#71869C"), Color.parseColor("#9DB2C6")
                ),
                positions = floatArrayOf(0f, .28f, .50f, .70f, .88f, 1f),
                panelGradient = intArrayOf(Color.parseColor("#1B2738"), Color.parseColor("#101927"), Color.parseColor("#080E18")),
                accent = Color.parseColor("#D7DEE8"), accentLight = Color.parseColor("#F4F8FC"),
                accentDark = Color.parseColor("#8FA3B8"), soft = Color.parseColor("#C9D6E4"),
                frame = Color.argb(215, 215, 222, 232), innerFrame = Color.argb(90, 244, 248, 252),
                glowTop = Color.argb(56, 226, 238, 250), glowBottom = Color.argb(34, 160, 185, 210),
                watermarkAlpha = 28, shineScale = 1.05f, frameWidth = .004f, stampText = Color.parseColor("#111827")
            )
            "platinum" -> TierTheme(  // biru gelap ke ungu, 7-stop
                gradient = intArrayOf(
                    Color.parseColor("#050914"), Color.parseColor("#0B1E3A"), Color.parseColor("#123B5C"),
                    Color.parseColor("#175E6B"), Color.parseColor("#3A4A8C"), Color.parseColor("#6B5B9E"),
                    Color.parseColor("#8C6BAE")
                ),
                positions = floatArrayOf(0f, .24f, .42f, .58f, .76f, .90f, 1f),
                panelGradient = intArrayOf(Color.parseColor("#16264A"), Color.parseColor("#0D1836"), Color.parseColor("#070F26")),
                accent = Color.parseColor("#DFF6FF"), accentLight = Color.parseColor("#FFFFFF"),
                accentDark = Color.parseColor("#9ADCF5"), soft = Color.parseColor("#CFE8F7"),
                frame = Color.argb(235, 223, 246, 255), innerFrame = Color.argb(120, 240, 200, 255),
                glowTop = Color.argb(72, 170, 230, 255), glowBottom = Color.argb(56, 220, 180, 255),
                watermarkAlpha = 42, shineScale = 1.4f, frameWidth = .0048f, stampText = Color.parseColor("#0B1E3A")
            )
            "classic" -> TierTheme(
                // Classic: cokelat hangat.
                gradient = intArrayOf(
                    Color.parseColor("#170D06"), Color.parseColor("#2B1A0E"), Color.parseColor("#4A2C17"),
                    Color.parseColor("#7A4A26"), Color.parseColor("#A9743F"), Color.parseColor("#C99B6A")
                ),
                positions = floatArrayOf(0f, .28f, .50f, .70f, .88f, 1f),
                panelGradient = intArrayOf(Color.parseColor("#2E1D10"), Color.parseColor("#1D1209"), Color.parseColor("#120A05")),
                accent = Color.parseColor("#D9A679"), accentLight = Color.parseColor("#F3D3AC"),
                accentDark = Color.parseColor("#8A5A33"), soft = Color.parseColor("#EAD2B4"),
                frame = Color.argb(205, 217, 166, 121), innerFrame = Color.argb(80, 243, 211, 172),
                glowTop = Color.argb(48, 243, 211, 172), glowBottom = Color.argb(38, 217, 166, 121),
                watermarkAlpha = 24, shineScale = .9f, frameWidth = .0038f, stampText = Color.parseColor("#2B1A0E")
            )
            // DEFAULT — navy
            else -> TierTheme(
                gradient = intArrayOf(
                    Color.parseColor("#000026"), Ui.NAVY,
                    Color.parseColor("#00106B"), Color.parseColor("#0A3D91"),
                    Ui.ACCENT, Color.parseColor("#1B6AC9")
                ),
                positions = floatArrayOf(0f, .28f, .48f, .68f, .86f, 1f),
                panelGradient = intArrayOf(
                    Color.parseColor("#101E45"), Color.parseColor("#0B1738"), Color.parseColor("#08122E")
                ),
                accent = Color.parseColor("#9FC5E8"),
                accentLight = Color.parseColor("#D6E8FA"),
                accentDark = Color.parseColor("#6FA8DC"),
                soft = Color.parseColor("#BFD4F5"),
                frame = Color.argb(175, 159, 197, 232),
                innerFrame = Color.argb(70, 255, 255, 255),
                glowTop = Color.argb(44, 96, 165, 250),
                glowBottom = Color.argb(26, 159, 197, 232),
                watermarkAlpha = 18,
                shineScale = .75f,
                frameWidth = .0032f,
                stampText = Ui.NAVY
            )
        }
    }
}
