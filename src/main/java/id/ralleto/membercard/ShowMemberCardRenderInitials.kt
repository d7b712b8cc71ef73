/*
 * Gives the first character of a name, uppercased, as its initial.
 */
package id.ralleto.membercard

import kotlin.jvm.functions.Function1

internal class ShowMemberCardRenderInitials : Function1<String, CharSequence> {
    override operator fun invoke(name: String): CharSequence {
        // An empty name throws NoSuchElementException from first().
        return name.first().toString().uppercase()
    }
}
