/*
 * Drives sign-up, e-mail verification, login, password reset, card loading and account switching
 * through the real screens against the running member server. Verification and reset codes are
 * read from the server's log with MemberServer.code. Each test checks the latest toast, the screen
 * reached (by a heading, or by the share button text of the card screen) and what AccountStore
 * holds afterwards. Addresses come from email(), so they are unique per run and accounts left on
 * the server by other tests never collide.
 */
package id.ralleto.membercard

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class AuthTest : MemberAppTest() {
    /**
     * Only the most recent toast is visible here, so each assertion must follow the action whose
     * message it checks, before another toast appears.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * A fresh AccountStore on the same application context reads the same preferences the activity
     * wrote, so this sees what the app stored.
     */
    private fun stored() = AccountStore(RuntimeEnvironment.getApplication()).accounts()

    private fun register(name: String, email: String, password: String, confirm: String) {
        type("Nama lengkap", name); type("Email", email); type("Password", password); type("Ulangi password", confirm)
        click("Daftar")
    }

    private fun login(email: String, password: String) {
        type("Email", email); type("Password", password)
        click("Masuk")
    }

    @Test
    fun registerRefusesEmptyFieldAndOtherConfirmation() {
        // The first click opens the registration form; the click inside register then submits it.
        launch(); click("Daftar")
        val email = email("budi")
        register("", email, "rahasia1", "rahasia1")
        assertEquals("Lengkapi semua data.", toast())
        register("Budi", email, "rahasia1", "rahasia2")
        assertEquals("Konfirmasi password tidak sama.", toast())
        // Both refused attempts must leave the user on the form; only the third, valid one moves
        // on to verification.
        assertFalse(shows("Verifikasi Email"))
        register("Budi", email, "rahasia1", "rahasia1")
        waitText("Verifikasi Email")
        assertEquals("Kode verifikasi telah dikirim ke $email.", toast())
    }

    @Test
    fun verifyRefusesWrongCodeResendsAndOpensCard() {
        launch(); click("Daftar")
        val email = email("citra")
        register("Citra", email, "rahasia1", "rahasia1")
        waitText("Verifikasi Email")
        val first = MemberServer.code(email)
        // Types whichever of two fixed six-digit strings differs from the real code, so the
        // entered code is wrong in every case.
        type("Kode verifikasi", if (first == "000000") "111111" else "000000")
        click("Verifikasi")
        waitFor("wrong code") { toast() == "Kode verifikasi salah." }
        click("Kirim Ulang Kode")
        waitFor("resend") { toast() == "Kode verifikasi baru telah dikirim." }
        type("Kode verifikasi", MemberServer.code(email))
        click("Verifikasi")
        waitText("Bagikan QR")
        // Only the verified account is stored, and its label is the name given at sign-up.
        assertEquals(listOf("Citra"), stored().map { it.label })
    }

    @Test
    fun loginShowsErrorSendsUnverifiedToVerifyAndSavesAccount() {
        val unverified = email("dian")
        // Registered on the server but never verified, so a login with it must be sent to
        // verification instead of the card.
        MemberServer.post("api/register", JSONObject().put("name", "Dian").put("email", unverified).put("password", "rahasia1"))
        val email = email("eko")
        member("Eko", email)
        launch(); click("Masuk")
        login(email, "salah")
        waitFor("wrong password") { toast() == "E-mail atau password salah." }
        login(unverified, "rahasia1")
        waitText("Masukkan kode yang dikirim ke $unverified")
        // Relaunching leaves the verification screen so the next login starts from the welcome
        // screen.
        launch(); click("Masuk")
        login(email, "rahasia1")
        waitText("Bagikan QR")
        assertTrue(shows("Eko"))
        assertEquals(listOf("Eko"), stored().map { it.label })
    }

    @Test
    fun forgotAndResetThePassword() {
        val email = email("fajar")
        member("Fajar", email)
        launch(); click("Masuk"); click("Lupa Password?")
        type("Email", email)
        click("Kirim Kode Reset")
        waitText("Reset Password")
        val code = MemberServer.code(email)
        type("Kode reset", if (code == "000000") "111111" else "000000"); type("Password baru", "baru123")
        click("Ubah Password")
        waitFor("wrong code") { toast() == "Kode reset salah." }
        type("Kode reset", code)
        click("Ubah Password")
        waitText("Masuk ke akun member Anda")
        login(email, "baru123")
        waitText("Bagikan QR")
    }

    @Test
    fun loadCardOffersRetryWhenServerIsDownAndForgetsRejectedAccounts() {
        storeAccount(member("Gita"))
        // With the server stopped, the card request fails in Api with its connection error, which
        // the toast shows.
        MemberServer.stop()
        try {
            launch()
            waitText("Kartu belum bisa dimuat. Periksa koneksi internet Anda.")
            assertEquals("Tidak dapat terhubung ke server.", toast())
        } finally {
            // Restarted in finally so that later tests find a server even when an assertion above
            // fails.
            MemberServer.ensure()
        }
        // The restarted server keeps nothing in memory, so it no longer knows the token.
        click("Coba Lagi")
        // The retry now reaches the server, the stored token is rejected, and the app drops the
        // account and falls back to the welcome screen.
        waitText("Selamat Datang")
        assertTrue(stored().isEmpty())
    }

    @Test
    fun switchBetweenAccountsAndLogOutToTheNext() {
        storeAccount(member("Hana"))
        storeAccount(member("Indra"))
        launch()
        waitText("Bagikan QR")
        // The account stored last was also set active last, so its card opens.
        assertTrue(shows("Indra"))
        tab("settings"); click("Akun Tersimpan")
        assertTrue(shows("Indra (aktif)"))
        click("Hana")
        waitText("Bagikan QR")
        assertTrue(shows("Hana"))
        tab("settings"); click("Keluar")
        // Logging out of the active account switches to the remaining stored one instead of the
        // welcome screen.
        waitText("Bagikan QR")
        assertTrue(shows("Indra"))
        assertEquals("Keluar dari Hana.", toast())
        tab("settings"); click("Keluar")
        waitText("Selamat Datang")
        assertTrue(stored().isEmpty())
    }
}
