// Stand-in for the Metrix SDK's user-id callback (see Metrix.kt).
package ir.metrix

interface UserIdListener {
    fun onUserIdReceived(metrixUserId: String)
}
