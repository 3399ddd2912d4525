/*
 * Builds conversation lists from ConversationStore and narrows them with Rx extension operators.
 * getConversations is the entry point: each receiver emission subscribes to the store's
 * conversation stream and cleans every list it emits. The other four operators take such a list
 * stream and map each list to a new filtered list. Every public operator wraps its pipeline in
 * Observable.defer, so the chain is built per subscription. Where doOnError is attached it only
 * logs; the error still reaches the subscriber.
 */
package app.conversation

import app.conversations.ConversationStore
import app.conversations.recipients.RecipientFilter
import app.conversations.types.ConversationType
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * Every log call in this file uses this tag, so messages from all pipelines share it.
 */
private const val LOG_TAG = "Observable.getConversations() "

/**
 * Every emission of the receiver reloads the conversations from the store.
 */
fun <T : Any> Observable<T>.getConversations(): Observable<ArrayList<DataConversation>> =
    Observable.defer {
        // flatMap merges, so if the receiver emits again while an earlier store stream is still
        // open, several store subscriptions stay active and their lists interleave.
        loadConversations(this)
    }

fun Observable<ArrayList<DataConversation>>.getUnreadConversations(): Observable<ArrayList<DataConversation>> =
    Observable.defer {
        loadUnreadConversations(this)
    }

fun Observable<ArrayList<DataConversation>>.getPopupConversations(): Observable<ArrayList<DataConversation>> =
    Observable.defer {
        loadPopupConversations(this)
    }

fun Observable<ArrayList<DataConversation>>.getNotPopupConversationsHard(): Observable<ArrayList<DataConversation>> =
    Observable.defer {
        loadNotPopupConversationsHard(this)
    }

fun Observable<ArrayList<DataConversation>>.getNotPopupConversations(): Observable<ArrayList<DataConversation>> =
    Observable.defer {
        loadNotPopupConversations(this)
    }

private fun loadNotPopupConversationsHard(
    source: Observable<ArrayList<DataConversation>>
): ObservableSource<ArrayList<DataConversation>> =
    source
        .flatMap(fetchNotPopupHardForSource())
        .doOnError(logNotPopupHardError())

/**
 * Keeps only chat and bot conversations with an accepted recipient type.
 */
private fun fetchNotPopupHardForSource(): (ArrayList<DataConversation>) -> ObservableSource<ArrayList<DataConversation>> =
    {
        if (it.size > 0) {
            // Non-empty input is copied into a fresh list and empty input gets a new empty list,
            // so downstream never receives the caller's own list instance.
            Observable.just(
                it.iterator().let { iterator ->
                    ArrayList<DataConversation>().apply {
                        while (iterator.hasNext()) {
                            // Each element gets its own try, so an exception while reading one
                            // conversation is logged, only that entry is skipped, and iteration
                            // goes on.
                            try {
                                iterator.next().apply {
                                    // A null id or type drops the entry before the type and
                                    // recipient checks, without logging.
                                    if (id != null && type != null) {
                                        if (ConversationType.CHAT.value == type || ConversationType.ROUTING_BOT.value == type || ConversationType.LEAD_BOT.value == type) {
                                            if (RecipientFilter.isAccepted(recipientType)) {
                                                add(this)
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e(LOG_TAG, e.toString())
                            }
                        }
                    }
                }
            )
        } else Observable.just(ArrayList())
    }

private fun logNotPopupHardError(): (Throwable) -> Unit =
    { e -> Log.e(LOG_TAG, e) }

private fun loadNotPopupConversations(
    source: Observable<ArrayList<DataConversation>>
): ObservableSource<ArrayList<DataConversation>> =
    source
        .flatMap(fetchNotPopupConversationsForSource())
        .doOnError(logNotPopupError())

/**
 * Keeps any conversation whose id and type are both set; no type, popup or recipient check is
 * applied, and duplicates are kept.
 */
private fun fetchNotPopupConversationsForSource(): (ArrayList<DataConversation>) -> ObservableSource<ArrayList<DataConversation>> =
    {
        if (it.size > 0) {
            Observable.just(
                it.iterator().let { iterator ->
                    ArrayList<DataConversation>().apply {
                        while (iterator.hasNext()) {
                            try {
                                iterator.next().apply {
                                    if (id != null && type != null) {
                                        add(this)
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e(LOG_TAG, e.toString())
                            }
                        }
                    }
                }
            )
        } else Observable.just(ArrayList())
    }

private fun logNotPopupError(): (Throwable) -> Unit =
    { e -> Log.e(LOG_TAG, e) }

private fun <T : Any> loadConversations(source: Observable<T>): ObservableSource<ArrayList<DataConversation>> =
    source
        .flatMap(fetchConversationsForSource())

/**
 * The receiver's value is ignored; it only triggers a fresh subscription to the store's
 * conversation stream, and every list the store emits is filtered and forwarded.
 */
private fun fetchConversationsForSource(): (Any) -> ObservableSource<ArrayList<DataConversation>> =
    {
        ConversationStore.getInstance()
            .getConversationsObservable()
            .map(filterConversationsForSource())
            .doOnError(logConversationError())
    }

/**
 * Drops conversations without an id, duplicates by id and unaccepted recipient types.
 */
private fun filterConversationsForSource(): (List<DataConversation>) -> ArrayList<DataConversation> =
    { conversations ->
        conversations.filter { it.id != null }
            .distinctBy { it.id }
            .filter {
                // Runs after dedup, so if the first entry for an id is rejected here, a later
                // duplicate with an accepted recipient type is not recovered. Example: ids [a,
                // null, a, b] become [a, b] before this filter, with the first a kept.
                RecipientFilter.isAccepted(it.recipientType)
            }
            .let { ArrayList(it) }
    }

private fun logConversationError(): (Throwable) -> Unit =
    { e -> Log.e(LOG_TAG, e) }

private fun loadPopupConversations(
    source: Observable<ArrayList<DataConversation>>
): ObservableSource<ArrayList<DataConversation>> =
    source
        .flatMap(fetchPopupOnlyConversationsForSource())

/**
 * Keeps entries with an id whose type equals the small popup block value and whose recipient type
 * is accepted; there is no dedup, and empty input yields an empty list.
 */
private fun fetchPopupOnlyConversationsForSource(): (ArrayList<DataConversation>) -> ObservableSource<ArrayList<DataConversation>> =
    { conversations ->
        conversations.filter {
            it.id != null && it.type == ConversationType.BLOCK_POPUP_SMALL.value
        }
            .filter {
                RecipientFilter.isAccepted(it.recipientType)
            }
            .let {
                Observable.just(ArrayList(it))
            }
    }

private fun loadUnreadConversations(
    source: Observable<ArrayList<DataConversation>>
): ObservableSource<ArrayList<DataConversation>> =
    source
        .flatMap(fetchUnreadOnlyConversationsForSource())
        .doOnError(logUnreadError())

/**
 * Keeps conversations with an id and at least one unread part: a count of 0 drops the entry, 3
 * keeps it, and a negative count is dropped because the test is strictly greater than zero.
 */
private fun fetchUnreadOnlyConversationsForSource(): (ArrayList<DataConversation>) -> ObservableSource<ArrayList<DataConversation>> =
    {
        it.filter { conversation ->
            conversation.id != null && conversation.unreadPartsCount > 0
        }
            .filter {
                RecipientFilter.isAccepted(it.recipientType)
            }
            .let {
                Observable.just(ArrayList(it))
            }
    }

private fun logUnreadError(): (Throwable) -> Unit =
    { e -> Log.e(LOG_TAG, e) }
