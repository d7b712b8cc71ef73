/*
 * Checks the home card screen: which branch card the PremiumMemberCardView shows, read from its
 * contentDescription, vertical swipes between branch cards, popups when the server records new
 * stamps, and sharing the QR image. Swipes are made as a down/up pair of MotionEvents dispatched
 * straight to the card view. New stamps are created by calling the server's branch scan endpoint,
 * as a branch scanner would, and the test then lets the main looper run until the app notices
 * them.
 */
package id.ralleto.membercard

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class CardScreenTest : MemberAppTest() {
    private lateinit var account: Account

    private fun openCard() {
        account = member("Joko Susilo")
        storeAccount(account)
        launch()
        waitText("Bagikan QR")
    }

    /**
     * single() fails unless exactly one card view is in the tree, so the screen shows one branch
     * card at a time.
     */
    private fun card() = views().filterIsInstance<PremiumMemberCardView>().single()

    /**
     * Down and up 100 ms apart at the same x, moved only vertically by dy; a negative dy is an
     * upward swipe.
     */
    private fun swipe(dy: Float) {
        val card = card()
        val t = SystemClock.uptimeMillis()
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, 400f + dy, 0))
    }

    /**
     * Null until any AlertDialog has been shown.
     */
    private fun dialogTitle() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.toString() }

    @Test
    fun homeShowsEachBranchCardInTierThemeWithQrAndSwipes() {
        openCard()
        // The first branch card, with no stamps and the default target of 7.
        assertEquals("The Springlake View 0/7", card().contentDescription)
        val tier = views().filterIsInstance<android.widget.TextView>().first { it.text == "Classic · ${account.id}" }
        assertEquals(TierTheme.forLabel("Classic").accent, tier.currentTextColor)
        assertTrue(shows("JS"))
        // The QR code: an image view holding a drawable with a square layout size.
        assertTrue(views().filterIsInstance<ImageView>().any { it.drawable != null && it.layoutParams.width == it.layoutParams.height })
        swipe(-300f)
        assertEquals("Grand Dhika City 0/7", card().contentDescription)
        assertEquals("Grand Dhika City", activity.selectedCardBranch)
        // A 20 px move is too short to count as a swipe, so the card stays the same.
        swipe(-20f)
        assertEquals("Grand Dhika City 0/7", card().contentDescription)
        // Two downward swipes from the second card end on the first card again.
        swipe(300f); swipe(300f)
        assertEquals("The Springlake View 0/7", card().contentDescription)
    }

    @Test
    fun newStampsSelectTheirBranchAndPopUpWithRewardAtTarget() {
        openCard()
        MemberServer.scan(account.id, "Patraland Urbano")
        // Advances the main looper's clock by 5 s so the app's delayed tasks run and it can fetch
        // the member with the new stamp.
        idleFor(5000)
        waitFor("stamp popup") { dialogTitle() == "Stempel baru ✨" }
        assertEquals("Patraland Urbano 1/7", card().contentDescription)
        assertEquals("Stempel di Patraland Urbano: 1/7.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        tab("articles")
        // Seven scans reach the target of 7 while another tab is open; the popup still appears,
        // the card counter returns to 0 and the tier changes.
        repeat(7) { MemberServer.scan(account.id, "Eastern Green") }
        idleFor(5000)
        waitFor("reward popup") { dialogTitle() == "Selamat! Reward Anda siap 🎁" }
        assertEquals("Eastern Green 0/7", card().contentDescription)
        assertTrue(shows("Silver · ${account.id}"))
    }

    @Test
    fun shareSendsTheQrImageThroughTheProvider() {
        openCard()
        swipe(-300f)
        click("Bagikan QR")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file written to the cache directory must match byte for byte what the provider hands
        // out for the shared URI.
        val file = File(activity.cacheDir, "qrshare/qr-member.png")
        val shared = activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertArrayEquals(file.readBytes(), shared)
        assertNotNull(BitmapFactory.decodeByteArray(shared, 0, shared.size))
        // The provider serves only the shared QR file; any other name opens as null.
        assertNull(activity.contentResolver.openFileDescriptor(Uri.parse("content://id.ralleto.membercard.qrshare/other.png"), "r"))
    }
}
