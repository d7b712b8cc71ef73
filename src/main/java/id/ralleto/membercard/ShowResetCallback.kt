/*
 * Forwards the reset Api.Result to activity.onUi wrapped in a ShowResetResult.
 */
package id.ralleto.membercard


internal class ShowResetCallback(private val activity: MemberActivity) : Function1<Api.Result, Unit> {
    override operator fun invoke(res: Api.Result) {
        activity.onUi(ShowResetResult(res, activity))
    }
}
