/*
 * Passes the Api.Result to activity.onUi as a ShowVerifyMessageResult, which shows it.
 */
package id.ralleto.membercard


internal class ShowVerifyMessageCallback(private val activity: MemberActivity) : Function1<Api.Result, Unit> {
    override operator fun invoke(res: Api.Result) {
        activity.onUi(ShowVerifyMessageResult(activity, res))
    }
}
