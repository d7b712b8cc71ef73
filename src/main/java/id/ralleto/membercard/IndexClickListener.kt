/*
 * Passes clicks to MemberActivity.handleIndexClick along with the shared tab, card and index cells
 * and the member name.
 */
package id.ralleto.membercard

import android.view.View
import kotlin.jvm.internal.Ref

class IndexClickListener(val tabRef: Ref.ObjectRef<*>, val cardRef: Ref.ObjectRef<*>, val index: Ref.IntRef, val activity: MemberActivity, val memberName: String) : View.OnClickListener {
  override fun onClick(view: View) {
    MemberActivity.handleIndexClick(tabRef, cardRef, index, activity, memberName, view)
  }
}
