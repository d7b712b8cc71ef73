/*
 * Forwards the verification Api.Result to activity.onUi inside a ShowVerifyResult.
 */
package id.ralleto.membercard


internal class ShowVerifyCallback(private val activity: MemberActivity) : Function1<Api.Result, Unit> {
    override operator fun invoke(res: Api.Result) {
        activity.onUi(ShowVerifyResult(res, activity))
    }
}
