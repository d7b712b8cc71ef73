/*
 * Shared ground for the tests: the stand-in member server of stubs/ (started once, on the port of
 * the app's api_base_url setting, its console read for the codes it "mails"), and a user's hands on
 * MemberActivity under Robolectric: finding texts, typing, clicking and waiting for replies.
 */
package id.ralleto.membercard

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the server script as a child process on the port of api_base_url and talks to it directly
 * over HTTP. All of its output goes to the log file, which code() scans for the codes it prints.
 */
object MemberServer {
    private val log = File("target/member-server.log")
    /**
     * Read again on every use from the app's resources, so it needs Robolectric's application to
     * exist.
     */
    private val apiUrl get() = URL(RuntimeEnvironment.getApplication().getString(R.string.api_base_url))

    /**
     * A plain TCP connect; any failure, refused or otherwise, counts as down.
     */
    private fun up() = try { Socket(apiUrl.host, apiUrl.port).close(); true } catch (_: Exception) { false }

    /**
     * Polls every 50 ms for up to 10 s of real time, then fails with "timed out: " and the
     * description.
     */
    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond()) { check(System.currentTimeMillis() < end) { "timed out: $what" }; Thread.sleep(50) }
    }

    fun ensure() {
        // A server already listening, including one started by an earlier test, is reused, so
        // calling this before every test is cheap.
        if (up()) return
        val process = ProcessBuilder("python3", "stubs/member_server.py", "--port", "${apiUrl.port}")
            .redirectErrorStream(true).redirectOutput(log).start()
        // The hook destroys the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        until("server start") { up() }
    }

    fun stop() {
        // Ends every process whose command line contains the script name, not only one started
        // here, then waits until the port refuses connections.
        ProcessHandle.allProcesses().filter { it.info().commandLine().orElse("").contains("member_server.py") }.forEach { it.destroy() }
        until("server stop") { !up() }
    }

    /** The last code that the server printed for this e-mail. */
    fun code(email: String): String {
        // Regex.escape keeps the dots of the address literal, and lastOrNull takes the newest
        // match, so after a resend the new code is returned.
        val pattern = Regex("code for ${Regex.escape(email)}: (\\d+)")
        var found: String? = null
        until("code for $email") { found = pattern.findAll(log.readText()).lastOrNull()?.groupValues?.get(1); found != null }
        return found!!
    }

    fun post(path: String, body: JSONObject, token: String? = null): JSONObject {
        // Resolving against "/" takes the server root, so path is relative to it whatever path
        // api_base_url carries; "api/register" becomes /api/register on that host.
        val conn = URL(URL(apiUrl, "/"), path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"; conn.doOutput = true
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        // Error statuses are read from errorStream, so error replies are parsed as JSON too; a
        // body that isn't JSON throws.
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        return JSONObject(stream.use { it.readBytes().decodeToString() })
    }

    /** A branch's scanner reads the member's QR. */
    fun scan(memberCode: String, branch: String) =
        post("branch/scan", JSONObject().put("code", memberCode).put("branch", branch))
}

@RunWith(RobolectricTestRunner::class)
abstract class MemberAppTest {
    lateinit var activity: MemberActivity

    @Before
    fun startServer() = MemberServer.ensure()

    /**
     * The nanoTime suffix makes each address unique, so repeated runs never register an e-mail
     * twice.
     */
    fun email(name: String) = "$name-${System.nanoTime()}@test.id"

    /** A verified member made on the server, as a user who signed up elsewhere. */
    fun member(name: String, email: String = email(name.lowercase().replace(" ", "."))): Account {
        MemberServer.post("api/register", JSONObject().put("name", name).put("email", email).put("password", "rahasia1"))
        // Verifies with the code read from the log; the reply's member_code becomes the Account id
        // and its token the stored token.
        val reply = MemberServer.post("api/verify", JSONObject().put("email", email).put("code", MemberServer.code(email)))
        val m = reply.getJSONObject("member")
        return Account(m.getString("member_code"), "member", reply.getString("token"), name)
    }

    /**
     * Saved and marked active, so the next launch opens this account's card.
     */
    fun storeAccount(account: Account) = AccountStore(RuntimeEnvironment.getApplication()).run { save(account); setActive(account.id) }

    /** Starts the app and waits out the splash. */
    fun launch(): MemberActivity {
        activity = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        // Advances the main looper 1400 ms of clock time so the splash screen has passed.
        idleFor(1400)
        return activity
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each pass runs the main looper's pending tasks, so replies that Api threads post get
     * handled; the 10 s deadline is real time, and a timeout lists every visible text.
     */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; shown: ${texts()}" }
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first list of the view tree, each parent before its children.
     */
    fun views(root: View = activity.window.decorView): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun texts() = views().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }

    /**
     * Substring match over all visible texts, not equality.
     */
    fun shows(text: String) = texts().any { it.contains(text) }

    fun waitText(text: String) = waitFor(text) { shows(text) }

    /**
     * Takes the first EditText whose hint equals the given text and throws when none has it.
     */
    fun type(hint: String, value: String) =
        views().filterIsInstance<EditText>().first { it.hint == hint }.setText(value)

    /** Taps the view showing this text (or its clickable holder). */
    fun click(text: String) {
        waitText(text)
        val matches = views().filterIsInstance<TextView>().filter { it.text.toString() == text }
        // Prefers a clickable exact match; otherwise it climbs from the first match to the nearest
        // clickable parent.
        var v: View = matches.firstOrNull { it.isClickable } ?: matches.first()
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tab(key: String) {
        // Tabs are found by tag, not text, and must be clickable.
        views().first { it.tag == key && it.isClickable }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
