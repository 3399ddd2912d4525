/*
 * Changes the vote or status of a single message by id, either in the local MessageStore or on the
 * server. Each public function defers its work until subscription, then runs it once for every
 * item the caller's `any` stream emits. The local paths look up the message through
 * `any.getMessage`, change it, write it back through `replaceMessage` and emit true, or emit false
 * when no message is found. `sendVoteWithComment` posts the vote instead and reports whether the
 * response status was 200.
 */
package app.rx

import android.text.TextUtils
import app.conversations.MessageStore
import app.model.ConversationList
import com.google.gson.JsonObject
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.domain.use_cases.conversations.messages.getMessage
import io.jaldafen.android.lib.network.responses.base.NetworkResponse
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable
import org.json.JSONObject
import java.util.Locale

fun markCommentVote(any: Observable<Any>, messageId : String, vote: Int) : Observable<Boolean> =
    Observable.defer { commentVoteSource(any, messageId, vote) }

private fun commentVoteSource(any: Observable<Any>, messageId: String, vote: Int): Observable<Boolean> {
		return any.flatMap { commentVoteFromMessage(any, messageId, vote, it) }
}

/**
 * take(1) uses only the first lookup result, so each source item yields exactly one Boolean and
 * later message updates cannot apply the vote again.
 */
private fun commentVoteFromMessage(any: Observable<Any>, messageId: String, vote: Int, item: Any): Observable<Boolean> {
		return any.getMessage(messageId)
				.take(1)
				.map { applyVoteToMessage(vote, it) }
}

/**
 * Writes the vote both into the metadata object, when there is one, and into the source JSON. The
 * whole "meta_data" entry is replaced, so vote 5 leaves exactly {"vote":5} and any other keys that
 * were under meta_data are gone.
 */
private fun applyVoteToMessage(vote: Int, conversationList: ConversationList<MessageData>): Boolean {
		val msg = conversationList.message ?: return false
		val metaData = msg.messageMetaData
		metaData?.setVote(vote)
		val messageJson = msg.sourceJsonData
		val voteData = JSONObject()
		voteData.put("vote", vote)
		if (messageJson.has("meta_data"))
				messageJson.remove("meta_data")
		messageJson.put("meta_data", voteData)
		// Stores the changed message object back into the shared MessageStore.
		MessageStore.getOrCreate().replaceMessage(msg)
		return true
}

/**
 * Отправляет оценку сообщения
 * @param any исходный поток
 * @param messageId Идентификатор сообщения с оцениваемым сообщением
 * @param vote оценка
 * @return статус операции
 */
fun sendVote(any: Observable<Any>, messageId: String, vote: Int): Observable<Boolean> = sendVoteWithComment(any, messageId, vote, "")

fun sendVoteWithComment(any: Observable<Any>, messageId: String, vote: Int, comment: String): Observable<Boolean> =
    Observable.defer { sendVoteSource(any, vote, comment, messageId) }


private fun sendVoteSource(any: Observable<Any>, vote: Int, comment: String, messageId: String): Observable<Boolean> {
		return any.flatMap { postVoteRequest(vote, comment, messageId, it) }
}

/**
 * Unsupported votes short-circuit before any request: vote 2 emits false. Vote 3 with an empty
 * comment sends the body {"vote":3}, because the "comment" key is only added for a non-empty
 * comment.
 */
private fun postVoteRequest(vote: Int, comment: String, messageId: String, item: Any): Observable<Boolean> {
		if (isUnsupportedVote(vote)) return Observable.just(false)
		val body = JsonObject()
		body.addProperty("vote", vote)
		if (!TextUtils.isEmpty(comment)) body.addProperty("comment", comment)
		return SdkCore.getService().carrotLib.conversationParts(messageId, body)
				.flatMap { toVoteResult(it) }
}

/**
 * Any status other than 200 gives false, including other 2xx codes such as 201.
 */
private fun toVoteResult(response: NetworkResponse): Observable<Boolean> =
    Observable.just(response.status == 200)

/**
 * Only 1, 3 and 5 are accepted, so every other value, including 0 and negatives, counts as
 * unsupported.
 */
private fun isUnsupportedVote(vote: Int): Boolean {
		// обрезаем лишние
		return !(vote == 1 || vote == 3 || vote == 5)
}

/**
 * Отмечает сообщение статусом warning
 * @param any исходный поток
 * @param messageId id сообщения оценки сообщения
 * @return статус операции
 */
fun markWrongVoting(any: Observable<Any>, messageId: String): Observable<Boolean> =
    Observable.defer { wrongVotingSource(any, messageId) }

private fun wrongVotingSource(any: Observable<Any>, messageId: String): Observable<Boolean> {
		return any.flatMap { warningSource(any, messageId, it) }
}

private fun warningSource(any: Observable<Any>, messageId: String, item: Any): Observable<Boolean> {
		return any.getMessage(messageId)
				.take(1)
				.map { applyWarningToMessage(it) }
}

/**
 * The stored status is "warning" in lowercase. Locale.ROOT keeps the result independent of the
 * device locale.
 */
private fun applyWarningToMessage(conversationList: ConversationList<MessageData>): Boolean {
		val msg = conversationList.message ?: return false
		msg.setStatus("WARNING".lowercase(Locale.ROOT))
		MessageStore.getOrCreate().replaceMessage(msg)
		return true
}

/**
 * Сохраняет оценку в локальном сообщении
 * @param any исходный поток
 * @param messageId id сообщения
 * @param vote оценка
 * @return статус операции
 */
fun markVote(any: Observable<Any>, messageId: String, vote: Int): Observable<Boolean> =
    Observable.defer { voteSourceDefer(any, messageId, vote) }

private fun voteSourceDefer(any: Observable<Any>, messageId: String, vote: Int): Observable<Boolean> {
		return any.flatMap { voteSource(any, messageId, vote, it) }
}

private fun voteSource(any: Observable<Any>, messageId: String, vote: Int, item: Any): Observable<Boolean> {
		return any.getMessage(messageId)
				.take(1)
				.map { applyVote(vote, it) }
}

/**
 * Performs the same steps as applyVoteToMessage, so markVote and markCommentVote leave a local
 * message in the same state.
 */
private fun applyVote(vote: Int, conversationList: ConversationList<MessageData>): Boolean {
		val msg = conversationList.message ?: return false
		val metaData = msg.messageMetaData
		metaData?.setVote(vote)
		val messageJson = msg.sourceJsonData
		val voteData = JSONObject()
		voteData.put("vote", vote)
		if (messageJson.has("meta_data"))
				messageJson.remove("meta_data")
		messageJson.put("meta_data", voteData)
		MessageStore.getOrCreate().replaceMessage(msg)
		return true
}
