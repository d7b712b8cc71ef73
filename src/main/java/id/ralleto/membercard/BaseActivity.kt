/*
 * Runs the shared startup for the member apps: onCreate builds the AccountStore, shows a splash,
 * then 1400 ms later opens this app's active account or the Welcome screen. Account lookups filter
 * the shared store down to this subclass's accountType and fall back to the first such account
 * when the stored active id does not match. screen() wraps a subclass's content column under an
 * optional branded header inside a scroll view. logoutAccount reuses the startup routing, so
 * removing an account lands on another one of the same type or on Welcome.
 */
package id.ralleto.membercard

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import id.ralleto.membercard.Ui.dp
import org.json.JSONObject

// Shared shell for the member apps. Subclasses supply identity
// (type/title/subtitle) and their account + welcome/dashboard screens.
abstract class BaseActivity : Activity() {
    /**
     * Assigned first in onCreate; any helper that reads accounts before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var store: AccountStore
    var selectedCardBranch = ""
    protected var branches = listOf(
        "The Springlake View",
        "Grand Dhika City",
        "Patraland Urbano",
        "Eastern Green"
    )

    protected abstract val accountType: String
    protected abstract val appTitle: String
    protected abstract val appSubtitle: String

    /**
     * Accounts of other types in the same store are ignored, so each app sees only its own.
     */
    fun appAccounts(): List<Account> = store.accounts().filter { it.type == accountType }

    protected fun activeAccount(): Account? {
        val list = appAccounts()
        // Returns null only when this app has no accounts at all, even if the store's active id
        // points elsewhere.
        return list.firstOrNull { it.id == store.activeId() } ?: list.firstOrNull()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = AccountStore(this)
        // Branded splash — shown for ~1.4s, then to the active account or Welcome.
        showSplash()
        // The check inside guards against the delayed callback running after the user has already
        // left, which would set content on a finishing or destroyed activity.
        Handler(Looper.getMainLooper()).postDelayed({
            // openAccount returns Unit, never null, so showWelcome runs only when activeAccount()
            // is null.
            if (!isFinishing && !isDestroyed) activeAccount()?.let { openAccount(it) } ?: showWelcome()
        }, 1400)
    }

    // Renders the full logo on its own splash; non-premium apps keep the clean white splash,
    // premium ones use a dark-navy gradient with a fade-in.
    protected open val premiumSplash = false

    /**
     * The plain branch returns early with a static white logo. The premium branch builds a
     * gradient screen whose logo animates in.
     */
    protected fun showSplash() {
        if (!premiumSplash) {
            setContentView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER; setBackgroundColor(Color.WHITE)
                setPadding(dp(this@BaseActivity, 36), dp(this@BaseActivity, 36), dp(this@BaseActivity, 36), dp(this@BaseActivity, 36))
                addView(ImageView(this@BaseActivity).apply {
                    setImageResource(resources.getIdentifier("logo_full", "drawable", packageName))
                    adjustViewBounds = true; scaleType = ImageView.ScaleType.FIT_CENTER
                    contentDescription = "Hara Rooms — Sewa Apartemen Mudah"
                    // The logo spans the padded width at a fixed 300dp height.
                    layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dp(this@BaseActivity, 300))
                })
            })
            return
        }
        val base = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER
            background = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(
                    Color.parseColor("#03081F"),
                    Color.parseColor("#050E2E"),
                    Color.parseColor("#08163F"),
                    Color.parseColor("#0A2150")
                )
            )
            setPadding(dp(this@BaseActivity, 48), dp(this@BaseActivity, 48), dp(this@BaseActivity, 48), dp(this@BaseActivity, 48))
        }
        val center = Ui.column(this).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            // Starts invisible at 94% scale; the animation below brings it to full opacity and
            // size over 750 ms, well before the 1400 ms handoff.
            alpha = 0f
            scaleX = 0.94f
            scaleY = 0.94f
        }

        // Full white logo on the dark navy background.
        val logo = ImageView(this).apply {
            setImageResource(resources.getIdentifier("logo_full_white", "drawable", packageName))
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = "Hara Rooms — Sewa Apartemen Mudah"
            layoutParams = LinearLayout.LayoutParams(dp(this@BaseActivity, 238), dp(this@BaseActivity, 199)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
        center.addView(logo)
        base.addView(center)
        setContentView(base)

        center.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(750)
            .start()
    }

    // ---- shared building blocks ----

    fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_LONG).show()

    /**
     * Lets work running off the main thread hand view updates back to it.
     */
    fun onUi(block: () -> Unit) = runOnUiThread(block)
    /** Screen layout: an optional navy header (brand row, title) over a padded content col, in a scroll. */
    protected fun screen(content: LinearLayout, navyHeader: Boolean = true): View {
        val wrap = Ui.column(this)
        if (navyHeader) {
            wrap.addView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                background = Ui.gradient(intArrayOf(Ui.NAVY, Ui.NAVY2, Ui.ACCENT), 0, this@BaseActivity)
                setPadding(dp(this@BaseActivity, 24), dp(this@BaseActivity, 44), dp(this@BaseActivity, 24), dp(this@BaseActivity, 30))
                addView(LinearLayout(this@BaseActivity).apply {
                    orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                    addView(ImageView(this@BaseActivity).apply {
                        setImageResource(resources.getIdentifier("logo_mark_white", "drawable", packageName))
                        adjustViewBounds = true; scaleType = ImageView.ScaleType.FIT_CENTER
                        contentDescription = "Logo Hara Rooms"
                        layoutParams = LinearLayout.LayoutParams(dp(this@BaseActivity, 42), dp(this@BaseActivity, 38)).apply {
                            rightMargin = dp(this@BaseActivity, 12)
                        }
                    })
                    addView(Ui.text(this@BaseActivity, "HARA ROOMS", 13f, Ui.GOLD, true).apply {
                        letterSpacing = 0.3f
                    })
                })
                addView(Ui.text(this@BaseActivity, appTitle, 30f, Color.WHITE, true))
                addView(Ui.text(this@BaseActivity, appSubtitle, 14f, Color.parseColor("#C7D6F2")))
            })
        }
        // Overwrites any padding the caller set on content.
        content.setPadding(dp(this@BaseActivity, 20), dp(this@BaseActivity, 20), dp(this@BaseActivity, 20), dp(this@BaseActivity, 28))
        wrap.addView(content)
        // The header sits inside the scrolled column, so it scrolls away with the content rather
        // than staying pinned.
        return Ui.scroll(this, wrap)
    }

    protected fun logoutAccount(account: Account) {
        // The empty callback ignores the server's reply, and the local removal below does not wait
        // for or depend on it.
        Api.post("logout", JSONObject(), account.token, LogoutMemberLambda)
        store.remove(account.id); toast("Keluar dari ${account.label}.")
        // Same routing as startup: the next account of this type, or Welcome when none are left.
        activeAccount()?.let { openAccount(it) } ?: showWelcome()
    }

    protected abstract fun showWelcome()
    /**
     * Not called here; subclasses decide where their account list is reached from.
     */
    protected abstract fun showAccounts()
    protected abstract fun openAccount(account: Account)
}
