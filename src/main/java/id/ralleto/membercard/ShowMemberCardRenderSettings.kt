/*
 * Switches the member screen to the settings tab and redraws it. The shared tab box and the
 * animate flag are updated first, then everything is forwarded unchanged to
 * MemberActivity.renderMemberCard. The card list, article state, detail cache and render
 * callback are shared with the builder through Ref boxes or a mutable map, so edits made by the
 * render are visible outside.
 */
package id.ralleto.membercard

import android.view.View
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class ShowMemberCardRenderSettings(private val tab: Ref.ObjectRef<String>, private val animateNextRender: Ref.BooleanRef, private val currentCards: Ref.ObjectRef<List<JSONObject>>, private val currentMember: Ref.ObjectRef<JSONObject>, private val currentIndex: Ref.IntRef, private val cardRef: Ref.ObjectRef<PremiumMemberCardView?>, private val activity: MemberActivity, private val memberName: String, private val articles: Ref.ObjectRef<List<JSONObject>>, private val homeArticleIndex: Ref.IntRef, private val articlesLoaded: Ref.BooleanRef, private val articleDetail: Ref.ObjectRef<JSONObject?>, private val selectedArticle: Ref.ObjectRef<JSONObject?>, private val articleDetailLoading: Ref.BooleanRef, private val rootRef: Ref.ObjectRef<View?>, private val cardTouching: Ref.BooleanRef, private val articleDetailCache: MutableMap<String, JSONObject>, private val account: Account, private val renderRef: Ref.ObjectRef<() -> Unit>) : Function0<Unit> {
    override operator fun invoke() {
        // Must be set before the call below, which is handed this same tab box.
        tab.element = "settings"
        // Requests an animated redraw; the flag box is shared with the render call.
        animateNextRender.element = true
        MemberActivity.renderMemberCard(currentCards, currentMember, currentIndex, cardRef, activity, tab, memberName, articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle, articleDetailLoading, rootRef, animateNextRender, cardTouching, articleDetailCache, account, renderRef)
    }
}
