// Stand-in for the Metrix SDK, which no registry serves here: only the members the app calls.
// It sends nothing anywhere; it records the events the app hands it, so a run can read them.
package ir.metrix

object Metrix {
    /** Each event as its slug and its parameters, in the order sent. */
    val events = mutableListOf<Pair<String, Map<String, String>>>()

    private var listener: UserIdListener? = null

    /** The listener the app set, told of the user id once the SDK has one. */
    val userIdListener: UserIdListener? get() = listener

    @JvmStatic
    fun setUserIdListener(listener: UserIdListener) {
        this.listener = listener
    }

    @JvmStatic
    fun newEvent(slug: String, attributes: Map<String, String>) {
        events.add(slug to attributes.toMap())
    }
}
