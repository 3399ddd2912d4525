package app.conversations.recipients

/** Conversations addressed to the user (or with no recipient type) are shown. */
object RecipientFilter {
    fun isAccepted(recipientType: String?): Boolean = recipientType.isNullOrEmpty() || recipientType == "user"
}
