/*
 * Wraps MemberActivity.runCardUpdate as a Runnable so it can run later. The card view, member JSON
 * and size are fixed when it is built, while the Ref cells are read when it runs.
 */
package id.ralleto.membercard

import kotlin.jvm.internal.Ref
import org.json.JSONObject

class CardUpdateRunnable(val cardView: PremiumMemberCardView, val member: JSONObject, val cardsRef: Ref.ObjectRef<*>, val memberName: String, val width: Int, val height: Int, val tabRef: Ref.ObjectRef<*>, val activity: MemberActivity, val articlesRef: Ref.ObjectRef<*>, val renderRef: Ref.ObjectRef<*>) : Runnable {
  override fun run() {
    MemberActivity.runCardUpdate(cardView, member, cardsRef, memberName, width, height, tabRef, activity, articlesRef, renderRef)
  }
}
