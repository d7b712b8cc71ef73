/*
 * Adapts touches on a card to MemberActivity.handleCardTouch. It holds the shared Ref cells and
 * the fixed card data, so the handler can read and change state that other code also holds.
 */
package id.ralleto.membercard

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref

class CardTouchListener(val touching: Ref.BooleanRef, val startY: Ref.FloatRef, val cardView: PremiumMemberCardView, val activity: MemberActivity, val index: Ref.IntRef, val cardsRef: Ref.ObjectRef<*>, val memberRef: Ref.ObjectRef<*>, val memberName: String, val width: Int, val height: Int, val tabRef: Ref.ObjectRef<*>, val articlesRef: Ref.ObjectRef<*>, val renderRef: Ref.ObjectRef<*>) : View.OnTouchListener {
  /**
   * The handler's Boolean is returned unchanged, so it alone decides whether the touch is
   * consumed.
   */
  override fun onTouch(view: View, event: MotionEvent): Boolean = MemberActivity.handleCardTouch(touching, startY, cardView, activity, index, cardsRef, memberRef, memberName, width, height, tabRef, articlesRef, renderRef, view, event)
}
