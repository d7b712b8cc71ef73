/*
 * Takes the registration Api.Result and hands a ShowRegisterResult for it to activity.onUi.
 */
package id.ralleto.membercard


internal class ShowRegisterCallback(private val activity: MemberActivity, private val em: String) : Function1<Api.Result, Unit> {
    override operator fun invoke(res: Api.Result) {
        activity.onUi(ShowRegisterResult(res, activity, em))
    }
}
