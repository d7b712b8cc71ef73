/*
 * Forwards each touch on the list layout to MemberActivity.handleListTouch, passing the captured
 * state cells along with the touched view and the event.
 */
package id.ralleto.membercard

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * Each Ref is a shared mutable cell, so anything the handler writes through index, animate,
 * touching or the other Ref fields is seen by every other holder of the same cell. items, cache,
 * theme and account are held as plain values.
 */
class ListTouchListener(val startX: Ref.FloatRef, val layout: LinearLayout, val activity: MemberActivity, val index: Ref.IntRef, val items: List<*>, val cardsRef: Ref.ObjectRef<*>, val memberRef: Ref.ObjectRef<*>, val articlesRef: Ref.ObjectRef<*>, val articleRef: Ref.ObjectRef<*>, val detailRef: Ref.ObjectRef<*>, val selectedRef: Ref.ObjectRef<*>, val rootRef: Ref.ObjectRef<*>, val cardRef: Ref.ObjectRef<*>, val tabRef: Ref.ObjectRef<*>, val renderRef: Ref.ObjectRef<*>, val theme: TierTheme, val titleRef: Ref.ObjectRef<*>, val bodyRef: Ref.ObjectRef<*>, val cache: Map<*, *>, val pendingRef: Ref.ObjectRef<*>, val animate: Ref.BooleanRef, val touching: Ref.BooleanRef, val account: Account, val lastRef: Ref.ObjectRef<*>) : View.OnTouchListener {
  /**
   * The returned Boolean comes straight from the handler and decides whether the touch is
   * consumed.
   */
  override fun onTouch(view: View, event: MotionEvent): Boolean = MemberActivity.handleListTouch(startX, layout, activity, index, items, cardsRef, memberRef, articlesRef, articleRef, detailRef, selectedRef, rootRef, cardRef, tabRef, renderRef, theme, titleRef, bodyRef, cache, pendingRef, animate, touching, account, lastRef, view, event)
}
