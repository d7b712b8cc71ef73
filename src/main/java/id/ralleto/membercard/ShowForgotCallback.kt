/*
 * Receives the forgot-password result and passes it, with the email, to host.onUi inside a
 * ShowForgotResultLambda.
 */
package id.ralleto.membercard

internal class ShowForgotCallback(
  private val host: MemberActivity,
  private val email: String,
) : (Api.Result) -> Unit {
  override fun invoke(res: Api.Result) {
      host.onUi(ShowForgotResultLambda(host, res, email))
  }
}
