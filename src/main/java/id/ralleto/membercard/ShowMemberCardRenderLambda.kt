/*
 * Packages a render of the member card screen as a no-argument function, the same type renderRef
 * holds, so it can be stored and invoked again later. Every argument is either a shared Ref cell
 * or a fixed value. Each call therefore renders from the state current at that moment rather than
 * from values copied when the lambda was built.
 */
package id.ralleto.membercard

import android.view.View
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * articleDetailCache is a mutable map passed by reference, so entries added during one render
 * remain for later renders.
 */
internal class ShowMemberCardRenderLambda(
  private val currentCards: Ref.ObjectRef<List<JSONObject>>,
  private val currentMember: Ref.ObjectRef<JSONObject>,
  private val currentIndex: Ref.IntRef,
  private val cardRef: Ref.ObjectRef<PremiumMemberCardView?>,
  private val host: MemberActivity,
  private val tab: Ref.ObjectRef<String>,
  private val memberName: String,
  private val articles: Ref.ObjectRef<List<JSONObject>>,
  private val homeArticleIndex: Ref.IntRef,
  private val articlesLoaded: Ref.BooleanRef,
  private val articleDetail: Ref.ObjectRef<JSONObject?>,
  private val selectedArticle: Ref.ObjectRef<JSONObject?>,
  private val articleDetailLoading: Ref.BooleanRef,
  private val rootRef: Ref.ObjectRef<View?>,
  private val animateNextRender: Ref.BooleanRef,
  private val cardTouching: Ref.BooleanRef,
  private val articleDetailCache: MutableMap<String, JSONObject>,
  private val account: Account,
  private val renderRef: Ref.ObjectRef<() -> Unit>,
) : () -> Unit {
  override fun invoke() {
      // renderRef itself is passed on, which lets renderMemberCard reach whatever function that
      // cell holds at call time.
      MemberActivity.renderMemberCard(currentCards, currentMember, currentIndex, cardRef, host, tab, memberName, articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle, articleDetailLoading, rootRef, animateNextRender, cardTouching, articleDetailCache, account, renderRef)
  }
}
