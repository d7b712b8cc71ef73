/*
 * Logout callback that ignores the result, whether the call succeeded or failed.
 */
package id.ralleto.membercard

internal object LogoutMemberLambda : (Api.Result) -> Unit {
  override fun invoke(res: Api.Result) = Unit
}
