/*
 * Shows the server's message, or the error if there is none, and opens the reset screen for that
 * email only on success.
 */
package id.ralleto.membercard

internal class ShowForgotResultLambda(
  private val host: MemberActivity,
  private val result: Api.Result,
  private val email: String,
) : () -> Unit {
  override fun invoke() {
      host.toast(result.json.optString("message", result.error))
      if(result.ok) host.showReset(email)
  }
}
