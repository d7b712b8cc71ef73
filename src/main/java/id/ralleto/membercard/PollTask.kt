/*
 * Runs as a self-rescheduling Runnable on pollHandler. Each run asks the "me" endpoint for the
 * member with the account token and gives the response to a PollResultCallback. That callback goes
 * on to PollRunLoaded, which updates the shared card-screen boxes. The task runs only after
 * someone first posts it to the handler. It then re-posts itself every 5000 ms until the root view
 * is detached.
 */
package id.ralleto.membercard

import android.os.Handler
import android.view.View
import kotlin.jvm.internal.Ref
import org.json.JSONObject

// Polls the member data every 5 seconds while the card screen is attached.
class PollTask(
    private val rootRef: Ref.ObjectRef<View?>,
    private val account: Account,
    private val pollHandler: Handler,
    private val activity: MemberActivity,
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
    private val renderRef: Ref.ObjectRef<() -> Unit>,
) : Runnable {
    /**
     * The attachment check comes before both the request and the re-post, so one check after
     * detaching ends the loop.
     */
    override fun run() {
        // stop polling once the card's root view is detached
        if (rootRef.element?.isAttachedToWindow != true) return
        // The body is an empty JSON object, so the server can tell the member only from
        // account.token.
        Api.post("me", JSONObject(), account.token, PollResultCallback(
            activity, rootRef, cardTouching, knownStampKey, currentCards, currentMember, currentIndex, tab, cardRef, memberName,
            articles, homeArticleIndex, articlesLoaded, articleDetail, selectedArticle, articleDetailLoading,
            animateNextRender, articleDetailCache, account, renderRef,
        ))
        // The next run is scheduled right away, without waiting for this response, so a slow
        // response can still be in flight when the next request goes out.
        pollHandler.postDelayed(this, 5000)
    }
}
