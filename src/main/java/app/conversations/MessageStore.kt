/*
 * Keeps one in-memory MessagesResponse for the messages in view, plus a paging cursor, and reports
 * every change through Rx subjects. The response subject replays the whole current list, while the
 * new, updated and deleted subjects carry only the messages that changed. Incoming messages enter
 * through onNewMessage, which persists them, updates the owning conversation in ConversationStore
 * and posts a notification. It then hands the message to replaceMessage, or to appendMessage when
 * nothing matches, and appendMessage drops any held pending placeholder first. Ids of expiring
 * messages are stored in the database rather than in memory.
 */
package app.conversations

import android.os.Build
import android.text.Html
import app.model.ConversationList
import io.jaldafen.android.R
import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.data.db.messages.ExpirationMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.addNewMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.onAddConversation
import io.jaldafen.android.domain.use_cases.conversations.messages.onAddExpirationMessages
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.jaldafen.android.presentation.mvp.notifications.NotificationPoster
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Locale

class MessageStore private constructor() {

    companion object {

        /**
         * Created by the first getOrCreate call and returned by every later call.
         */
        private var instance: MessageStore? = null

        /**
         * These fallbacks feed onErrorReturn, so a failing startup stream ends with an empty list
         * instead of an error reaching the handler-less subscribe() calls.
         */
        private fun emptyMessagesOnError(error: Throwable) = ArrayList<MessageData>()
        private fun emptyConversationsOnError(error: Throwable) = ArrayList<DataConversation>()

        fun getOrCreate(): MessageStore {
            if (instance == null) {
                instance = MessageStore()
                // The expiration and conversation use cases start only when the instance is first
                // created; their results are not used here.
                onAddExpirationMessages(Observable.just(true)).onErrorReturn { emptyMessagesOnError(it) }.subscribe()
                onAddConversation(Observable.just(true)).onErrorReturn { emptyConversationsOnError(it) }.subscribe()
            }

            return instance!!
        }
    }

    /**
     * The data list may be null until a message is added; setResponse swaps in a whole new
     * response.
     */
    private var response = MessagesResponse()
    private var cursor = ""


    /**
     * A BehaviorSubject hands late subscribers the latest response at once; the PublishSubjects
     * below reach only current subscribers.
     */
    private val responseSubject = BehaviorSubject.create<MessagesResponse>()
    private val newMessagesSubject = PublishSubject.create<java.util.ArrayList<MessageData>>()
    private val updatedMessagesSubject = PublishSubject.create<ConversationList<MessageData>>()
    private val deletedMessagesSubject = PublishSubject.create<ConversationList<MessageData>>()

    private val pendingSubject = PublishSubject.create<Any>()

    private var pendingMessage: MessageData? = null

    var draftMessage: MessageData? = null

    fun getResponseSubject(): Observable<MessagesResponse> = responseSubject
    fun getNewMessagesSubject(): Observable<java.util.ArrayList<MessageData>> = newMessagesSubject

    fun getResponse() = response
    fun getCursor() = cursor
    fun getPendingSubject(): Observable<Any> = pendingSubject
    fun getUpdatedMessagesSubject(): Observable<ConversationList<MessageData>> = updatedMessagesSubject
    fun getDeletedMessagesSubject(): Observable<ConversationList<MessageData>> = deletedMessagesSubject


    fun setResponse(messages: MessagesResponse) {
        response = messages
        // A freshly set response makes any draft stale, so the draft is dropped with it.
        draftMessage = null
        responseSubject.onNext(response)
    }

    fun setCursor(after: String) {
        cursor = after
    }

    /**
     * Appends without a duplicate-id check, emits a one-element list to new-message listeners,
     * then emits the full response.
     */
    fun addMessage(message: MessageData) {
        if (response.data == null) {
            response.data = ArrayList()
        }

        response.data.add(message)
        val messages = ArrayList<MessageData>()
        messages.add(message)
        newMessagesSubject.onNext(messages)

        responseSubject.onNext(response)

    }


    private val lock = Any()

    /**
     * Only messages whose id is not stored yet are added. With stored ids {a, b} and incoming {b,
     * c}, only c is appended; replaceAll=false emits [c], while replaceAll=true emits a copy of
     * the whole list [a, b, c].
     */
    fun addMessages(messages: ArrayList<MessageData>, replaceAll: Boolean = false) {
        if (response.data == null)
            response.data = ArrayList()

        synchronized(lock) {

            val newMessages = ArrayList<MessageData>()
            newMessages.addAll(messages.filter {
                !response.data.map { m -> m.id }.contains(it.id)
            })

            response.data.addAll(newMessages)

            if (replaceAll) {
                val updatedMessages = ArrayList<MessageData>()
                // A copy is sent so subscribers never hold the live list that later calls change.
                updatedMessages.addAll(response.data)
                newMessagesSubject.onNext(updatedMessages)
            } else {//let's only add new messages
                newMessagesSubject.onNext(newMessages)
            }

            responseSubject.onNext(response)


        }

    }


    /**
     * A deletion is emitted only when a pending message is held, and the field is then cleared;
     * the response is re-emitted whenever the list exists.
     */
    fun removePendingMessage() {
        if (response.data != null) {
            response.data.remove(pendingMessage)
            pendingMessage?.run {
                deletedMessagesSubject.onNext(ConversationList(this))
                pendingMessage = null
            }


            responseSubject.onNext(response)

        }
    }

    fun removeExpiringMessage(messageId: String) {
        val db = DatabaseHolder.getInstance().database
        db.expirationMessageDao().remove(messageId)
    }

    fun addExpiringMessage(messageId: String) {
        val db = DatabaseHolder.getInstance().database
        db.expirationMessageDao().insert(ExpirationMessage(messageId))
    }


    /**
     * When the list is null an empty one is created; both events fire even if the message was not
     * in the list.
     */
    fun deleteMessage(message: MessageData) {
        if (response.data != null) {
            response.data.remove(message)
        } else {
            response.data = ArrayList()
        }
        responseSubject.onNext(response)
        deletedMessagesSubject.onNext(ConversationList(message))

    }

    /**
     * Listeners hear of the deletion before it is removed, and the response is emitted even when
     * no id matched.
     */
    fun deleteMessageById(messageId: String) {
        val message = response.data.firstOrNull {
            it.id == messageId
        }
        message?.run {
            deletedMessagesSubject.onNext(ConversationList(this))
            response.data.remove(this)
        }
        responseSubject.onNext(response)
    }

    /**
     * The pending placeholder is taken out before the confirmed message is appended, so both never
     * show at once.
     */
    fun appendMessage(message: MessageData) {
        if (response.data != null && pendingMessage != null) {
            removePendingMessage()
        }
        addMessage(message)
    }

    /**
     * Order matters: persist the message, update the conversation's counters, post a notification,
     * then replace it in the list, or append it when it is not there yet.
     */
    fun onNewMessage(message: MessageData) {
        // take(1) keeps one result from the persist use case and then disposes.
        addNewMessage(Observable.just(true), message).take(1).subscribe()

        val conversation = ConversationStore.getInstance().getConversation(message.conversation)

        val conversationStore = ConversationStore.getInstance()

        conversation?.run {
            if (this.id != null) {
                // Unread count rises only for conversations other than the one currently selected.
                if (this.id != conversationStore.getSelectedId())
                    conversation.unreadPartsCount = conversation.unreadPartsCount + 1

                // The cached source JSON is rewritten with the current counters, as strings, and
                // the last update time, so it agrees with the object's fields.
                val json = conversation.sourceJsonData
                if (json != null) {
                    json.remove("parts_count")
                    json.addProperty("parts_count", conversation.partsCount.toString())

                    json.remove("unread_parts_count")
                    json.addProperty("unread_parts_count", conversation.unreadPartsCount.toString())

                    json.remove("last_update")
                    json.addProperty("last_update", conversation.lastUpdate)

                    conversation.sourceJsonData = json

                }

                conversationStore.replaceConversation(conversation.id!!, conversation)

            }

        }


        // Notification text starts as the body; articles use the "name" from bodyJson, votes use a
        // fixed localized prompt, then HTML markup is stripped.
        var notificationText = message.body

        if (message.type == "article") {
            if (message.bodyJson != null && message.bodyJson.isJsonObject && message.bodyJson.asJsonObject.has("name")) {
                notificationText = message.bodyJson.asJsonObject.get("name").asString

            }
        } else if (message.type == "vote") {
            notificationText = SdkCore.getLibComponent().context.getString(R.string.plese_vote_operator)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationText = Html.fromHtml(notificationText, Html.FROM_HTML_MODE_LEGACY).toString()

        } else {
            notificationText = Html.fromHtml(notificationText).toString()
        }

        val hasAttachments = message.attachments != null && message.attachments.isNotEmpty()

        // With attachments, the text is rebuilt from the raw body and the last attachment. An
        // empty body with mime "image/png" becomes the image label behind the image marker; any
        // mime without "image" gets the file label and marker.
        if (hasAttachments) {

            val attachment = message.attachments.last();


            var text = message.body
            if (text.isEmpty()) {
                text = if (attachment.mimeType.lowercase(Locale.getDefault()).contains("image")) {
                    SdkCore.getLibComponent().context.getString(R.string.image_str)
                } else {
                    SdkCore.getLibComponent().context.getString(R.string.file_str)

                }

            }

            notificationText = if (attachment.mimeType.lowercase(Locale.getDefault()).contains("image")) {
                "\uD83D\uDDBC " + text
            } else {
                "\uD83D\uDCCE " + text

            }


        }

        val messageType = message.type
        val messageActions = message.actions

        // The notification is skipped only for "chat_bot_user" messages that carry at least one
        // action.
        if (messageType != "chat_bot_user" || messageActions == null || messageActions.isEmpty()) {
            NotificationPoster.getInstance().postNotification(message.id.toString(), if (message.messageFrom == null) "" else message.messageFrom.name, notificationText, message.conversation.toString(), message.sentVia, conversation?.type, null, null)

        }

        if (!replaceMessage(message)) {
            appendMessage(message)
        }

    }


    /**
     * Returns whether a stored entry matched and was replaced.
     */
    fun replaceMessage(message: MessageData): Boolean {

        // A null list means nothing can match, so the result is false.
        response.data?.let { list ->

            val idx = list.indexOfFirst {
                // Matches on equal ids, or, when the stored randomId is not "0", on randomId
                // against the incoming randomId or id. For example, a stored entry with randomId
                // "r1" is replaced by an incoming message with id "m5" and randomId "r1".
                it.id == message.id ||
                        (it.randomId != "0" && it.randomId == message.randomId) ||
                        (it.randomId != "0" && it.id == message.randomId) ||
                        (it.randomId != "0" && it.randomId == message.id)
            }

            if (idx >= 0) {
                response.data[idx] = message

                responseSubject.onNext(response)

                updatedMessagesSubject.onNext(ConversationList(message))

                return true
            }

        }
        return false

    }


    /**
     * Linear scan by id that returns the first match.
     */
    fun findMessage(messageId: String): MessageData? {
        response.data.forEach {
            if (it.id == messageId) {
                return it
            }
        }

        return null
    }

    /**
     * Reads the DAO on the calling thread, then wraps the collected ids in a one-shot Observable.
     */
    fun getExpiringMessageIds(): Observable<java.util.ArrayList<String>> {
        val db = DatabaseHolder.getInstance().database
        val data = db.expirationMessageDao().getAll()
        val ids = ArrayList<String>()

        for (item in data) {
            ids.add(item.id)
        }

        return Observable.just(ids)

    }

}
