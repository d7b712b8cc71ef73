/*
 * Receives one article's detail response and passes it to an OpenArticleLoaded run by
 * activity.onUi. The slug it was built with travels along, so the result is filed under the
 * article that was requested. No shared state is touched on the calling thread.
 */
package id.ralleto.membercard

import kotlin.jvm.internal.Ref
import org.json.JSONObject

// Callback of showMemberCard's article detail request: hands the result over to the UI thread.
internal class OpenArticleCallback(
    private val activity: MemberActivity,
    private val articleDetailLoading: Ref.BooleanRef,
    private val articleDetailCache: MutableMap<String, JSONObject>,
    private val slug: String,
    private val selectedArticle: Ref.ObjectRef<JSONObject?>,
    private val articleDetail: Ref.ObjectRef<JSONObject?>,
    private val tab: Ref.ObjectRef<String>,
    private val renderRef: Ref.ObjectRef<() -> Unit>,
) : (Api.Result) -> Unit {
    /**
     * The Ref boxes and the cache map are passed on as the same objects, so OpenArticleLoaded
     * writes into the state the screen reads.
     */
    override fun invoke(res: Api.Result) = activity.onUi(
        OpenArticleLoaded(articleDetailLoading, res, articleDetailCache, slug, selectedArticle, articleDetail, tab, renderRef)
    )
}
