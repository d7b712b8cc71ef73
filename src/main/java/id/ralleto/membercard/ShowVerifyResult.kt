/*
 * A successful verification saves the returned account JSON; otherwise the error text is toasted.
 */
package id.ralleto.membercard


internal class ShowVerifyResult(private val res: Api.Result, private val activity: MemberActivity) : Function0<Unit> {
    override operator fun invoke() {
        if (res.ok) {
            activity.saveMemberAccount(res.json)
        } else activity.toast(res.error)
    }
}
