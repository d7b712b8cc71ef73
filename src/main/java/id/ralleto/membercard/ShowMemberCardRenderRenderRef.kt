package id.ralleto.membercard


/**
 * Invoking this has no effect and simply returns Unit.
 */
internal class ShowMemberCardRenderRenderRef : Function0<Unit> {
    override operator fun invoke() {
        // No-op placeholder.
    }
}
