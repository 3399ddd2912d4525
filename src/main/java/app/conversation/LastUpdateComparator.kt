/*
 * Orders conversations by lastUpdate, newest first, by swapping the arguments; null values, if
 * any, sort last.
 */
package app.conversation

import io.jaldafen.android.lib.network.responses.conversation.DataConversation

class LastUpdateComparator : Comparator<DataConversation> {
    override fun compare(o1: DataConversation, o2: DataConversation): Int {
        return compareValues(o2.lastUpdate, o1.lastUpdate)
    }
}
