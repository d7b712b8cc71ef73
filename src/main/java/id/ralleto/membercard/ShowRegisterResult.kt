/*
 * A successful registration toasts the server's message, then opens verification for em; a failure
 * toasts the error.
 */
package id.ralleto.membercard


internal class ShowRegisterResult(private val res: Api.Result, private val activity: MemberActivity, private val em: String) : Function0<Unit> {
    override operator fun invoke() {
        if (res.ok) {
            activity.toast(res.json.optString("message"))
            activity.showVerify(em)
        } else activity.toast(res.error)
    }
}
