// Stand-in for the device's audio/video call engine (the RTC client that carries a call's voice),
// which can't be had here: it readies a call for a conversation as the engine would once the
// microphone and audio route are set up, keeping the calls readied, and can be set unavailable as
// a device without a free audio route is.
package devices

object CallEngine {
    /** Whether the device can take a call now. */
    @Volatile
    var available = true

    /** The calls readied, by the conversation's key, in order. */
    val readied: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Readies a call for the conversation [key]; false when the device can't take one. */
    fun prepare(key: String, isPhoneCall: Boolean): Boolean {
        if (!available) return false
        readied += key
        return true
    }
}
