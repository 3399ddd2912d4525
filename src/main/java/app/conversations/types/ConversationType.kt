/*
 * Maps conversation kinds to the type strings matched against DataConversation.type.
 */
package app.conversations.types

enum class ConversationType(val value: String) {
    CHAT("chat"),
    ROUTING_BOT("routing_bot"),
    LEAD_BOT("lead_bot"),
    BLOCK_POPUP_SMALL("block_popup_small"),
}
