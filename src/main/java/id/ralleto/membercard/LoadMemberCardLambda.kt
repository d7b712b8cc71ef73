/*
 * Acts on the result of loading a member card in one of three ways. On success it shows the card.
 * On 401 or 403 it drops the stored accounts and returns to the welcome screen. On any other
 * failure it shows an error screen with retry and logout.
 */
package id.ralleto.membercard

import android.view.Gravity
import org.json.JSONObject

internal class LoadMemberCardLambda(
  private val result: Api.Result,
  private val host: MemberActivity,
  private val currentAccount: Account,
) : () -> Unit {
  override fun invoke() {
      // A missing "member" object falls back to an empty JSONObject, so showMemberCard always
      // receives a non-null value.
      if (result.ok) host.showMemberCard(currentAccount, result.json.optJSONObject("member") ?: JSONObject())
      else if (result.status == 401 || result.status == 403) {
        // Session rejected: forget all stored accounts and go back to the welcome screen
        host.toast(result.error); host.appAccounts().forEach { host.store.remove(it.id) }; host.showWelcome()
      } else {
        // Any other failure, such as status 500, keeps the stored accounts and offers another
        // attempt.
        host.toast(result.error)
        val content = host.formColumn()
        content.addView(Ui.text(host, "Kartu belum bisa dimuat. Periksa koneksi internet Anda.", 14f, Ui.MUTED, gravity = Gravity.CENTER).apply { setPadding(0,0,0,Ui.dp(host, 18)) })
        content.addView(host.premiumButton("Coba Lagi").apply { setOnClickListener {
          // Retry reloads the same account that this result belonged to.
          host.loadMemberCard(currentAccount)
        } })
        content.addView(host.linkButton("Keluar", Ui.RED).apply { setOnClickListener { host.logoutMember(currentAccount) } })
        host.setContentView(host.authScreen("Member Card", currentAccount.label, content))
      }
  }
}
