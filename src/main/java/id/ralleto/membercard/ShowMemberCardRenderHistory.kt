/*
 * Switches the member screen to the history tab and rebuilds it. The tab and animation flags are
 * written first, then the flags, card list, article state, cache and account are handed to
 * MemberActivity.renderMemberCard. Most values arrive as Ref boxes or a mutable map, so they
 * are shared with whoever built this object, and changes on either side are seen by the other.
 */
package id.ralleto.membercard

import android.view.View
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class ShowMemberCardRenderHistory(private val tab: Ref.ObjectRef<String>, private val animateNextRender: Ref.BooleanRef, private val currentCards: Ref.ObjectRef<List<JSONObject>>, private val currentMember: Ref.ObjectRef<JSONObject>, private val currentIndex: Ref.IntRef, private val cardRef: Ref.ObjectRef<PremiumMemberCardView?>, private val activity: MemberActivity, private val memberName: String, private val articles: Ref.ObjectRef<List<JSONObject>>, private val homeArticleIndex: Ref.IntRef, private val articlesLoaded: Ref.BooleanRef, private val articleDetail: Ref.ObjectRef<JSONObject?>, private val selectedArticle: Ref.ObjectRef<JSONObject?>, private val articleDetailLoading: Ref.BooleanRef, private val rootRef: Ref.ObjectRef<View?>, private val cardTouching: Ref.BooleanRef, private val articleDetailCache: MutableMap<String, JSONObject>, private val account: Account, private val renderRef: Ref.ObjectRef<() -> Unit>) : Function0<Unit> {
    override operator fun invoke() {
        // Written before the render call, because that call receives this same tab box.
        tab.element = "history"
        // Asks for animation on the next render; the same flag box is passed on below.
        animateNextRender.element = true
        MemberActivity.renderMemberCard(currentCards, currentMember, currentIndex, cardRef, activity, tab, memberName, articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle, articleDetailLoading, rootRef, animateNextRender, cardTouching, articleDetailCache, account, renderRef)
    }
}
