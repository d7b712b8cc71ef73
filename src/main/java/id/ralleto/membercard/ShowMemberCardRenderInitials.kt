/*
 * Gives the first character of a name, uppercased, as its initial.
 */
package id.ralleto.membercard


internal class ShowMemberCardRenderInitials : Function1<String, CharSequence> {
    override operator fun invoke(name: String): CharSequence {
        // An empty name gives an empty initial.
        return name.take(1).uppercase()
    }
}
