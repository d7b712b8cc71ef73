package id.ralleto.membercard

import kotlin.jvm.functions.Function0

/**
 * Invoking this has no effect and simply returns Unit.
 */
internal class ShowMemberCardRenderRenderRef : Function0<Unit> {
    override operator fun invoke() {
        // No-op placeholder.
    }
}
