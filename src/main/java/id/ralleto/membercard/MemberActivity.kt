/*
 * Renders a 1080×1350 ARGB bitmap for sharing a member's QR code: a tier-coloured diagonal
 * gradient, a thin rounded frame, an optional logo, centred header text, a white bordered box
 * holding the QR image, and the code string near the bottom. Colours all come from the theme that
 * TierTheme.forLabel returns for tierLabel. Drawing happens in a fixed order on one Canvas, so
 * later layers cover earlier ones: the QR goes over the white box, which goes over the gradient.
 */
package id.ralleto.membercard

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.zxing.WriterException
import id.ralleto.membercard.Ui.dp
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import org.json.JSONObject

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
    val title = if (name.isEmpty()) "Member Hara Rooms" else name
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
    ct(title, 322f, 44f, Color.WHITE, bold = true)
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

private fun <T> ref(value: T) = Ref.ObjectRef<T>().apply { element = value }

private const val PASSWORD = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
private const val EMAIL = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

/**
 * The launcher activity of the member card: sign-up, verification, login, password reset, the
 * stored accounts and the card screen with its tabs (home, articles, article, history, settings).
 */
class MemberActivity : BaseActivity() {
    override val accountType = "member"
    override val appTitle = "Member Card"
    override val appSubtitle = "Stempel, tier & artikel Hara Rooms"

    override fun onCreate(savedInstanceState: Bundle?) {
        Api.baseUrl = getString(R.string.api_base_url)
        super.onCreate(savedInstanceState)
    }

    fun formColumn(): LinearLayout = Ui.column(this)
    fun premiumButton(label: String): Button = Ui.primaryButton(this, label)
    fun linkButton(label: String, color: Int = Ui.ACCENT): Button = Ui.ghostButton(this, label, color)

    fun authScreen(title: String, subtitle: String, content: LinearLayout): View {
        val col = Ui.column(this)
        col.addView(Ui.text(this, title, 24f, Ui.NAVY, true))
        col.addView(Ui.text(this, subtitle, 14f, Ui.MUTED).apply { setPadding(0, 0, 0, dp(this@MemberActivity, 16)) })
        col.addView(Ui.card(this).apply { addView(content) })
        return screen(col)
    }

    private fun show(title: String, subtitle: String, content: LinearLayout) = setContentView(authScreen(title, subtitle, content))

    private fun button(label: String, primary: Boolean = false, onClick: () -> Unit) =
        (if (primary) premiumButton(label) else linkButton(label)).apply { setOnClickListener { onClick() } }

    public override fun showWelcome() {
        val c = formColumn()
        c.addView(Ui.text(this, "Kumpulkan stempel di setiap cabang Hara Rooms dan naikkan tier member Anda.", 14f, Ui.MUTED).apply { setPadding(0, 0, 0, dp(this@MemberActivity, 16)) })
        c.addView(button("Daftar", true) { showRegister() })
        c.addView(button("Masuk") { showMemberLogin() })
        if (appAccounts().isNotEmpty()) c.addView(button("Akun Tersimpan") { showAccounts() })
        show("Selamat Datang", "Member card Hara Rooms", c)
    }

    private fun showRegister() {
        val c = formColumn()
        val name = Ui.input(this, "Nama lengkap")
        val email = Ui.input(this, "Email", EMAIL)
        val password = Ui.input(this, "Password", PASSWORD)
        val confirm = Ui.input(this, "Ulangi password", PASSWORD)
        listOf(name, email, password, confirm).forEach(c::addView)
        c.addView(premiumButton("Daftar").apply { setOnClickListener(FormClickListener(email, password, confirm, name, this@MemberActivity)) })
        c.addView(button("Sudah punya akun? Masuk") { showMemberLogin() })
        show("Daftar Member", "Buat akun member baru", c)
    }

    fun showVerify(email: String) {
        val c = formColumn()
        val code = Ui.input(this, "Kode verifikasi", InputType.TYPE_CLASS_NUMBER)
        c.addView(code)
        c.addView(button("Verifikasi", true) {
            Api.post("verify", JSONObject().put("email", email).put("code", code.text.toString().trim()), null, ShowVerifyCallback(this))
        })
        c.addView(button("Kirim Ulang Kode") { Api.post("resend", JSONObject().put("email", email), null, ShowVerifyMessageCallback(this)) })
        show("Verifikasi Email", "Masukkan kode yang dikirim ke $email", c)
    }

    fun showMemberLogin() {
        val c = formColumn()
        val email = Ui.input(this, "Email", EMAIL)
        val password = Ui.input(this, "Password", PASSWORD)
        c.addView(email); c.addView(password)
        c.addView(button("Masuk", true) {
            val em = email.text.toString().trim()
            Api.post("login", JSONObject().put("email", em).put("password", password.text.toString()), null, ShowMemberLoginCallback(this, em))
        })
        c.addView(button("Lupa Password?") { showForgot() })
        c.addView(button("Belum punya akun? Daftar") { showRegister() })
        show("Masuk", "Masuk ke akun member Anda", c)
    }

    private fun showForgot() {
        val c = formColumn()
        val email = Ui.input(this, "Email", EMAIL)
        c.addView(email)
        c.addView(button("Kirim Kode Reset", true) {
            val em = email.text.toString().trim()
            Api.post("forgot", JSONObject().put("email", em), null, ShowForgotCallback(this, em))
        })
        c.addView(button("Kembali") { showMemberLogin() })
        show("Lupa Password", "Kami kirim kode reset ke email Anda", c)
    }

    fun showReset(email: String) {
        val c = formColumn()
        val code = Ui.input(this, "Kode reset", InputType.TYPE_CLASS_NUMBER)
        val password = Ui.input(this, "Password baru", PASSWORD)
        c.addView(code); c.addView(password)
        c.addView(button("Ubah Password", true) {
            val body = JSONObject().put("email", email).put("code", code.text.toString().trim()).put("password", password.text.toString())
            Api.post("reset", body, null, ShowResetCallback(this))
        })
        show("Reset Password", email, c)
    }

    /** Stores the account of a login or verification reply, makes it active and opens its card. */
    fun saveMemberAccount(json: JSONObject) {
        val m = json.optJSONObject("member") ?: JSONObject()
        val account = Account(m.optString("member_code"), accountType, json.optString("token"), m.optString("name").ifEmpty { m.optString("email") })
        store.save(account)
        openAccount(account)
    }

    fun loadMemberCard(account: Account) {
        show("Member Card", account.label, formColumn().apply { addView(Ui.text(this@MemberActivity, "Memuat kartu…", 14f, Ui.MUTED, gravity = Gravity.CENTER)) })
        Api.post("me", JSONObject(), account.token) { onUi(LoadMemberCardLambda(it, this, account)) }
    }

    public override fun openAccount(account: Account) {
        store.setActive(account.id)
        loadMemberCard(account)
    }

    public override fun showAccounts() {
        val c = formColumn()
        val active = activeAccount()
        appAccounts().forEach { a -> c.addView(button(if (a.id == active?.id) "${a.label} (aktif)" else a.label, a.id == active?.id) { openAccount(a) }) }
        c.addView(button("Tambah Akun") { showMemberLogin() })
        show("Akun Tersimpan", "Pilih akun member", c)
    }

    fun logoutMember(account: Account) {
        StampNotifier.clear(this)
        logoutAccount(account)
    }

    fun showMemberCard(account: Account, member: JSONObject) {
        val currentMember = ref(member)
        val currentCards = ref(parseMemberCards(member))
        val currentIndex = Ref.IntRef().apply { element = currentCards.element.indexOfFirst { it.optString("branch") == selectedCardBranch }.coerceAtLeast(0) }
        val tab = ref("home")
        val cardRef = ref<PremiumMemberCardView?>(null)
        val articles = ref<List<JSONObject>>(emptyList())
        val homeArticleIndex = Ref.IntRef()
        val articlesLoaded = Ref.BooleanRef()
        val articleDetail = ref<JSONObject?>(null)
        val selectedArticle = ref<JSONObject?>(null)
        val articleDetailLoading = Ref.BooleanRef()
        val rootRef = ref<View?>(null)
        val animateNextRender = Ref.BooleanRef().apply { element = true }
        val cardTouching = Ref.BooleanRef()
        val articleDetailCache = mutableMapOf<String, JSONObject>()
        val renderRef = ref<() -> Unit>(ShowMemberCardRenderRenderRef())
        val memberName = member.optString("name")
        renderRef.element = ShowMemberCardRenderLambda(currentCards, currentMember, currentIndex, cardRef, this, tab, memberName, articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle, articleDetailLoading, rootRef, animateNextRender, cardTouching, articleDetailCache, account, renderRef)
        renderRef.element()
        Api.post("articles", JSONObject(), account.token, FetchArticlesCallback(this, articlesLoaded, articles, homeArticleIndex, tab, renderRef))
        val pollHandler = Handler(Looper.getMainLooper())
        val poll = PollTask(rootRef, account, pollHandler, this, cardTouching, ref(StampNotifier.seenKey(this)), currentCards, currentMember, currentIndex, tab, cardRef, memberName, articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle, articleDetailLoading, animateNextRender, articleDetailCache, renderRef)
        pollHandler.postDelayed(poll, 5000)
    }

    fun showStampPopup(member: JSONObject) {
        val branch = StampNotifier.branchOf(member)
        val count = "${StampNotifier.stampsAfterOf(member)}/${StampNotifier.targetOf(member)}"
        val reward = StampNotifier.isRewardStamp(member)
        AlertDialog.Builder(this)
            .setTitle(if (reward) "Selamat! Reward Anda siap 🎁" else "Stempel baru ✨")
            .setMessage(if (reward) "Stempel di $branch mencapai $count. Tunjukkan kartu ini untuk klaim reward." else "Stempel di $branch: $count.")
            .setPositiveButton("OK", null)
            .show()
    }

    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    companion object {
        /** Register: every field filled and the confirmation equal, then the request. */
        fun handleFormClick(emailField: EditText, passwordField: EditText, confirmField: EditText, nameField: EditText, activity: MemberActivity, view: View) {
            val name = nameField.text.toString().trim()
            val email = emailField.text.toString().trim()
            val password = passwordField.text.toString()
            if (name.isEmpty() || email.isEmpty() || password.isEmpty() || confirmField.text.isEmpty()) return activity.toast("Lengkapi semua data.")
            if (password != confirmField.text.toString()) return activity.toast("Konfirmasi password tidak sama.")
            Api.post("register", JSONObject().put("name", name).put("email", email).put("password", password), null, ShowRegisterCallback(activity, email))
        }

        /** The share button: the shown card's QR as cache/qrshare/qr-member.png, sent by a share Intent. */
        fun handleIndexClick(tabRef: Ref.ObjectRef<*>, cardRef: Ref.ObjectRef<*>, index: Ref.IntRef, activity: MemberActivity, memberName: String, view: View) {
            val card = cardRef.element as? PremiumMemberCardView ?: return
            val m = card.member
            val bmp = createQrShareBitmap(activity, memberName, m.optString("member_code"), m.optString("qr_payload"), card.card.optString("branch"), m.optString("tier_label").ifEmpty { "Member" })
            val dir = File(activity.cacheDir, "qrshare").apply { mkdirs() }
            FileOutputStream(File(dir, "qr-member.png")).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val send = Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://id.ralleto.membercard.qrshare/qr-member.png"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(send, "Bagikan QR Member"))
        }

        /** Tab buttons (tag "home" / "articles"), an article (tag JSONObject) or the home carousel's article. */
        fun handleStateClick(cardsRef: Ref.ObjectRef<*>, cardTouching: Ref.BooleanRef, memberRef: Ref.ObjectRef<*>, articlesRef: Ref.ObjectRef<*>, index: Ref.IntRef, tabRef: Ref.ObjectRef<*>, activity: MemberActivity, memberName: String, articleRef: Ref.ObjectRef<*>, homeIndex: Ref.IntRef, articlesLoaded: Ref.BooleanRef, detailRef: Ref.ObjectRef<*>, selectedRef: Ref.ObjectRef<*>, detailLoading: Ref.BooleanRef, rootRef: Ref.ObjectRef<*>, animate: Ref.BooleanRef, cache: Map<*, *>, account: Account, renderRef: Ref.ObjectRef<*>, view: View) {
            val tab = tabRef as Ref.ObjectRef<String>
            val render = renderRef as Ref.ObjectRef<() -> Unit>
            val article = when (val t = view.tag) {
                is JSONObject -> t
                "home_article" -> (articlesRef.element as List<JSONObject>).getOrNull(homeIndex.element)
                else -> { tab.element = t as String; null }
            }
            if (article != null) {
                val slug = article.optString("slug")
                val detail = detailRef as Ref.ObjectRef<JSONObject?>
                val detailCache = cache as MutableMap<String, JSONObject>
                (selectedRef as Ref.ObjectRef<JSONObject?>).element = article
                detail.element = detailCache[slug]
                detailLoading.element = detail.element == null
                if (detailLoading.element) Api.post("article", JSONObject().put("slug", slug), account.token, OpenArticleCallback(activity, detailLoading, detailCache, slug, selectedRef, detail, tab, render))
                tab.element = "article"
            }
            animate.element = true
            render.element()
        }

        /** A vertical swipe on the card moves to the next or previous branch card. */
        fun handleCardTouch(touching: Ref.BooleanRef, startY: Ref.FloatRef, cardView: PremiumMemberCardView, activity: MemberActivity, index: Ref.IntRef, cardsRef: Ref.ObjectRef<*>, memberRef: Ref.ObjectRef<*>, memberName: String, width: Int, height: Int, tabRef: Ref.ObjectRef<*>, articlesRef: Ref.ObjectRef<*>, renderRef: Ref.ObjectRef<*>, view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touching.element = true; startY.element = event.rawY
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touching.element = false
                    val dy = event.rawY - startY.element
                    val cards = cardsRef.element as List<JSONObject>
                    val next = index.element + if (dy < 0) 1 else -1
                    if (event.actionMasked == MotionEvent.ACTION_UP && abs(dy) > dp(activity, 40) && next in cards.indices) {
                        index.element = next
                        activity.selectedCardBranch = cards[next].optString("branch")
                        runCardUpdate(cardView, memberRef.element as JSONObject, cardsRef, memberName, width, height, tabRef, activity, articlesRef, renderRef)
                        cardView.restartShine()
                    }
                }
            }
            return true
        }

        /** A horizontal swipe on the home carousel moves between articles; a tap opens the shown one. */
        fun handleListTouch(startX: Ref.FloatRef, layout: LinearLayout, activity: MemberActivity, index: Ref.IntRef, items: List<*>, cardsRef: Ref.ObjectRef<*>, memberRef: Ref.ObjectRef<*>, articlesRef: Ref.ObjectRef<*>, articleRef: Ref.ObjectRef<*>, detailRef: Ref.ObjectRef<*>, selectedRef: Ref.ObjectRef<*>, rootRef: Ref.ObjectRef<*>, cardRef: Ref.ObjectRef<*>, tabRef: Ref.ObjectRef<*>, renderRef: Ref.ObjectRef<*>, theme: TierTheme, titleRef: Ref.ObjectRef<*>, bodyRef: Ref.ObjectRef<*>, cache: Map<*, *>, pendingRef: Ref.ObjectRef<*>, animate: Ref.BooleanRef, touching: Ref.BooleanRef, account: Account, lastRef: Ref.ObjectRef<*>, view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touching.element = true; startX.element = event.rawX
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touching.element = false
                    val dx = event.rawX - startX.element
                    if (abs(dx) > dp(activity, 40)) {
                        if (items.isNotEmpty()) {
                            index.element = (index.element + if (dx < 0) 1 else -1).mod(items.size)
                            (pendingRef.element as () -> Unit)()
                        }
                    } else if (event.actionMasked == MotionEvent.ACTION_UP) view.performClick()
                }
            }
            return true
        }

        /** Puts the selected branch's card (or the first) into the card view. */
        fun runCardUpdate(cardView: PremiumMemberCardView, member: JSONObject, cardsRef: Ref.ObjectRef<*>, memberName: String, width: Int, height: Int, tabRef: Ref.ObjectRef<*>, activity: MemberActivity, articlesRef: Ref.ObjectRef<*>, renderRef: Ref.ObjectRef<*>) {
            val cards = cardsRef.element as List<JSONObject>
            cardView.bind(member, cards.firstOrNull { it.optString("branch") == activity.selectedCardBranch } ?: cards.first(), memberName)
        }

        /** Shows the home carousel's article with its neighbours and dots. */
        fun showMemberCardRenderRefreshHomeArticle(refreshHomeArticleRef: Ref.ObjectRef<() -> Unit>, homeArticles: List<JSONObject>, homeArticleIndex: Ref.IntRef, centerTitle: Ref.ObjectRef<TextView?>, centerMeta: Ref.ObjectRef<TextView?>, centerExcerpt: Ref.ObjectRef<TextView?>, centerImage: Ref.ObjectRef<ImageView?>, prevCard: Ref.ObjectRef<View?>, nextCard: Ref.ObjectRef<View?>, prevImage: Ref.ObjectRef<ImageView?>, nextImage: Ref.ObjectRef<ImageView?>, artDots: Ref.ObjectRef<LinearLayout?>, activity: MemberActivity, theme: TierTheme) {
            val n = homeArticles.size
            if (n == 0) return
            val i = homeArticleIndex.element.coerceIn(0, n - 1)
            val a = homeArticles[i]
            centerTitle.element?.text = a.optString("title")
            centerMeta.element?.text = a.optString("category")
            centerExcerpt.element?.text = a.optString("excerpt")
            centerImage.element?.let { ArticleImageLoader.load(it, a.optString("image_url")) }
            listOf(Triple(prevCard, prevImage, (i - 1).mod(n)), Triple(nextCard, nextImage, (i + 1).mod(n))).forEach { (card, image, j) ->
                card.element?.visibility = if (n > 1) View.VISIBLE else View.INVISIBLE
                card.element?.setOnClickListener { homeArticleIndex.element = j; refreshHomeArticleRef.element() }
                image.element?.let { ArticleImageLoader.load(it, homeArticles[j].optString("image_url")) }
            }
            artDots.element?.let { dots ->
                dots.removeAllViews()
                for (k in 0 until n) dots.addView(View(activity).apply {
                    background = Ui.solid(if (k == i) theme.accent else Ui.MUTED, 4, activity)
                    layoutParams = LinearLayout.LayoutParams(dp(activity, if (k == i) 18 else 8), dp(activity, 8)).apply { marginEnd = dp(activity, 6) }
                })
            }
        }

        /** The card screen: the shown tab over the tab bar, on the member's tier background. */
        fun renderMemberCard(currentCards: Ref.ObjectRef<List<JSONObject>>, currentMember: Ref.ObjectRef<JSONObject>, currentIndex: Ref.IntRef, cardRef: Ref.ObjectRef<PremiumMemberCardView?>, activity: MemberActivity, tab: Ref.ObjectRef<String>, memberName: String, articles: Ref.ObjectRef<List<JSONObject>>, homeArticleIndex: Ref.IntRef, articlesLoaded: Ref.BooleanRef, articleDetail: Ref.ObjectRef<JSONObject?>, selectedArticle: Ref.ObjectRef<JSONObject?>, articleDetailLoading: Ref.BooleanRef, rootRef: Ref.ObjectRef<View?>, animateNextRender: Ref.BooleanRef, cardTouching: Ref.BooleanRef, articleDetailCache: MutableMap<String, JSONObject>, account: Account, renderRef: Ref.ObjectRef<() -> Unit>) {
            val a = activity
            val member = currentMember.element
            val theme = TierTheme.forLabel(member.optString("tier_label"))
            val click = StateClickListener(currentCards, cardTouching, currentMember, articles, currentIndex, tab, a, memberName, cardRef, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle, articleDetailLoading, rootRef, animateNextRender, articleDetailCache, account, renderRef)
            val content = Ui.column(a).apply { setPadding(dp(a, 20), dp(a, 36), dp(a, 20), dp(a, 20)) }
            fun add(value: String, size: Float = 14f, color: Int = theme.soft, bold: Boolean = false) = Ui.text(a, value, size, color, bold).also { content.addView(it) }
            fun panel() = Ui.card(a).also { content.addView(it) }

            content.addView(LinearLayout(a).apply {
                gravity = Gravity.CENTER_VERTICAL
                val initials = memberName.split(" ").take(2).joinToString("", transform = ShowMemberCardRenderInitials())
                addView(Ui.text(a, initials, 16f, theme.stampText, true, Gravity.CENTER).apply {
                    background = Ui.solid(theme.accent, 22, a)
                    layoutParams = LinearLayout.LayoutParams(dp(a, 44), dp(a, 44)).apply { marginEnd = dp(a, 12) }
                })
                addView(Ui.column(a).apply {
                    addView(Ui.text(a, memberName.ifEmpty { "Member Hara Rooms" }, 18f, Color.WHITE, true))
                    addView(Ui.text(a, "${member.optString("tier_label").ifEmpty { "Member" }} · ${member.optString("member_code")}", 13f, theme.accent))
                })
                setPadding(0, 0, 0, dp(a, 18))
            })

            when (tab.element) {
                "home" -> {
                    val cards = currentCards.element
                    a.selectedCardBranch = cards[currentIndex.element.coerceIn(0, cards.lastIndex)].optString("branch")
                    val w = a.resources.displayMetrics.widthPixels - dp(a, 40)
                    val h = (w * 0.62f).toInt()
                    val cardView = PremiumMemberCardView(a).apply { layoutParams = LinearLayout.LayoutParams(w, h).apply { bottomMargin = dp(a, 8) } }
                    cardRef.element = cardView
                    cardView.setOnTouchListener(CardTouchListener(cardTouching, Ref.FloatRef(), cardView, a, currentIndex, currentCards, currentMember, memberName, w, h, tab, articles, renderRef))
                    cardView.post(CardUpdateRunnable(cardView, member, currentCards, memberName, w, h, tab, a, articles, renderRef))
                    content.addView(cardView)
                    add("Geser kartu ke atas atau bawah untuk cabang lain.", 12f)
                    content.addView(Ui.spacer(a, 14))
                    content.addView(Ui.qrView(a, member.optString("qr_payload").ifEmpty { member.optString("member_code") }, 220))
                    add(member.optString("member_code"), 15f, Color.WHITE, true).gravity = Gravity.CENTER
                    content.addView(Ui.primaryButton(a, "Bagikan QR").apply { setOnClickListener(IndexClickListener(tab, cardRef, currentIndex, a, memberName)) })
                    add("Artikel", 18f, Color.WHITE, true)
                    val list = articles.element
                    if (!articlesLoaded.element) add("Memuat artikel…")
                    else if (list.isEmpty()) add("Belum ada artikel.")
                    else {
                        val centerTitle = ref<TextView?>(null); val centerMeta = ref<TextView?>(null); val centerExcerpt = ref<TextView?>(null)
                        val centerImage = ref<ImageView?>(null); val prevImage = ref<ImageView?>(null); val nextImage = ref<ImageView?>(null)
                        val prevCard = ref<View?>(null); val nextCard = ref<View?>(null); val artDots = ref<LinearLayout?>(null)
                        fun image(box: Ref.ObjectRef<ImageView?>, heightDp: Int) = ImageView(a).apply {
                            scaleType = ImageView.ScaleType.CENTER_CROP; background = Ui.solid(Ui.BG, 12, a)
                            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dp(a, heightDp))
                            box.element = this
                        }
                        fun side(box: Ref.ObjectRef<View?>, img: Ref.ObjectRef<ImageView?>) = Ui.card(a).apply {
                            setPadding(dp(a, 6), dp(a, 6), dp(a, 6), dp(a, 6)); alpha = 0.7f
                            layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
                            addView(image(img, 90)); box.element = this
                        }
                        val center = Ui.card(a).apply {
                            setPadding(dp(a, 10), dp(a, 10), dp(a, 10), dp(a, 10))
                            layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 3f).apply { marginStart = dp(a, 8); marginEnd = dp(a, 8) }
                            addView(image(centerImage, 120))
                            addView(Ui.text(a, "", 15f, Ui.NAVY, true).also { centerTitle.element = it })
                            addView(Ui.text(a, "", 12f, Ui.GOLD_DARK).also { centerMeta.element = it })
                            addView(Ui.text(a, "", 13f, Ui.MUTED).also { centerExcerpt.element = it })
                            tag = "home_article"; setOnClickListener(click)
                        }
                        content.addView(LinearLayout(a).apply {
                            gravity = Gravity.CENTER_VERTICAL
                            addView(side(prevCard, prevImage)); addView(center); addView(side(nextCard, nextImage))
                        })
                        content.addView(LinearLayout(a).apply { gravity = Gravity.CENTER; artDots.element = this })
                        val refresh = ref<() -> Unit>(ShowMemberCardRenderRefreshHomeArticleRef())
                        refresh.element = ShowMemberCardRenderRefreshHomeArticle(refresh, list, homeArticleIndex, centerTitle, centerMeta, centerExcerpt, centerImage, prevCard, nextCard, prevImage, nextImage, artDots, a, theme)
                        center.setOnTouchListener(ListTouchListener(Ref.FloatRef(), center, a, homeArticleIndex, list, currentCards, currentMember, articles, selectedArticle, articleDetail, selectedArticle, rootRef, cardRef, tab, renderRef, theme, centerTitle, centerExcerpt, articleDetailCache, refresh, animateNextRender, cardTouching, account, centerMeta))
                        refresh.element()
                    }
                }
                "articles" -> {
                    add("Artikel", 20f, Color.WHITE, true)
                    if (!articlesLoaded.element) add("Memuat artikel…")
                    else if (articles.element.isEmpty()) add("Belum ada artikel.")
                    for (art in articles.element) panel().apply {
                        addView(ImageView(a).apply {
                            scaleType = ImageView.ScaleType.CENTER_CROP; layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dp(a, 140))
                            ArticleImageLoader.load(this, art.optString("image_url"))
                        })
                        addView(Ui.text(a, art.optString("title"), 16f, Ui.NAVY, true))
                        addView(Ui.text(a, art.optString("excerpt"), 13f, Ui.MUTED))
                        tag = art; setOnClickListener(click)
                    }
                }
                "article" -> {
                    content.addView(Ui.ghostButton(a, "← Kembali ke Artikel").apply { tag = "articles"; setOnClickListener(click) })
                    val d = articleDetail.element ?: selectedArticle.element ?: JSONObject()
                    panel().apply {
                        addView(ImageView(a).apply {
                            scaleType = ImageView.ScaleType.CENTER_CROP; layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dp(a, 180))
                            ArticleImageLoader.load(this, d.optString("image_url"))
                        })
                        addView(Ui.text(a, d.optString("title"), 20f, Ui.NAVY, true))
                        addView(Ui.text(a, d.optString("category"), 12f, Ui.GOLD_DARK))
                        addView(Ui.text(a, if (articleDetailLoading.element) "Memuat artikel…" else d.optString("body").ifEmpty { d.optString("excerpt") }, 14f, Ui.NAVY))
                    }
                }
                "history" -> {
                    add("Riwayat Stempel", 20f, Color.WHITE, true)
                    panel().apply {
                        addView(Ui.text(a, "Tier: ${member.optString("tier_label").ifEmpty { "Member" }}", 15f, Ui.NAVY, true))
                        addView(Ui.text(a, "Total check-in: ${member.optInt("total_checkins")}", 14f, Ui.NAVY))
                        addView(Ui.text(a, "Check-in tahun ini: ${member.optInt("tier_checkins_year")}", 14f, Ui.NAVY))
                        member.optJSONObject("previous_tier_claim")?.let { addView(Ui.text(a, "Tier sebelumnya: ${it.optString("tier_label")} (${it.optString("claimed_at")})", 13f, Ui.MUTED)) }
                    }
                    panel().apply {
                        for (c in currentCards.element) addView(Ui.text(a, "${c.optString("branch")}: ${c.optInt("stamps")}/${c.optInt("stamp_target", 7)} stempel", 14f, Ui.NAVY))
                    }
                    val history = member.optJSONArray("stamp_history")
                    if (history == null || history.length() == 0) add("Belum ada stempel.")
                    else panel().apply {
                        for (i in 0 until history.length()) {
                            val s = history.getJSONObject(i)
                            val reward = if (s.optBoolean("reward_issued")) " · Reward 🎁" else ""
                            addView(Ui.text(a, "${s.optString("branch")} · ${s.optString("created_at")} · ${s.optInt("stamps_after")}$reward", 13f, Ui.NAVY))
                        }
                    }
                }
                "settings" -> {
                    add("Akun", 20f, Color.WHITE, true)
                    panel().apply {
                        addView(Ui.text(a, account.label, 16f, Ui.NAVY, true))
                        addView(Ui.text(a, member.optString("email"), 14f, Ui.MUTED))
                        addView(Ui.text(a, "Kode member: ${member.optString("member_code")}", 14f, Ui.MUTED))
                    }
                    content.addView(Ui.ghostButton(a, "Akun Tersimpan").apply { setOnClickListener { a.showAccounts() } })
                    content.addView(Ui.ghostButton(a, "Keluar", Ui.RED).apply { setOnClickListener { a.logoutMember(account) } })
                }
            }

            val bar = LinearLayout(a).apply { setBackgroundColor(Color.argb(235, 4, 8, 28)); setPadding(0, dp(a, 8), 0, dp(a, 10)) }
            val history = ShowMemberCardRenderHistory(tab, animateNextRender, currentCards, currentMember, currentIndex, cardRef, a, memberName, articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle, articleDetailLoading, rootRef, cardTouching, articleDetailCache, account, renderRef)
            val settings = ShowMemberCardRenderSettings(tab, animateNextRender, currentCards, currentMember, currentIndex, cardRef, a, memberName, articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle, articleDetailLoading, rootRef, cardTouching, articleDetailCache, account, renderRef)
            listOf(
                Triple("home", "Beranda", PremiumIconView.Kind.HOME), Triple("articles", "Artikel", PremiumIconView.Kind.ARTICLE),
                Triple("history", "Riwayat", PremiumIconView.Kind.HISTORY), Triple("settings", "Akun", PremiumIconView.Kind.SETTINGS),
            ).forEach { (key, label, kind) ->
                val on = tab.element == key || (key == "articles" && tab.element == "article")
                val color = if (on) theme.accent else Color.argb(160, 255, 255, 255)
                bar.addView(LinearLayout(a).apply {
                    orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL; tag = key
                    layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
                    addView(PremiumIconView(a, kind, color), LinearLayout.LayoutParams(dp(a, 24), dp(a, 24)))
                    addView(Ui.text(a, label, 11f, color, on))
                    when (key) {
                        "history" -> setOnClickListener { history() }
                        "settings" -> setOnClickListener { settings() }
                        else -> setOnClickListener(click)
                    }
                })
            }

            if (animateNextRender.element) {
                animateNextRender.element = false
                content.alpha = 0f
                content.animate().alpha(1f).setDuration(220).start()
            }
            val root = LinearLayout(a).apply {
                orientation = LinearLayout.VERTICAL
                background = LayeredGlowDrawable(theme.panelGradient, theme.accent, theme.accentLight)
                addView(ScrollView(a).apply { addView(content) }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
                addView(bar, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            }
            rootRef.element = root
            a.setContentView(root)
        }
    }
}
