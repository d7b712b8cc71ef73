/*
 * Applies one detail response on the UI thread, after the request has finished.
 */
package id.ralleto.membercard

import kotlin.jvm.internal.Ref
import org.json.JSONObject

// UI-thread part of OpenArticleCallback: caches the loaded article and re-renders the article tab.
internal class OpenArticleLoaded(
    private val articleDetailLoading: Ref.BooleanRef,
    private val res: Api.Result,
    private val articleDetailCache: MutableMap<String, JSONObject>,
    private val slug: String,
    private val selectedArticle: Ref.ObjectRef<JSONObject?>,
    private val articleDetail: Ref.ObjectRef<JSONObject?>,
    private val tab: Ref.ObjectRef<String>,
    private val renderRef: Ref.ObjectRef<() -> Unit>,
) : () -> Unit {
    override fun invoke() {
        // This is cleared before the result is checked, on success or failure, so a failed request
        // does not leave the screen stuck in a loading state.
        articleDetailLoading.element = false
        if (res.ok) {
            val detail = res.json.optJSONObject("article")
            if (detail != null) {
                articleDetailCache[slug] = detail
                // The detail is shown only if the user still has this slug selected. If
                // another article was picked while the request ran, the detail only goes into
                // the cache for later.
                if (selectedArticle.element?.optString("slug") == slug) articleDetail.element = detail
            }
        }
        // This runs even when the request failed or had no "article", so the article tab redraws
        // without its loading state.
        if (tab.element == "article") renderRef.element()
    }
}
