/*
 * Reads a conversation's saved draft from preferences, returning null when the stored string is
 * empty, as after clearDraft.
 */
package app.draft

import app.token.PreferenceStore
import io.jaldafen.android.core.main.SdkCore

fun getDraft(conversationId: String): String? {
    val draft = PreferenceStore.getString(SdkCore.getLibComponent().getContext(),"draft_message_for_$conversationId");
    return if(draft.isEmpty()) null else draft
}
