/*
 * Receives each poll response and defers all work to a PollRunLoaded on the UI thread. It carries
 * every shared box the card screen uses, because PollRunLoaded may call renderMemberCard, and that
 * needs the whole set. Those boxes include the cards, member, index, tab, article state, touch
 * flag, stamp key, account and render function. It holds nothing of its own, and it reads or
 * writes none of the boxes itself.
 */
package id.ralleto.membercard

import android.view.View
import kotlin.jvm.internal.Ref
import org.json.JSONObject

// Callback of the member poll: hands the fresh result over to the UI thread.
internal class PollResultCallback(
    private val activity: MemberActivity,
    private val rootRef: Ref.ObjectRef<View?>,
    private val cardTouching: Ref.BooleanRef,
    private val knownStampKey: Ref.ObjectRef<String?>,
    private val currentCards: Ref.ObjectRef<List<JSONObject>>,
    private val currentMember: Ref.ObjectRef<JSONObject>,
    private val currentIndex: Ref.IntRef,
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
) : (Api.Result) -> Unit {
    /**
     * One PollRunLoaded is built per response, so each run sees its own res while sharing the same
     * boxes as every earlier run.
     */
    override fun invoke(res: Api.Result) = activity.onUi(
        PollRunLoaded(
            rootRef, cardTouching, res, knownStampKey, currentCards, currentMember, currentIndex, activity, tab, cardRef, memberName,
            articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle,
            articleDetailLoading, animateNextRender, articleDetailCache, account, renderRef,
        )
    )
}
