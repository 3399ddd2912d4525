package io.jaldafen.android.domain.use_cases.conversations.messages

import app.conversations.ConversationStore
import app.conversations.MessageStore
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable

/**
 * For each trigger item, records an incoming message in its stored conversation: it becomes the
 * last part, the part count grows by one and the last update takes the message's time.
 */
fun addNewMessage(trigger: Observable<Boolean>, message: MessageData): Observable<MessageData> =
    trigger.map {
        ConversationStore.getInstance().getConversation(message.conversation)?.apply {
            partLast = message
            partsCount = (partsCount ?: 0) + 1
            if (message.created != null) lastUpdate = message.created
        }
        message
    }

/**
 * For each trigger item, emits the stored conversations every time one is added.
 */
fun onAddConversation(trigger: Observable<Boolean>): Observable<ArrayList<DataConversation>> =
    trigger.flatMap {
        ConversationStore.getInstance().getNewConversationObservable().map { ConversationStore.getInstance().getConversations() }
    }

/**
 * For each trigger item, emits the stored messages whose ids are marked as expiring.
 */
fun onAddExpirationMessages(trigger: Observable<Boolean>): Observable<ArrayList<MessageData>> =
    trigger.flatMap {
        val store = MessageStore.getOrCreate()
        store.getExpiringMessageIds().map { ids ->
            ArrayList(store.getResponse().data.orEmpty().filter { it.id in ids })
        }
    }
