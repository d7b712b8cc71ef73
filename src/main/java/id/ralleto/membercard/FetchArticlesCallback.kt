/*
 * Receives the article-list response and wraps it, together with the shared boxes for the list,
 * its loaded flag, the home article index, the current tab and the render function, in a
 * FetchArticlesLoaded that activity.onUi runs.
 */
package id.ralleto.membercard

import kotlin.jvm.internal.Ref
import org.json.JSONObject

// Callback of showMemberCard's article fetch: hands the result over to the UI thread.
internal class FetchArticlesCallback(
    private val activity: MemberActivity,
    private val articlesLoaded: Ref.BooleanRef,
    private val articles: Ref.ObjectRef<List<JSONObject>>,
    private val homeArticleIndex: Ref.IntRef,
    private val tab: Ref.ObjectRef<String>,
    private val renderRef: Ref.ObjectRef<() -> Unit>,
) : (Api.Result) -> Unit {
    override fun invoke(res: Api.Result) = activity.onUi(
        FetchArticlesLoaded(articlesLoaded, res, articles, homeArticleIndex, tab, renderRef)
    )
}
