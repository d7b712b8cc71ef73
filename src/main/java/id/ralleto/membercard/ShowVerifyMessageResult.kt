/*
 * Toasts the response's message field, or res.error when that key is absent.
 */
package id.ralleto.membercard


internal class ShowVerifyMessageResult(private val activity: MemberActivity, private val res: Api.Result) : Function0<Unit> {
    override operator fun invoke() {
        activity.toast(res.json.optString("message", res.error))
    }
}
