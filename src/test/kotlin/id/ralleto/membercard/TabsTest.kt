/*
 * Exercises the tabs beside the card: the home article carousel, the article list and an article
 * page with its image, the history counters and entries, and the settings tab with stored accounts
 * and logout. Two tests stop the server at a chosen moment, stepping the main looper by hand or
 * waiting out background threads. One checks ArticleImageLoader directly on a plain Activity, with
 * a local socket server that answers only when released. Tests that stop the server restart it in
 * finally, so later tests still find it.
 */
package id.ralleto.membercard

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch
import javax.imageio.ImageIO
import kotlin.concurrent.thread

class TabsTest : MemberAppTest() {
    private lateinit var account: Account

    private fun openCard() {
        account = member("Kartika")
        storeAccount(account)
        launch()
        waitText("Bagikan QR")
    }

    /**
     * A horizontal swipe on the view tagged home_article; a negative dx moves to the next article.
     */
    private fun swipeCarousel(dx: Float) {
        val center = views().first { it.tag == "home_article" }
        val t = SystemClock.uptimeMillis()
        center.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 100f, 0))
        center.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300f + dx, 100f, 0))
    }

    @Test
    fun articlesAreListedAndTheHomeCarouselMoves() {
        openCard()
        waitText("Tips Hunian Nyaman")
        swipeCarousel(-300f)
        // Only one article title is visible at a time.
        assertTrue(shows("Promo Akhir Tahun") && !shows("Tips Hunian Nyaman"))
        swipeCarousel(300f); swipeCarousel(300f)
        // From the second article, two swipes right land on the third, so moving back past the
        // first wraps round to the last.
        assertTrue(shows("Mengenal Eastern Green"))
        tab("articles")
        listOf("Tips Hunian Nyaman", "Promo Akhir Tahun", "Mengenal Eastern Green").forEach { assertTrue(it, shows(it)) }
    }

    @Test
    fun failedArticleFetchLeavesAnEmptyList() {
        storeAccount(member("Lestari"))
        activity = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Past the splash, one task at a time up to the one that asks for the card.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1400))
        // Runs one task at a time until the loading text shows, that is, until the card request
        // has been sent.
        while (!shows("Memuat kartu…")) looper.runOneTask()
        // The card's reply is posted to the main thread once Api's request thread ends, and only
        // when the test runs it is the article list asked for.
        val end = System.currentTimeMillis() + 10000
        // Waits up to 10 s until no thread made by kotlin.concurrent's thread() is alive, so the
        // card reply is queued and the article request is not yet sent; stopping the server now
        // fails only that one.
        while (Thread.getAllStackTraces().keys.any { it.javaClass.name.startsWith("kotlin.concurrent.ThreadsKt") } && System.currentTimeMillis() < end) Thread.sleep(10)
        MemberServer.stop()
        try {
            // The failed fetch leaves the empty-list text on home, and the articles tab shows it
            // too, with no loading text.
            waitText("Belum ada artikel.")
            tab("articles")
            assertTrue(shows("Belum ada artikel.") && !shows("Memuat artikel…"))
        } finally {
            MemberServer.ensure()
        }
    }

    @Test
    fun articleOpensWithImageGoesBackAndOpensAgainFromCache() {
        openCard()
        tab("articles")
        click("Promo Akhir Tahun")
        waitText("Setiap check-in di bulan Desember")
        assertTrue(shows("Promo"))
        // The article image has loaded once an ImageView 180 dp high holds a drawable.
        waitFor("article image") { views().filterIsInstance<ImageView>().any { it.drawable != null && it.layoutParams.height == Ui.dp(activity, 180) } }
        click("← Kembali ke Artikel")
        assertTrue(shows("Mengenal Eastern Green") && !shows("Setiap check-in"))
        // With the server down, reopening the article must come from cached content.
        MemberServer.stop()
        try {
            click("Promo Akhir Tahun")
            assertTrue(shows("Setiap check-in di bulan Desember"))
        } finally {
            MemberServer.ensure()
        }
    }

    @Test
    fun aCachedImageAskedForLastIsNotReplacedByASlowerEarlierDownload() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Two 96×64 image views on a plain Activity, outside MemberActivity.
        val (shown, view) = List(2) { ImageView(host).also { host.addContentView(it, ViewGroup.LayoutParams(96, 64)) } }
        fun bitmap(v: ImageView) = (v.drawable as? BitmapDrawable)?.bitmap
        val cachedUrl = URL(URL(host.getString(R.string.api_base_url)), "/images/tips-hunian-nyaman.png").toString()
        // This first load puts the image for cachedUrl into the loader's cache.
        ArticleImageLoader.load(shown, cachedUrl)
        waitFor("cached image") { bitmap(shown) != null }
        // An image server that answers only when released.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val release = CountDownLatch(1)
        // Port 0 picks a free loopback port, and a backlog of 1 suffices for the single request.
        val slow = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        val server = thread {
            slow.accept().use { s ->
                val input = s.getInputStream().bufferedReader()
                // Reads the request header lines up to the blank line, then blocks on the latch
                // before replying.
                while (input.readLine().orEmpty().isNotEmpty()) Unit
                release.await()
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: ${png.size}\r\nConnection: close\r\n\r\n".toByteArray() + png)
            }
        }
        // The slow URL is asked for first and the cached one last on the same view; the last
        // request must win.
        ArticleImageLoader.load(view, "http://127.0.0.1:${slow.localPort}/slow.png")
        ArticleImageLoader.load(view, cachedUrl)
        val looper = shadowOf(Looper.getMainLooper())
        // Runs the cached load's result before the slow reply exists.
        looper.idle()
        release.countDown()
        server.join(10000)
        slow.close()
        // The slow download's reply is the next task posted to the main thread.
        val end = System.currentTimeMillis() + 10000
        // Waits until the slow download posts its result to the main looper, then runs it.
        while (looper.isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        looper.idle()
        // The view still holds the very same bitmap as the first view, so the late slow reply was
        // not applied.
        assertTrue(bitmap(view) === bitmap(shown))
    }

    @Test
    fun historyListsStampsPerBranchAndTierCounters() {
        account = member("Maya")
        // Scans happen before launch, so the history holds five stamps from the start.
        repeat(4) { MemberServer.scan(account.id, "Grand Dhika City") }
        MemberServer.scan(account.id, "Eastern Green")
        storeAccount(account)
        launch()
        waitText("Bagikan QR")
        tab("history")
        listOf("Tier: Silver", "Total check-in: 5", "Check-in tahun ini: 5", "Tier sebelumnya: Classic (",
            "Grand Dhika City: 4/7 stempel", "Eastern Green: 1/7 stempel", "Patraland Urbano: 0/7 stempel").forEach { assertTrue(it, shows(it)) }
        // History entries are the texts containing " · 20", the start of a year; the newest, the
        // last scan, comes first and ends with its count of 1.
        val entries = texts().filter { it.contains(" · 20") }
        assertEquals(5, entries.size)
        assertTrue(entries.first().startsWith("Eastern Green · ") && entries.first().endsWith(" · 1"))
    }

    @Test
    fun settingsShowTheAccountOpenStoredAccountsAndLogOut() {
        openCard()
        tab("settings")
        assertTrue(shows("Kartika") && shows("Kode member: ${account.id}") && shows("@test.id"))
        click("Akun Tersimpan")
        waitText("Kartika (aktif)")
        click("Kartika (aktif)")
        waitText("Bagikan QR")
        tab("settings")
        click("Keluar")
        waitText("Selamat Datang")
        // Polls the server until the old token is refused with an error, showing that logout
        // reached the server.
        waitFor("logout on the server") { MemberServer.post("api/me", JSONObject(), account.token).has("error") }
        assertFalse(shows("Akun Tersimpan"))
    }
}
