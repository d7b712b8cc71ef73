/*
 * After a password reset, success shows a fixed message and returns to member login; failure
 * toasts the error.
 */
package id.ralleto.membercard


internal class ShowResetResult(private val res: Api.Result, private val activity: MemberActivity) : Function0<Unit> {
    override operator fun invoke() {
        if (res.ok) {
            activity.toast("Password berhasil diubah. Silakan login.")
            activity.showMemberLogin()
        } else activity.toast(res.error)
    }
}
