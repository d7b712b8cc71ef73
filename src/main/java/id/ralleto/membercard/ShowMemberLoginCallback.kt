/*
 * Receives the login Api.Result and passes a ShowMemberLoginResult, which keeps em, to
 * activity.onUi.
 */
package id.ralleto.membercard


internal class ShowMemberLoginCallback(private val activity: MemberActivity, private val em: String) : Function1<Api.Result, Unit> {
    override operator fun invoke(res: Api.Result) {
        activity.onUi(ShowMemberLoginResult(res, activity, em))
    }
}
