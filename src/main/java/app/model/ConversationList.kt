package app.model

/** One optional item (a conversation or a message) passed along an Rx stream, which allows no nulls. */
class ConversationList<T>(val item: T?) {
    val conversation: T? get() = item
    val message: T? get() = item
    fun value(): T? = item
}
