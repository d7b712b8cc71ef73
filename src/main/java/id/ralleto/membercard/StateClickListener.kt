/*
 * Routes clicks to MemberActivity.handleStateClick, passing the card, tab, article and detail
 * state captured when the listener was built, plus the clicked view.
 */
package id.ralleto.membercard

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Every Ref argument is a shared cell, so a write the handler makes through one is visible to all
 * other code holding that same cell.
 */
class StateClickListener(val cardsRef: Ref.ObjectRef<*>, val cardTouching: Ref.BooleanRef, val memberRef: Ref.ObjectRef<*>, val articlesRef: Ref.ObjectRef<*>, val index: Ref.IntRef, val tabRef: Ref.ObjectRef<*>, val activity: MemberActivity, val memberName: String, val articleRef: Ref.ObjectRef<*>, val homeIndex: Ref.IntRef, val articlesLoaded: Ref.BooleanRef, val detailRef: Ref.ObjectRef<*>, val selectedRef: Ref.ObjectRef<*>, val detailLoading: Ref.BooleanRef, val rootRef: Ref.ObjectRef<*>, val animate: Ref.BooleanRef, val cache: Map<*, *>, val account: Account, val renderRef: Ref.ObjectRef<*>) : View.OnClickListener {
  override fun onClick(view: View) {
    MemberActivity.handleStateClick(cardsRef, cardTouching, memberRef, articlesRef, index, tabRef, activity, memberName, articleRef, homeIndex, articlesLoaded, detailRef, selectedRef, detailLoading, rootRef, animate, cache, account, renderRef, view)
  }
}
