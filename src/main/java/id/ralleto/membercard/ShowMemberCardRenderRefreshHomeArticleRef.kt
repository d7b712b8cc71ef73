package id.ralleto.membercard


/**
 * A function that does nothing when invoked.
 */
internal class ShowMemberCardRenderRefreshHomeArticleRef : Function0<Unit> {
    override operator fun invoke() {
        // No-op placeholder.
    }
}
