package com.zoho.livechat.android.modules.conversations.data.repositories

// classId 0 maps a pair to its second value; any other classId builds the
// STATUS where-clause fragment for a conversation status.
class ConversationsRepositoryMappers(private val classId: Int) : (Any?) -> Any? {
    companion object {
        val STATUS_SELECTION: ConversationsRepositoryMappers = ConversationsRepositoryMappers(1)
        val INSTANCE: ConversationsRepositoryMappers = ConversationsRepositoryMappers(0)
    }

    override fun invoke(pairOrStatus: Any?): Any? {
        return when (classId) {
            0 -> {
                // The first component is ignored. An argument that is not a Pair throws
                // ClassCastException.
                val (_, name) = pairOrStatus as Pair<*, *>
                name as CharSequence
            }
            else -> {
                val status = (pairOrStatus as Number).toInt()
                // Statuses 1 and 5 also let through rows with that same status when VISITORID is
                // set. The ? placeholder is still left for the caller to bind.
                when (status) {
                    1, 5 ->
                        "(STATUS != ? OR (STATUS == '${status}' AND VISITORID IS NOT NULL))"
                    else -> "STATUS != ? "
                }
            }
        }
    }
}
