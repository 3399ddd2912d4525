/*
 * Clearing a conversation here only sets the given id as the store's current conversation id.
 */
package app.conversation

import app.conversations.ConversationStore

fun clearConversation(conversationId: String) {
    ConversationStore.getInstance().setCurrentId(conversationId)
}
