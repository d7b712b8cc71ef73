/*
 * Compares a fresh "member" object with the screen's current member and cards, writes the fresh
 * values into the shared boxes, and redraws through renderMemberCard. A new stamp takes priority.
 * It selects the stamped branch's card, switches to the home tab, shines the card and shows the
 * popup, and then skips the ordinary change path. Otherwise it redraws only when the cards or the
 * tracked counters and labels differ, and it keeps the user's selected branch where the fresh list
 * still has it.
 */
package id.ralleto.membercard

import android.view.View
import kotlin.jvm.internal.Ref
import org.json.JSONObject

// UI-thread part of PollResultCallback: applies a fresh member poll result to the card screen.
internal class PollRunLoaded(
    // checked again here, since the screen may be gone by the time the response arrives
    private val rootRef: Ref.ObjectRef<View?>,
    private val cardTouching: Ref.BooleanRef,
    private val res: Api.Result,
    private val knownStampKey: Ref.ObjectRef<String?>,
    private val currentCards: Ref.ObjectRef<List<JSONObject>>,
    private val currentMember: Ref.ObjectRef<JSONObject>,
    private val currentIndex: Ref.IntRef,
    private val activity: MemberActivity,
    private val tab: Ref.ObjectRef<String>,
    private val cardRef: Ref.ObjectRef<PremiumMemberCardView?>,
    private val memberName: String,
    private val articles: Ref.ObjectRef<List<JSONObject>>,
    private val homeArticleIndex: Ref.IntRef,
    private val articlesLoaded: Ref.BooleanRef,
    private val articleDetail: Ref.ObjectRef<JSONObject?>,
    private val selectedArticle: Ref.ObjectRef<JSONObject?>,
    private val articleDetailLoading: Ref.BooleanRef,
    private val animateNextRender: Ref.BooleanRef,
    private val articleDetailCache: MutableMap<String, JSONObject>,
    private val account: Account,
    private val renderRef: Ref.ObjectRef<() -> Unit>,
) : () -> Unit {
    override fun invoke() {
        // Nothing is applied while the screen is detached, so no stale view is redrawn.
        if (rootRef.element?.isAttachedToWindow != true) return
        // don't re-render while the card is being touched
        if (cardTouching.element) return
        if (res.ok) {
            // If "member" is missing, an empty object stands in, so the comparisons below read 0
            // or an empty string for every field.
            val fresh = res.json.optJSONObject("member") ?: JSONObject()
            val freshCards = parseMemberCards(fresh)
            val freshStamp = StampNotifier.stampKey(fresh)
            val freshBranch = StampNotifier.branchOf(fresh)
            // This is computed against the stamp key known before this response, because that key
            // is only updated inside the new-stamp branch.
            val newStamp = StampNotifier.isNewStamp(knownStampKey.element, freshStamp)
            // previous_tier_claim is compared too, so its appearing or disappearing counts as a change
            val changed = freshCards.toString() != currentCards.element.toString() ||
                    fresh.optInt("total_checkins") != currentMember.element.optInt("total_checkins") ||
                    fresh.optInt("tier_checkins_year") != currentMember.element.optInt("tier_checkins_year") ||
                    fresh.optString("tier_label") != currentMember.element.optString("tier_label") ||
                    fresh.optJSONObject("previous_tier_claim")?.toString() != currentMember.element.optJSONObject("previous_tier_claim")?.toString()
            // The member and cards are replaced even when nothing changed, so the next poll
            // compares against the latest data.
            currentMember.element = fresh
            currentCards.element = freshCards
            // This keeps the old position inside the new list. For example, with 3 fresh cards an
            // index of 4 becomes 2.
            currentIndex.element = currentIndex.element.coerceIn(0, currentCards.element.lastIndex)
            if (newStamp) {
                // remember the stamp as seen before showing it
                knownStampKey.element = freshStamp
                StampNotifier.markSeen(activity, freshStamp)
                // jump to the stamped branch's card, go back home with a shine, then show the popup
                freshBranch?.let { b ->
                    val newIndex = freshCards.indexOfFirst { it.optString("branch") == b }
                    // If no fresh card has the stamped branch, the index and the selected branch
                    // stay as they were.
                    if (newIndex >= 0) {
                        currentIndex.element = newIndex
                        activity.selectedCardBranch = b
                    }
                }
                // The tab is forced to home before rendering, so the stamp is shown on the card
                // even if the user was reading an article.
                tab.element = "home"
                MemberActivity.renderMemberCard(
                    currentCards, currentMember, currentIndex, cardRef, activity, tab, memberName,
                    articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle,
                    articleDetailLoading, rootRef, animateNextRender, cardTouching,
                    articleDetailCache, account, renderRef,
                )
                // The shine and the popup come after the render, so they act on the card view that
                // renderMemberCard has just set in cardRef.
                cardRef.element?.restartShine()
                activity.showStampPopup(fresh)
                // Returning here skips the change check, because the screen has already been
                // redrawn.
                return
            }
            if (changed) {
                val selectedBranch = activity.selectedCardBranch
                // If the selected branch is no longer among the fresh cards, indexOfFirst gives -1
                // and the clamped index from above is used.
                val keepIndex = freshCards.indexOfFirst { it.optString("branch") == selectedBranch }
                if (keepIndex >= 0) currentIndex.element = keepIndex
                MemberActivity.renderMemberCard(
                    currentCards, currentMember, currentIndex, cardRef, activity, tab, memberName,
                    articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle,
                    articleDetailLoading, rootRef, animateNextRender, cardTouching,
                    articleDetailCache, account, renderRef,
                )
            }
        }
    }
}
