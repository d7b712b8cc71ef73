/*
 * Applies the result of an article fetch to the shared state, then re-renders only when an
 * article-related tab is showing.
 */
package id.ralleto.membercard

import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

internal class FetchArticlesLoaded(
  private val articlesLoaded: Ref.BooleanRef,
  private val result: Api.Result,
  private val articles: Ref.ObjectRef<List<JSONObject>>,
  private val homeArticleIndex: Ref.IntRef,
  private val tab: Ref.ObjectRef<String>,
  private val renderRef: Ref.ObjectRef<() -> Unit>,
) : () -> Unit {
  override fun invoke() {
      // This is set before the outcome is checked, so a failed fetch still counts as loaded.
      articlesLoaded.element = true
      if (result.ok) {
        val arr = result.json.optJSONArray("articles") ?: JSONArray()
        // Entries that are not JSON objects are skipped.
        articles.element = buildList { for (i in 0 until arr.length()) arr.optJSONObject(i)?.let(::add) }
        // Keeps the home index in range for the new list. For example, index 7 with 3 articles
        // becomes 2, and with 0 articles it becomes 0.
        homeArticleIndex.element = homeArticleIndex.element.coerceIn(0, (articles.element.size - 1).coerceAtLeast(0))
      } else articles.element = emptyList()
      // On any other tab the screen is left as it is until something else renders.
      if (tab.element == "home" || tab.element == "articles") renderRef.element.invoke()
  }
}
