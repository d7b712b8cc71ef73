/*
 * Applies a login response: success saves the account, a server verification flag opens
 * verification for em, else toasts.
 */
package id.ralleto.membercard


internal class ShowMemberLoginResult(private val res: Api.Result, private val activity: MemberActivity, private val em: String) : Function0<Unit> {
    override operator fun invoke() {
        if (res.ok) {
            activity.saveMemberAccount(res.json)
        } else if (res.json.optBoolean("needs_verification")) {
            activity.showVerify(em)
        } else activity.toast(res.error)
    }
}
