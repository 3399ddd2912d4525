/*
 * Keeps one process-wide, in-memory list of conversations and publishes changes through Rx
 * subjects. Every read-modify-write of the list holds the list's own lock, and subscribers get
 * copies of the list, never the live one. replaceConversation moves an updated conversation to the
 * front, reports a change of last admin on the updates stream, and re-points the current id when
 * the replaced conversation was the selected one. addConversation reports only on the
 * new-conversation stream, while saveConversations, removeConversation, markConversationRead,
 * clearConversations and successful replacements push the full list. Cursor, selected id and
 * current id are plain fields set and read directly by callers.
 */
package app.conversations

import io.jaldafen.android.core.util.Log
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Collections

class ConversationStore private constructor() {
    /**
     * Backing list. Code that searches and then changes it wraps both steps in synchronized on
     * this object, so no other writer can get in between.
     */
    private val conversations: MutableList<DataConversation> =
        Collections.synchronizedList(java.util.ArrayList<DataConversation>())
    /**
     * Starts with an empty copy, so a new subscriber gets a list at once. Later emissions are also
     * copies taken inside the lock.
     */
    private val conversationsSubject: BehaviorSubject<List<DataConversation>> =
        BehaviorSubject.createDefault<List<DataConversation>>(ArrayList<DataConversation>(conversations))
    /**
     * Fed by updateConversation on every call, and by replaceConversation when the last admin id
     * changes.
     */
    private val updatesSubject: BehaviorSubject<DataConversation> =
        BehaviorSubject.create<DataConversation>()

    private var cursor: String = ""
    private var selectedId: String = ""
    /**
     * Keeps the last non-empty id passed to setCurrentId, while selectedId takes every value,
     * including empty ones.
     */
    private var currentId: String = ""
    private val currentIdSubject: BehaviorSubject<String> =
        BehaviorSubject.create<String>()

    private val conversationList = java.util.ArrayList<DataConversation>()
    private val listAdapter: BehaviorSubject<java.util.ArrayList<DataConversation>> =
        BehaviorSubject.createDefault<java.util.ArrayList<DataConversation>>(conversationList)


    /**
     * Does not replay, so only subscribers present when addConversation succeeds see the item.
     */
    private val newConversationSubject: PublishSubject<DataConversation> =
        PublishSubject.create<DataConversation>()

    fun getNewConversationObservable(): Observable<DataConversation> = newConversationSubject

    fun getUpdatesObservable(): Observable<DataConversation> {
        return updatesSubject
    }

    /**
     * A null id is ignored. A conversation that is not already stored is not added, because
     * replaceConversation only swaps existing matches.
     */
    fun upsertConversation(conversation: DataConversation) {
        conversation.id?.let {
            replaceConversation(it, conversation)
        }
    }

    fun addConversation(conversation: DataConversation) {
        synchronized(conversations) {
            // Duplicates are found by non-null id. A conversation with a null id matches nothing,
            // so it is always appended. Success does not emit on conversationsSubject.
            if (conversations.none { it.id != null && it.id == conversation.id } &&
                conversations.add(conversation)
            ) {
                newConversationSubject.onNext(conversation)
            }
        }
    }

    fun getConversation(id: String): DataConversation? {
        // Returns the first match in list order. Replaced conversations sit at the front.
        return synchronized(conversations) { conversations.firstOrNull { it.id != null && it.id == id } }
    }

    /**
     * The copy means changes the caller makes to the returned list do not reach the store.
     */
    fun getConversations(): ArrayList<DataConversation> {
        return ArrayList<DataConversation>(conversations)
    }

    fun getConversationsObservable(): Observable<List<DataConversation>> {
        return conversationsSubject
    }

    fun removeConversation(id: String) {
        synchronized(conversations) {
            val conv =
                conversations.find { it.id != null && it.id == id }
            // Emits only when a matching item was actually removed.
            if (conv != null && conversations.remove(conv)) {
                conversationsSubject.onNext(ArrayList<DataConversation>(conversations))
            }
        }
    }

    fun markConversationRead(conversationId: String) {
        synchronized(conversations) {
            // An unknown id returns quietly, with no emission.
            val target = conversations.find { it.id == conversationId } ?: return
            val index = conversations.indexOf(target)
            // Changes the stored object in place, so its list position stays the same.
            target.unreadPartsCount = 0
            if (target.getSourceJsonData() != null) {
                val convBody = target.getSourceJsonData()
                // The raw JSON field is rewritten to 0 only if it already exists. A missing field
                // is not added.
                if (convBody.has("unread_parts_count")) {
                    convBody.remove("unread_parts_count")
                    convBody.addProperty("unread_parts_count", 0)
                }
                target.setSourceJsonData(convBody)
            }
            conversations[index] = target
            conversationsSubject.onNext(ArrayList<DataConversation>(conversations))
        }
    }

    fun clearConversations() {
        synchronized(conversations) {
            conversations.clear()
            conversationsSubject.onNext(ArrayList<DataConversation>(conversations))
        }
    }

    fun updateConversation(conversation: DataConversation) {
        val id = conversation.id
        replaceConversation(id, conversation)
        // Emits whether or not the id was found.
        updatesSubject.onNext(conversation)
    }

    /**
     * Adds to the store the conversations it does not contain yet
     * @param data
     */
    fun saveConversations(data: ArrayList<DataConversation>) {
        // Empty input returns before taking the lock and emits nothing.
        if (data.isEmpty()) {
            Log.i(
                "saveConversations",
                "return! false " + data.isEmpty()
            )
            return
        }
        synchronized<Unit?>(this.conversations) {
            try {
                for (conversation in data) {
                    // Existing ids are skipped and new ones are appended at the end. For example,
                    // a store of [A,B] given [A,C] becomes [A,B,C] and emits once.
                    if (conversations.none { it.id != null && it.id == conversation.id }) {
                        conversations.add(conversation)
                    }
                }

                conversationsSubject.onNext(ArrayList<DataConversation>(conversations))
            } catch (e: Exception) {
                // If a failure happens partway through, items added before it stay in the list and
                // no list emission happens.
                Log.e("saveConversations", e)
            }
        }
    }

    fun getCurrentId(): String {
        return currentId
    }

    fun getSelectedId(): String {
        return selectedId
    }

    /**
     * Cursor stores pagination offset.
     */
    fun getCursor(): String {
        return cursor
    }

    /**
     * Cursor stores pagination offset.
     * @param after
     */
    fun setCursor(after: String) {
        this.cursor = after
    }

    /**
     * Set selected conversation id; a non-empty id is also kept as the current one
     * @param id
     */
    fun setCurrentId(id: String) {
        // For example, setCurrentId("") clears selectedId, but currentId keeps its previous value.
        if (id.length > 0) {
            this.currentId = id
        }
        this.selectedId = id
        // Emits on every call, empty ids included.
        currentIdSubject.onNext(id)
    }

    fun replaceConversation(conversationId: String, conversation: DataConversation) {
        synchronized(this.conversations) {
            var pos = -1
            var targetConversation: DataConversation? = null

            // Linear scan that stops at the first match by id.
            for (i in this.conversations.indices) {
                val item = this.conversations[i]
                if (item.id != null && item.id == conversationId) {
                    pos = i
                    targetConversation = item
                    break
                }
            }

            if (targetConversation != null && pos != -1) {
                this.conversations.remove(targetConversation)
                // The replacement goes to the front. For example, replacing B in [A,B,C] gives
                // [B',A,C].
                this.conversations.add(0, conversation)

                this.conversationsSubject.onNext(ArrayList<DataConversation>(this.conversations))

                // Safe calls make two null admins count as equal, so no update is emitted for
                // them.
                if (targetConversation.lastAdmin?.id != conversation.lastAdmin?.id) {
                    this.updatesSubject.onNext(conversation)
                }

                // Matching compares randomId against selectedId. setCurrentId then switches to the
                // new id and emits it while the list lock is still held.
                if (targetConversation.randomId == selectedId) {
                    setCurrentId(conversation.id)
                }
            }
        }
    }


    companion object {
        /**
         * Created on the first getInstance call and shared by all callers after that.
         */
        private var instance: ConversationStore? = null
        fun getInstance(): ConversationStore {
            if (instance == null) {
                instance = ConversationStore()
            }
            return instance!!
        }
    }
}
