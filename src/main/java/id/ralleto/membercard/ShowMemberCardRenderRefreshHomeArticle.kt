/*
 * Wraps the home-article refresh as a no-argument function so it can be stored and called later.
 * On invoke it forwards its captured values unchanged to
 * MemberActivity.showMemberCardRenderRefreshHomeArticle. The views and index sit in Ref boxes, so
 * each call uses whatever is stored in them at that moment rather than at construction time.
 */
package id.ralleto.membercard

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class ShowMemberCardRenderRefreshHomeArticle(private val refreshHomeArticleRef: Ref.ObjectRef<() -> Unit>, private val homeArticles: List<JSONObject>, private val homeArticleIndex: Ref.IntRef, private val centerTitle: Ref.ObjectRef<TextView?>, private val centerMeta: Ref.ObjectRef<TextView?>, private val centerExcerpt: Ref.ObjectRef<TextView?>, private val centerImage: Ref.ObjectRef<ImageView?>, private val prevCard: Ref.ObjectRef<View?>, private val nextCard: Ref.ObjectRef<View?>, private val prevImage: Ref.ObjectRef<ImageView?>, private val nextImage: Ref.ObjectRef<ImageView?>, private val artDots: Ref.ObjectRef<LinearLayout?>, private val activity: MemberActivity, private val theme: TierTheme) : Function0<Unit> {
    override operator fun invoke() {
        // The refreshHomeArticleRef box is passed along with the other values.
        MemberActivity.showMemberCardRenderRefreshHomeArticle(refreshHomeArticleRef, homeArticles, homeArticleIndex, centerTitle, centerMeta, centerExcerpt, centerImage, prevCard, nextCard, prevImage, nextImage, artDots, activity, theme)
    }
}
