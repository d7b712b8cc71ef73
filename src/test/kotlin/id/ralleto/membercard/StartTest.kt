/*
 * Checks what a launch shows: the splash logo first, then after 1400 ms of main-looper time either
 * the welcome screen when no account is stored, or the card of the stored active account.
 */
package id.ralleto.membercard

import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : MemberAppTest() {
    @Test
    fun splashThenWelcomeWithoutAccount() {
        // Built directly instead of through launch(), so the splash can be checked before the
        // looper advances.
        activity = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        val logo = views().filterIsInstance<ImageView>().single()
        assertEquals("Hara Rooms — Sewa Apartemen Mudah", logo.contentDescription)
        assertTrue(logo.drawable != null)
        idleFor(1400)
        assertTrue(shows("Selamat Datang"))
        assertTrue(!shows("Akun Tersimpan"))
    }

    @Test
    fun splashThenActiveAccountsCard() {
        storeAccount(member("Sari Dewi"))
        launch()
        waitText("Bagikan QR")
        assertTrue(shows("Sari Dewi"))
    }
}
