/*
 * Hands clicks to MemberActivity.handleFormClick along with the four form fields themselves, not a
 * snapshot of their text.
 */
package id.ralleto.membercard

import android.view.View
import android.widget.EditText

class FormClickListener(val emailField: EditText, val passwordField: EditText, val confirmField: EditText, val nameField: EditText, val activity: MemberActivity) : View.OnClickListener {
  override fun onClick(view: View) {
    MemberActivity.handleFormClick(emailField, passwordField, confirmField, nameField, activity, view)
  }
}
